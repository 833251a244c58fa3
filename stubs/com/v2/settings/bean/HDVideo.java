// Stand-in for the vendor settings SDK's HDVideo setting: the value sent to the cloud for this camera setting.
package com.v2.settings.bean;

public class HDVideo {
    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
