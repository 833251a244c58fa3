package com.arcsoft.closeli.hybirdbridge.module.proxy.handler;

import android.content.Context;

import com.arcsoft.closeli.hybirdbridge.bridge.HybridHost;
import com.arcsoft.closeli.hybirdbridge.iotcheck.BasePresenter;
import com.arcsoft.closeli.hybirdbridge.iotcheck.CheckGatewayPresenter;
import com.arcsoft.closeli.hybirdbridge.iotcheck.CheckIOTPresenter;
import com.arcsoft.closeli.hybirdbridge.proxy.BaseHandler;
import com.arcsoft.closeli.hybirdbridge.proxy.ModuleCallbacks;
import com.privarex.devicecomponents.Device;
import com.privarex.devicecomponents.DeviceManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import clhybridmodule.HybridRequest;
import clhybridmodule.HybridTypes;

/**
 * Devices that hold other devices: the list of them (getNvrList), adding an IOT device to one
 * (addIot2Nvr), adding a gateway (addIot) and giving up (addIotCancel).
 */
public class DeviceListHandler extends BaseHandler implements ModuleCallbacks.ConnectCallbacks {

    public DeviceListHandler(Context context, HybridHost host) {
        super(context, host);
    }

    /** addIot2Nvr: {gatewayMac, waitOnly?} waits for a new device under that gateway. */
    @Override
    public void onConnecting(HybridRequest request) {
        JSONObject args = args(request);
        BasePresenter presenter = new CheckIOTPresenter();
        presenter.setWaitOnly(args.optBoolean("waitOnly", false));
        presenter.setBizNo(args.optString("gatewayMac"));
        hub.find(AlarmHandler.class).watch(presenter, HybridTypes.XmppType.IotDeviceOperation, null, request);
    }

    /** addIot: {gatewayMac?} waits for the gateway to come online. */
    @Override
    public void onConnected(HybridRequest request) {
        BasePresenter presenter = new CheckGatewayPresenter();
        presenter.setBizNo(args(request).optString("gatewayMac"));
        hub.find(AlarmHandler.class).watch(presenter, HybridTypes.XmppType.IotDeviceOperation, null, request);
    }

    /** addIotCancel */
    @Override
    public void onDisconnected(HybridRequest request) {
        hub.find(AlarmHandler.class).stopAll();
        reply(request, "0", null);
    }

    /** getNvrList: [{deviceId, name}] of the devices that take sub-devices. */
    public void parentDevices(HybridRequest request) {
        JSONArray list = new JSONArray();
        try {
            for (Device device : DeviceManager.getInstance().getDevices()) {
                if (device.getMaxSubNo() > 0) {
                    JSONObject item = new JSONObject();
                    item.put("deviceId", device.getSrcId());
                    item.put("name", device.getName());
                    list.put(item);
                }
            }
            reply(request, "0", new JSONObject().put("list", list));
        } catch (JSONException e) {
            reply(request, "-1", null);
        }
    }
}
