package com.arcsoft.closeli.h5;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Colours a bridge page is asked to use, passed as "..WebViewThemeData".
 */
public final class WebTheme {

    public static final String BAR_COLOR = "#FFFFFF";
    public static final String TEXT_COLOR = "#222222";
    public static final String ACCENT_COLOR = "#1E88E5";

    private WebTheme() {
    }

    public static String getThemeData() {
        JSONObject theme = new JSONObject();
        try {
            theme.put("barColor", BAR_COLOR);
            theme.put("textColor", TEXT_COLOR);
            theme.put("accentColor", ACCENT_COLOR);
        } catch (JSONException e) {
            return "{}";
        }
        return theme.toString();
    }
}
