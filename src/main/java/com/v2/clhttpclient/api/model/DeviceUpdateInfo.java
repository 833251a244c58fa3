/*
 * Read-only description of one offered firmware update: source id, current and new version
 * strings, numeric update type, download url and description text. There are no setters, so values
 * are filled only by reflection.
 */
package com.v2.clhttpclient.api.model;

/**
 * A firmware update the cloud offers for one device.
 */
public class DeviceUpdateInfo {
    private String srcId;
    private String currentVersion;
    private String newVersion;
    private int updateType;
    private String url;
    private String description;

    public String getSrcId() { return srcId; }
    public String getCurrentVersion() { return currentVersion; }
    public String getNewVersion() { return newVersion; }
    public int getUpdateType() { return updateType; }
    public String getUrl() { return url; }
    public String getDescription() { return description; }
}
