package com.arcsoft.closeli.fulllink.model;

/** Event 70028: what a third-party splash ad did (dismiss, fail, click, success). */
public class CLGPADSStatisticMessage extends CLGPMessage {

    public void setAdStatus(String adStatus) {
        put("adStatus", adStatus);
    }

    public void setBundleId(String bundleId) {
        put("bundleId", bundleId);
    }
}
