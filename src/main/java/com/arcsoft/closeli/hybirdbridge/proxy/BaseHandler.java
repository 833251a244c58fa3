package com.arcsoft.closeli.hybirdbridge.proxy;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.arcsoft.closeli.hybirdbridge.bridge.HybridHost;
import com.arcsoft.closeli.hybirdbridge.module.proxy.handler.BridgeHub;

import org.json.JSONException;
import org.json.JSONObject;

import clhybridmodule.HybridRequest;

/**
 * Base of the add-device module handlers: reading a call's data and answering the page.
 * ProxyDispatcher routes a call to a handler by the public method it declares, so helpers here
 * use names that no bridge callback has.
 */
public abstract class BaseHandler {

    protected final Context context;
    protected final HybridHost host;
    protected BridgeHub hub;

    protected BaseHandler(Context context, HybridHost host) {
        this.context = context;
        this.host = host;
    }

    public void attachHub(BridgeHub hub) {
        this.hub = hub;
    }

    /** Ends what the handler still runs (checks, timers). */
    public void releaseHandler() {
    }

    /** The call's JSON data; empty when it has none or it is not JSON. */
    public static JSONObject args(HybridRequest request) {
        if (request == null || TextUtils.isEmpty(request.data)) {
            return new JSONObject();
        }
        try {
            return new JSONObject(request.data);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /** Answers the call: {code, ...data}. Calls with no answer channel get none. */
    public static void reply(HybridRequest request, String code, JSONObject data) {
        if (request == null || request.methods == null) {
            return;
        }
        JSONObject body = data == null ? new JSONObject() : data;
        try {
            body.put("code", code);
        } catch (JSONException e) {
            return;
        }
        request.methods.respond(request.methodName, body);
    }

    protected void startPage(Intent intent) {
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
