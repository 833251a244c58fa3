package com.arcsoft.closeli.hybirdbridge.module.proxy.handler;

import android.content.Context;

import com.arcsoft.closeli.adddevice.helper.AddDeviceHelper;
import com.arcsoft.closeli.adddevice.helper.DeviceAddSettings;
import com.arcsoft.closeli.hybirdbridge.bridge.HybridHost;
import com.arcsoft.closeli.hybirdbridge.proxy.BaseHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import clhybridmodule.HybridRequest;

/**
 * State of one add-device run: its start, the ways a device can be added, and its cancel.
 */
public class StatusHandler extends BaseHandler {

    /** The ways of adding a device, as the page names them. */
    static final String[] WAYS = {"scan", "radio", "wire", "apLink", "id"};

    public StatusHandler(Context context, HybridHost host) {
        super(context, host);
    }

    /** addDeviceStart: a new run. */
    public void beginRun(HybridRequest request) {
        AddDeviceHelper.getInstance().init();
        DeviceAddSettings.getInstance().init();
        reply(request, "0", null);
    }

    /** addDeviceWays */
    public void listWays(HybridRequest request) {
        JSONObject data = new JSONObject();
        try {
            data.put("ways", new JSONArray(java.util.Arrays.asList(WAYS)));
        } catch (JSONException e) {
            // a list of strings is always taken
        }
        reply(request, "0", data);
    }

    /** addDeviceCancelConfirm: the user gave up; the checks stop. */
    public void cancelRun(HybridRequest request) {
        AlarmHandler alarms = hub == null ? null : hub.find(AlarmHandler.class);
        if (alarms != null) {
            alarms.stopAll();
        }
        AddDeviceHelper.getInstance().init();
        reply(request, "0", null);
    }
}
