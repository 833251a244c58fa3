package com.arcsoft.closeli.fulllink.model;

/** Event 70026: an app upgrade check. */
public class CLGPAPPUpgradeMessage extends CLGPMessage {
    /** The id of the check in progress. */
    public static String requestId;
}
