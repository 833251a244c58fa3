// Stand-in for the vendor SDK's network facts: the phone's network type and the client description sent as flow_info.
package com.v2.clsdk.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkUtil {
    private static volatile String clientType = "Android_SDK";
    private static volatile String language = "";
    private static volatile String extra = "";

    public static void setClientInfo(Context context, String type, String lang, String other) {
        clientType = type == null ? "" : type;
        language = lang == null ? "" : lang;
        extra = other == null ? "" : other;
    }

    /** "wifi", "mobile", another type name in lower case, or "none" when offline. */
    public static String getNetworkType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return "none";
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return "wifi";
            }
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                return "mobile";
            }
            return info.getTypeName() == null ? "other" : info.getTypeName().toLowerCase();
        } catch (RuntimeException e) {
            return "none";
        }
    }

    /** The client type, language, network type and extra text as a JSON object text. */
    public static String getFlowInfo(Context context) {
        JSONObject json = new JSONObject();
        try {
            json.put("client", clientType);
            json.put("lang", language);
            json.put("net", context == null ? "none" : getNetworkType(context));
            if (!extra.isEmpty()) {
                json.put("extra", extra);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
