// Stand-in for the vendor settings SDK's RecordTime setting: how many seconds the camera records per event, sent to the cloud.
package com.v2.settings.bean;

public class RecordTime {
    private int value;

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
