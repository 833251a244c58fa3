// Stand-in for the vendor settings SDK's AcoustoOptic setting: the value sent to the cloud for this camera setting.
package com.v2.settings.bean;

public class AcoustoOptic {
    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
