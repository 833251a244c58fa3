package com.arcsoft.closeli.hybirdbridge.module.proxy.handler;

import android.content.Context;
import android.text.TextUtils;

import com.arcsoft.closeli.adddevice.helper.DeviceAddSettings;
import com.arcsoft.closeli.hybirdbridge.bridge.HybridHost;
import com.arcsoft.closeli.hybirdbridge.iotcheck.BasePresenter;
import com.arcsoft.closeli.hybirdbridge.iotcheck.PresenterFactory;
import com.arcsoft.closeli.hybirdbridge.proxy.BaseHandler;
import com.arcsoft.closeli.hybirdbridge.proxy.ModuleCallbacks;
import com.v2.clhttpclient.AppContext;

import org.json.JSONException;
import org.json.JSONObject;

import clhybridmodule.HybridRequest;
import clhybridmodule.HybridTypes;

/**
 * Adding a camera: the Wi-Fi QR code the camera reads (getQrcodeStr), the device id read from the
 * camera's own code (qrcodeScanResult), and the adds by scan, sound (radio), cable (wire) and id,
 * each waiting for the device through {@link AlarmHandler}.
 */
public class CameraInfoHandler extends BaseHandler implements ModuleCallbacks.ProgressCallbacks,
        ModuleCallbacks.ResultCallback, ModuleCallbacks.StateCallbacks, ModuleCallbacks.InitCallback {

    static final int MODE_SCAN = 1;
    static final int MODE_RADIO = 2;
    static final int MODE_WIRE = 3;
    static final int MODE_ID = 4;

    public CameraInfoHandler(Context context, HybridHost host) {
        super(context, host);
    }

    /** getQrcodeStr: {ssid, password} gives the text of the QR code shown to the camera. */
    @Override
    public void onStart(HybridRequest request) {
        JSONObject args = args(request);
        DeviceAddSettings settings = DeviceAddSettings.getInstance();
        String ssid = args.optString("ssid", settings.getWifiSsid());
        String password = args.optString("password", "");
        settings.setWifiSsid(ssid);
        JSONObject qr = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            qr.put("s", ssid == null ? "" : ssid);
            qr.put("p", password);
            qr.put("t", AppContext.getInstance().getToken() == null ? "" : AppContext.getInstance().getToken());
            data.put("qrcode", qr.toString());
        } catch (JSONException e) {
            reply(request, "-1", null);
            return;
        }
        reply(request, "0", data);
    }

    /** addDeviceByScan */
    @Override
    public void onProgress(HybridRequest request) {
        startAdd(request, HybridTypes.XmppType.AddByScan, MODE_SCAN);
    }

    /** bibiButtonClick: the user heard the camera's prompt; the add goes on. */
    @Override
    public void onFinish(HybridRequest request) {
        reply(request, "0", null);
    }

    /** addDeviceByRadio */
    @Override
    public void onResult(HybridRequest request) {
        startAdd(request, HybridTypes.XmppType.AddByRadio, MODE_RADIO);
    }

    /** addDeviceByWire */
    @Override
    public void onPause(HybridRequest request) {
        startAdd(request, HybridTypes.XmppType.AddByWire, MODE_WIRE);
    }

    /** qrcodeScan: this build has no code scanner; the page offers typing the id instead. */
    @Override
    public void onResume(HybridRequest request) {
        reply(request, "-1", null);
    }

    /** qrcodeScanResult: {result} is the camera's code; its last part is the device id. */
    @Override
    public void onStopped(HybridRequest request) {
        String code = args(request).optString("result").trim();
        int cut = Math.max(code.lastIndexOf('/'), code.lastIndexOf('='));
        String deviceId = cut >= 0 ? code.substring(cut + 1) : code;
        if (TextUtils.isEmpty(deviceId)) {
            reply(request, "-1", null);
            return;
        }
        DeviceAddSettings.getInstance().setDeviceId(deviceId);
        JSONObject data = new JSONObject();
        try {
            data.put("deviceId", deviceId);
        } catch (JSONException e) {
            // a string is always taken
        }
        reply(request, "0", data);
    }

    /** addDevicesById */
    @Override
    public void init(Context context, HybridHost host, HybridRequest request) {
        startAdd(request, HybridTypes.XmppType.AddById, MODE_ID);
    }

    /** Data {deviceId?, rule?, changeWifi?}: waits for the device and answers with the outcome. */
    private void startAdd(HybridRequest request, HybridTypes.XmppType type, int mode) {
        JSONObject args = args(request);
        String deviceId = args.optString("deviceId", DeviceAddSettings.getInstance().getDeviceId());
        boolean changeWifi = args.optBoolean("changeWifi", false);
        BasePresenter presenter = PresenterFactory.createPresenter(args.optInt("rule", 99), changeWifi, mode);
        String id = changeWifi ? DeviceAddSettings.getInstance().getWifiSsid() : deviceId;
        hub.find(AlarmHandler.class).watch(presenter, type, TextUtils.isEmpty(id) ? null : id, request);
    }
}
