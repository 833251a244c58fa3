package com.v2.clhttpclient.api.log.action;

/**
 * Holds the id of the user action in progress; BaseApi sends it as the X-Action-Id header.
 */
public class ActionLog {
    public static final ActionLog instance = new ActionLog();

    private volatile String actionId;

    public void setActionId(String actionId) {
        this.actionId = actionId;
    }

    public String getActionId() {
        return actionId;
    }
}
