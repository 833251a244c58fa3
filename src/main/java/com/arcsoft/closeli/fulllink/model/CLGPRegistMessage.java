package com.arcsoft.closeli.fulllink.model;

/** Event 70002: a verification-code request of the sign-up flow. */
public class CLGPRegistMessage extends CLGPMessage {
    /** The action id of the request in progress. */
    public static String actionId;

    public void setActionId(String actionId) {
        put("actionId", actionId);
    }

    public void setAccount(String account) {
        put("account", account);
    }
}
