/*
 * Turns page calls into device settings. Renaming and the fisheye mount go through
 * SettingSaver.sendSetting and are answered from its callback, while unbinding is answered at once
 * after a local list change and a broadcast. Each method reads the call's JSON with args and
 * answers "-1", sending nothing, when a required field is blank; "0" means success.
 */
package com.arcsoft.closeli.hybirdbridge.module.proxy.handler;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.arcsoft.closeli.hybirdbridge.bridge.HybridHost;
import com.arcsoft.closeli.hybirdbridge.proxy.BaseHandler;
import com.arcsoft.closeli.purchase.SettingSaver;
import com.privarex.devicecomponents.Device;
import com.privarex.devicecomponents.DeviceManager;
import com.v2.clhttpclient.api.callback.ResultCallback;
import com.v2.clhttpclient.api.model.EsdRequestResult;

import org.json.JSONObject;

import clhybridmodule.HybridRequest;

/**
 * Settings of a device just added: its name (setDeviceName), the fisheye mount (fishEyeSetting),
 * and unbinding it (goDeviceUnbind).
 */
public class SettingsHandler extends BaseHandler {

    /** Setting ids of SettingSaver. */
    static final int SETTING_TITLE = 1;
    static final int SETTING_FISHEYE_MOUNT = 167;

    public SettingsHandler(Context context, HybridHost host) {
        super(context, host);
    }

    /** setDeviceName: {deviceId, deviceName} */
    public void renameDevice(final HybridRequest request) {
        JSONObject args = args(request);
        final String deviceId = args.optString("deviceId");
        final String name = args.optString("deviceName");
        // optString gives "" for a missing key, so a missing field and an empty one both end here
        // with "-1".
        if (TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(name)) {
            reply(request, "-1", null);
            return;
        }
        SettingSaver.sendSetting(deviceId, 0, SETTING_TITLE, name, new ResultCallback<EsdRequestResult>() {
            @Override
            public void onResult(EsdRequestResult result) {
                // A null result or any nonzero fail flag counts as failure, and the local device
                // is renamed only after the setting was accepted, so a refused name never reaches
                // the local list.
                boolean ok = result != null && result.getFailflag() == 0;
                Device device = DeviceManager.getInstance().findDevice(null, deviceId);
                // The answer is "0" even when the device is not in the local list; only the local
                // update is skipped.
                if (ok && device != null) {
                    device.setName(name);
                    DeviceManager.getInstance().updateDevice(device);
                }
                reply(request, ok ? "0" : "-1", null);
            }
        });
    }

    /** fishEyeSetting: {deviceId, value} where value is the mount position. */
    public void fishEyeMount(final HybridRequest request) {
        JSONObject args = args(request);
        String deviceId = args.optString("deviceId");
        if (TextUtils.isEmpty(deviceId)) {
            reply(request, "-1", null);
            return;
        }
        // optInt gives 0 when value is missing or not a number, so such a call still sends mount
        // position 0.
        SettingSaver.sendSetting(deviceId, 0, SETTING_FISHEYE_MOUNT, args.optInt("value"), new ResultCallback<EsdRequestResult>() {
            @Override
            public void onResult(EsdRequestResult result) {
                reply(request, result != null && result.getFailflag() == 0 ? "0" : "-1", null);
            }
        });
    }

    /** goDeviceUnbind: {deviceId} leaves the account's list; the device list screens are told. */
    public void unbindDevice(HybridRequest request) {
        String deviceId = args(request).optString("deviceId");
        if (TextUtils.isEmpty(deviceId)) {
            reply(request, "-1", null);
            return;
        }
        // Only the local DeviceManager list changes here; no server call is made before the page
        // gets "0".
        DeviceManager.getInstance().removeDevice(deviceId);
        // The id travels in the ".src" extra through LocalBroadcastManager, so only receivers
        // registered with that manager in this process get it.
        Intent deleted = new Intent(".DeleteCamera");
        deleted.putExtra(".src", deviceId);
        LocalBroadcastManager.getInstance(context).sendBroadcast(deleted);
        reply(request, "0", null);
    }
}
