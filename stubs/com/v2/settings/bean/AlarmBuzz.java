// Stand-in for the vendor settings SDK's AlarmBuzz setting: siren on/off and how long it sounds, sent to the cloud.
package com.v2.settings.bean;

public class AlarmBuzz {
    private String status;
    private int buzzTime;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getBuzzTime() {
        return buzzTime;
    }

    public void setBuzzTime(int buzzTime) {
        this.buzzTime = buzzTime;
    }
}
