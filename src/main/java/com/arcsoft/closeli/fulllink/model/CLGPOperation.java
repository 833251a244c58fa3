package com.arcsoft.closeli.fulllink.model;

import org.json.JSONException;
import org.json.JSONObject;

/** The operation a device-update event reports (1: update requested). */
public class CLGPOperation {
    private final int operation;

    public CLGPOperation(int operation) {
        this.operation = operation;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("operation", operation);
        } catch (JSONException ignored) {
            // an int always fits
        }
        return json;
    }
}
