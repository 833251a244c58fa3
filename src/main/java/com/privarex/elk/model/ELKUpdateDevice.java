/*
 * Plain holder for one device update record: a MAC address, a device type, force-update and module
 * numbers, and the current and new version strings. It has no logic or validation, so every value,
 * including null strings, is stored and returned as given.
 */
package com.privarex.elk.model;

public class ELKUpdateDevice {
    /**
     * The accessors keep this spelling, so bean-based tools see the property as macAdress.
     */
    private String macAdress;
    private int deviceType;
    private int forceUpdate;
    private int updateModule;
    private String currentVersion;
    private String newVersion;


    public String getMacAdress() {
        return macAdress;
    }

    public void setMacAdress(String macAdress) {
        this.macAdress = macAdress;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public int getForceUpdate() {
        return forceUpdate;
    }

    public void setForceUpdate(int forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public int getUpdateModule() {
        return updateModule;
    }

    public void setUpdateModule(int updateModule) {
        this.updateModule = updateModule;
    }

    public String getCurrentVersion() {
        return currentVersion;
    }

    public void setCurrentVersion(String currentVersion) {
        this.currentVersion = currentVersion;
    }

    public String getNewVersion() {
        return newVersion;
    }

    public void setNewVersion(String newVersion) {
        this.newVersion = newVersion;
    }

}
