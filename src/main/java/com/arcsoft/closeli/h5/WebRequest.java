package com.arcsoft.closeli.h5;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A message from the app to a bridge page: {@code {"activity": name, key: value ...}}.
 */
public class WebRequest {

    private final JSONObject json = new JSONObject();

    private WebRequest(String activity) {
        put("activity", activity);
    }

    public static WebRequest create(String activity) {
        return new WebRequest(activity);
    }

    public WebRequest put(String key, Object value) {
        try {
            json.put(key, value == null ? JSONObject.NULL : value);
        } catch (JSONException e) {
            // only a non-finite number is refused; it is left out
        }
        return this;
    }

    public String build() {
        return json.toString();
    }

    public String toJsonString() {
        return build();
    }
}
