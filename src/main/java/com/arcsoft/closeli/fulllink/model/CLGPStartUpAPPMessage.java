/*
 * Stores the phone and app facts of the first start by name through put, so they appear in the
 * report in the order the setters were called.
 */
package com.arcsoft.closeli.fulllink.model;

/** Event 70000: the first start of the app after install, with phone and app facts. */
public class CLGPStartUpAPPMessage extends CLGPMessage {

    /**
     * Each fact is a string, and a null value leaves its key out of the report because toJson uses
     * putOpt.
     */
    public void setSysVersion(String sysVersion) {
        put("sysVersion", sysVersion);
    }

    public void setDeviceModel(String deviceModel) {
        put("deviceModel", deviceModel);
    }

    public void setProduct(String product) {
        put("product", product);
    }

    public void setPhoneName(String phoneName) {
        put("phoneName", phoneName);
    }

    public void setAppVersion(String appVersion) {
        put("appVersion", appVersion);
    }

    public void setLanguage(String language) {
        put("language", language);
    }

    public void setResolution(String resolution) {
        put("resolution", resolution);
    }
}
