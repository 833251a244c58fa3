package com.arcsoft.closeli.fulllink.model;

/** Event 70012: the connection status of the device list. */
public class CLGPLConnStatusMessage extends CLGPMessage {

    public void setStatus(int status) {
        put("status", status);
    }
}
