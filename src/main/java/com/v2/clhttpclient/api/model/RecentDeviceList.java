package com.v2.clhttpclient.api.model;

import java.util.List;

/**
 * A device and its most recent events.
 */
public class RecentDeviceList {
    private String deviceId;
    private List<CameraEventInfo> events;

    public String getDeviceId() { return deviceId; }
    public List<CameraEventInfo> getEvents() { return events; }
}
