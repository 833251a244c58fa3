package com.arcsoft.closeli.adddevice.helper;

/**
 * What one add-device run has learned: the Wi-Fi the camera joins and the device being added.
 */
public class DeviceAddSettings {

    private static final DeviceAddSettings INSTANCE = new DeviceAddSettings();

    private String wifiSsid;
    private String deviceId;

    public static DeviceAddSettings getInstance() {
        return INSTANCE;
    }

    /** Starts a new run: forgets the previous one. */
    public synchronized void init() {
        wifiSsid = null;
        deviceId = null;
    }

    public synchronized String getWifiSsid() {
        return wifiSsid;
    }

    public synchronized void setWifiSsid(String ssid) {
        wifiSsid = ssid;
    }

    public synchronized String getDeviceId() {
        return deviceId;
    }

    public synchronized void setDeviceId(String id) {
        deviceId = id;
    }
}
