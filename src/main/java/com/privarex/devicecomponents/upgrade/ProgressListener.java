package com.privarex.devicecomponents.upgrade;

/**
 * Progress of one device's firmware update (Device.addProgressListener).
 */
public interface ProgressListener {
    /** Download progress, 0..100. */
    void onProgressChanged(String srcId, int percent);

    /** The update being installed: progress, package version and description. */
    void onUpdateInfo(String srcId, int percent, String pkgVer, String desc);

    /** The update phase changed (Device.UPDATE_*). */
    void onStateChanged(String srcId, int state);

    void onDownloadTimeout(String srcId);

    void onInstallTimeout(String srcId);

    void onCompleted(String srcId);
}
