// Stand-in for the vendor SDK's device info collector: this phone's make, model and system as JSON.
package com.device.info.util;

import android.content.Context;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfoUtil {
    public static String getDeviceInfo(Context context) {
        JSONObject json = new JSONObject();
        try {
            json.put("manufacturer", Build.MANUFACTURER);
            json.put("model", Build.MODEL);
            json.put("os", "Android " + Build.VERSION.RELEASE);
            json.put("sdk", Build.VERSION.SDK_INT);
            if (context != null) {
                json.put("package", context.getPackageName());
            }
        } catch (JSONException ignored) {
        }
        return json.toString();
    }
}
