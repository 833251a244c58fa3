// Stand-in for the vendor SDK's battery report of a camera (status as JSON text).
package com.v2.clsdk.model;

public class BatteryStatus {
    private final String deviceId;
    private final String batteryStatus;

    public BatteryStatus(String deviceId, String batteryStatus) {
        this.deviceId = deviceId;
        this.batteryStatus = batteryStatus;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getBatteryStatus() {
        return batteryStatus;
    }
}
