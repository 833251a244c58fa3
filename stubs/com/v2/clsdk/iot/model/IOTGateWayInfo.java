// Stand-in for the vendor IoT SDK's gateway record: one IoT gateway of the account as the cloud lists it.
package com.v2.clsdk.iot.model;

public class IOTGateWayInfo {
    private String gwMac;
    private String name;
    /** 0 armed (defence on), 1 disarmed, as the gateway reports it. */
    private int defense;

    public String getGwMac() { return gwMac; }
    public void setGwMac(String gwMac) { this.gwMac = gwMac; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public int getDefense() { return defense; }
    public void setDefense(int defense) { this.defense = defense; }

    @Override
    public String toString() {
        return "IOTGateWayInfo{" + gwMac + ", " + name + ", defense=" + defense + "}";
    }
}
