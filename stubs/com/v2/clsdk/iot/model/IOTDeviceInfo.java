// Stand-in for the vendor IoT SDK's sub-device record: one device (door lock, sensor, camera) paired with an IoT gateway.
package com.v2.clsdk.iot.model;

public class IOTDeviceInfo {
    public static final String TYPE_DOOR_LOCK = "doorLock";

    private String gwMac;
    private String sdMac;
    private String name;
    private String type;

    public String getGwMac() { return gwMac; }
    public void setGwMac(String gwMac) { this.gwMac = gwMac; }
    public String getSdMac() { return sdMac; }
    public void setSdMac(String sdMac) { this.sdMac = sdMac; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }

    public boolean isDoorLock() {
        return TYPE_DOOR_LOCK.equalsIgnoreCase(type);
    }

    @Override
    public String toString() {
        return "IOTDeviceInfo{" + gwMac + "/" + sdMac + ", " + name + ", " + type + "}";
    }
}
