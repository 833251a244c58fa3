// Stand-in for the vendor settings SDK's AntiFlicker setting: the value sent to the cloud for this camera setting.
package com.v2.settings.bean;

public class AntiFlicker {
    private int value;

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
