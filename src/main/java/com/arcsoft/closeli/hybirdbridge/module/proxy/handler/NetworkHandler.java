package com.arcsoft.closeli.hybirdbridge.module.proxy.handler;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.arcsoft.closeli.adddevice.AddDeviceBridgeImpl;
import com.arcsoft.closeli.adddevice.helper.DeviceAddSettings;
import com.arcsoft.closeli.hybirdbridge.bridge.HybridHost;
import com.arcsoft.closeli.hybirdbridge.proxy.BaseHandler;
import com.arcsoft.closeli.hybirdbridge.proxy.ModuleCallbacks;
import com.arcsoft.closeli.utils.WebActivityIntents;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import clhybridmodule.HybridRequest;

/**
 * The phone's network during an add: current Wi-Fi, Wi-Fi list (getWIFIList), network check, and
 * the switch to the AP-link way (addDeviceByApLink).
 */
public class NetworkHandler extends BaseHandler implements ModuleCallbacks.ErrorCallbacks {

    public NetworkHandler(Context context, HybridHost host) {
        super(context, host);
    }

    /** getWIFIList: the names of the Wi-Fi networks in reach. */
    @Override
    public void onError(HybridRequest request) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        Set<String> names = new LinkedHashSet<>();
        List<ScanResult> results = wifi == null ? null : wifi.getScanResults();
        if (results != null) {
            for (ScanResult result : results) {
                if (!TextUtils.isEmpty(result.SSID)) {
                    names.add(result.SSID);
                }
            }
        }
        JSONObject data = new JSONObject();
        try {
            data.put("list", new JSONArray(names));
        } catch (JSONException e) {
            // strings only
        }
        reply(request, "0", data);
    }

    /** addDeviceByApLink: the add continues on the AP-link page. */
    @Override
    public void onRetry(HybridRequest request) {
        startPage(WebActivityIntents.createApLinkAddIntent(context));
        reply(request, "0", null);
    }

    /** currentWIFI: the Wi-Fi the phone is on ("-1" when Android does not tell). */
    public void currentWifi(HybridRequest request) {
        String ssid = AddDeviceBridgeImpl.currentSsid(context);
        if (ssid == null) {
            reply(request, "-1", null);
            return;
        }
        DeviceAddSettings.getInstance().setWifiSsid(ssid);
        JSONObject data = new JSONObject();
        try {
            data.put("ssid", ssid);
        } catch (JSONException e) {
            // a string is always taken
        }
        reply(request, "0", data);
    }

    /** checkNetworkStatus: "0" with the network type when the phone is online, "1" when not. */
    public void checkNetwork(HybridRequest request) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        boolean online = info != null && info.isConnected();
        JSONObject data = new JSONObject();
        try {
            data.put("type", !online ? "none" : info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile");
        } catch (JSONException e) {
            // a string is always taken
        }
        reply(request, online ? "0" : "1", data);
    }

    /** stopCheckNetworkStatus: the check answers once, so there is nothing left to stop. */
    public void stopNetworkCheck(HybridRequest request) {
        reply(request, "0", null);
    }
}
