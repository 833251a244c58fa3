package com.privarex.cljsbridge.util;

import android.text.TextUtils;

import com.privarex.cljsbridge.protocol.BridgeMessage;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * JSON helpers of the JS bridge: the post body a bridge page is opened with, and the parsing of
 * the messages a page sends.
 */
public final class JsonBridgeUtil {

    private static volatile String environment;

    private JsonBridgeUtil() {
    }

    /** Environment name ("pro", "stg" ...) added to every post body as "environment". */
    public static void setEnvironment(String env) {
        environment = env;
    }

    /** Post body for a bridge page: "params=" and the URL-encoded JSON, with the environment added. */
    public static String toPostData(JSONObject data) {
        JSONObject json = data == null ? new JSONObject() : data;
        try {
            if (environment != null && !json.has("environment")) {
                json.put("environment", environment);
            }
            return encodeParams(json);
        } catch (JSONException e) {
            return "params={}";
        }
    }

    /** Same as {@link #toPostData(JSONObject)}. */
    public static String buildPostData(JSONObject data) {
        return toPostData(data);
    }

    public static String encodeParams(JSONObject data) throws JSONException {
        String text = data == null ? "{}" : data.toString();
        try {
            return "params=" + URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new JSONException(e.getMessage());
        }
    }

    /** Parses a page message; null when it is not a JSON object. */
    public static BridgeMessage parse(String message) {
        if (TextUtils.isEmpty(message)) {
            return null;
        }
        try {
            return new BridgeMessage(new JSONObject(message));
        } catch (JSONException e) {
            return null;
        }
    }

    /** Same as {@link #parse(String)}. */
    public static BridgeMessage parseMessage(String message) {
        return parse(message);
    }
}
