package com.arcsoft.closeli.fulllink.model;

/** Event 70003: a push message received. */
public class CLGPPushMessage extends CLGPMessage {

    public void setMessageType(String messageType) {
        put("messageType", messageType);
    }
}
