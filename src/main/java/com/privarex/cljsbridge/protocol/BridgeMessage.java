package com.privarex.cljsbridge.protocol;

import org.json.JSONObject;

/**
 * One message of the JS bridge: {@code {"action"|"type": ..., "params": {...}, "url": ...,
 * "method": "get"|"post", "data": ...}}.
 */
public class BridgeMessage {

    private final JSONObject json;

    public BridgeMessage(JSONObject json) {
        this.json = json == null ? new JSONObject() : json;
    }

    public String getAction() {
        String action = json.optString("action");
        return action.length() > 0 ? action : json.optString("type");
    }

    public String getType() {
        String type = json.optString("type");
        return type.length() > 0 ? type : json.optString("action");
    }

    public JSONObject getParams() {
        return json.optJSONObject("params");
    }

    public String getUrl() {
        return json.optString("url");
    }

    public String getMethod() {
        return json.optString("method", "get");
    }

    /** The "data" member as text (a JSON object or array is given in its JSON form); "" when absent. */
    public String getData() {
        Object data = json.opt("data");
        return data == null ? "" : data.toString();
    }

    /** The whole message. */
    public JSONObject getJsonObject() {
        return json;
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
