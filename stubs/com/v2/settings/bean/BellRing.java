// Stand-in for the vendor settings SDK's BellRing setting: the doorbell's ring, sent to the cloud.
package com.v2.settings.bean;

public class BellRing {
    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
