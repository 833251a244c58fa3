/*
 * handleMessage dispatches on the "activity" field of a page message. For "currentWIFI",
 * currentSsid reads the SSID; a found name is saved in DeviceAddSettings for the current
 * add-device run. A reply WebRequest built with the same action is sent through answer. A missing
 * name calls listener.onLocationServiceRequired and replies with code "-1". For "goRootWIFI", the
 * bridge opens the Wi-Fi settings and sends no reply. Any other action returns false, so the
 * caller can handle it elsewhere.
 */
package com.arcsoft.closeli.adddevice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.arcsoft.closeli.adddevice.helper.DeviceAddSettings;
import com.arcsoft.closeli.adddevice.listener.AddDeviceListener;
import com.arcsoft.closeli.h5.WebRequest;
import com.privarex.cljsbridge.BridgeCallback;

import org.json.JSONObject;

/**
 * Answers "currentWIFI" with the phone's Wi-Fi name (asking for location services when Android
 * hides it) and opens the Wi-Fi settings for "goRootWIFI".
 */
public class AddDeviceBridgeImpl implements AddDeviceBridge {

    /**
     * The SSID text that Android's WifiInfo gives when the name cannot be read.
     */
    static final String UNKNOWN_SSID = "<unknown ssid>";

    private final Activity activity;
    private AddDeviceListener listener;

    public AddDeviceBridgeImpl(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void setListener(AddDeviceListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean handleMessage(BridgeCallback callback, JSONObject message) {
        if (message == null) {
            return false;
        }
        // optString gives an empty string when the field is missing, which matches no action, so
        // the message is left untaken.
        String action = message.optString("activity");
        if ("currentWIFI".equals(action)) {
            String ssid = currentSsid(activity);
            WebRequest reply = WebRequest.create(action);
            if (ssid == null) {
                if (listener != null) {
                    listener.onLocationServiceRequired();
                }
                reply.put("code", "-1");
            } else {
                DeviceAddSettings.getInstance().setWifiSsid(ssid);
                reply.put("code", "0");
                reply.put("ssid", ssid);
            }
            answer(callback, reply.build());
            return true;
        }
        if ("goRootWIFI".equals(action)) {
            // Request code 10; the outcome arrives in the activity's onActivityResult.
            activity.startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), 10);
            return true;
        }
        return false;
    }

    /**
     * The callback comes first; with neither a callback nor a listener, the reply is dropped.
     */
    private void answer(BridgeCallback callback, String data) {
        if (callback != null) {
            callback.respond(data);
        } else if (listener != null) {
            listener.onMessage(data);
        }
    }

    /** The connected Wi-Fi's name without quotes; null when none is known. */
    public static String currentSsid(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
        String ssid = info == null ? null : info.getSSID();
        // Null, empty and unknown all mean the same here: no usable name.
        if (ssid == null || ssid.isEmpty() || UNKNOWN_SSID.equals(ssid)) {
            return null;
        }
        // Android wraps a readable SSID in quotes, e.g. "\"Home\"" becomes Home. The length check
        // stops a lone quote, which both starts and ends with '"', from reaching substring(1, 0),
        // which would throw.
        if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }
}
