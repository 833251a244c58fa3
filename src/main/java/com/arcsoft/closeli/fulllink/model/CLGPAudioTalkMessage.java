package com.arcsoft.closeli.fulllink.model;

/** Event 70019: a two-way talk session, with the time it lasted. */
public class CLGPAudioTalkMessage extends CLGPMessage {

    public void setUsedTime(long usedTime) {
        put("usedTime", usedTime);
    }
}
