package com.arcsoft.closeli.fulllink.model;

/** Event 70020: loading the events of a device. */
public class CLGPNotificationMessage extends CLGPMessage {
    /** The id of the load in progress. */
    public static String requestId;
}
