package com.privarex.devicecomponents;

/**
 * Per-device callbacks, registered with Device.addListener by views that show one device.
 */
public class DeviceEvents {

    public interface DeviceListener {
        /** The firmware update phase changed (Device.UPDATE_*). */
        void onStateChanged(String srcId, int state);

        /** The device is listed, online and not updating: it can be played. */
        void onReady(String srcId);

        /** The device's properties were replaced by a newer copy. */
        void onRefresh(String srcId);

        /** Firmware download progress, 0..100. */
        void onProgress(String srcId, int progress);

        /** An update phase timed out. */
        void onError(String srcId);

        /** Reachability or power changed: status code (Device.Status), online text, status name. */
        void onStatus(String srcId, int status, String onlineStatus, String reason);
    }
}
