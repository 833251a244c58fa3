package com.arcsoft.closeli.hybirdbridge.handler;

import static com.arcsoft.closeli.hybirdbridge.proxy.BaseHandler.args;
import static com.arcsoft.closeli.hybirdbridge.proxy.BaseHandler.reply;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.arcsoft.closeli.IPCamApplication;
import com.arcsoft.closeli.event.AppEvent;
import com.arcsoft.closeli.hybirdbridge.bridge.HybridCallbacks;
import com.arcsoft.closeli.hybirdbridge.bridge.HybridHost;
import com.arcsoft.closeli.purchase.SettingSaver;
import com.arcsoft.closeli.utils.WebActivityIntents;
import com.arcsoft.fullrelayjni.SDCardInfo;
import com.privarex.devicecomponents.Device;
import com.privarex.devicecomponents.DeviceManager;
import com.v2.clhttpclient.api.callback.ResultCallback;
import com.v2.clhttpclient.api.model.EsdRequestResult;
import com.v2.clsdk.DeviceClient;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.TimeZone;

import clhybridmodule.HybridRequest;

/**
 * Device settings from a device's page: lights, motion (PIR) detection, volume, scene, name,
 * storage, removal. The device is the call's "deviceId", else the page's own id. Each call is
 * answered {code, ...}; "-1" when the device refuses or is unknown, "1" when this camera model
 * offers no such setting.
 */
public class PageActionImpl implements HybridCallbacks.PageActionHandler {

    /** Setting ids of SettingSaver. */
    static final int SETTING_TITLE = 1;
    static final int SETTING_MOTION_DETECTION = 2;
    static final int SETTING_MOTION_SENSITIVITY = 15;
    static final int SETTING_STATUS_LIGHT = 19;
    static final int SETTING_VOLUME_MUTE = 37;
    static final int SETTING_STATUS = 1815;

    /** AppEvent types the live page acts on. */
    static final int EVENT_SD_FORMAT = 7;
    static final int EVENT_CLOUD_FORMAT = 13;

    private HybridHost host;
    private final String pageDeviceId;

    public PageActionImpl(HybridHost host, Bundle savedInstanceState, String pageUrl) {
        this.host = host;
        this.pageDeviceId = savedInstanceState != null && savedInstanceState.getString(".src") != null
                ? savedInstanceState.getString(".src") : pageUrl;
    }

    private String deviceId(HybridRequest request) {
        String id = args(request).optString("deviceId");
        return TextUtils.isEmpty(id) ? pageDeviceId : id;
    }

    private Device device(HybridRequest request) {
        String id = deviceId(request);
        return TextUtils.isEmpty(id) ? null : DeviceManager.getInstance().findDevice(null, id);
    }

    /** Sends one setting and answers the call with the device's reply. */
    private void save(final HybridRequest request, int settingId, Object value) {
        String id = deviceId(request);
        if (TextUtils.isEmpty(id)) {
            reply(request, "-1", null);
            return;
        }
        SettingSaver.sendSetting(id, 0, settingId, value, new ResultCallback<EsdRequestResult>() {
            @Override
            public void onResult(EsdRequestResult result) {
                reply(request, result != null && result.getFailflag() == 0 ? "0" : "-1", null);
            }
        });
    }

    private static JSONObject with(String key, Object value) {
        JSONObject data = new JSONObject();
        try {
            data.put(key, value);
        } catch (JSONException e) {
            // only non-finite numbers are refused
        }
        return data;
    }

    @Override
    public void pageCanGoBack(HybridRequest request) {
        reply(request, "0", with("canGoBack", host != null && host.canGoBack()));
    }

    @Override
    public void indicatorLight(HybridRequest request) {
        save(request, SETTING_STATUS_LIGHT, args(request).optBoolean("value"));
    }

    @Override
    public void statusLight(HybridRequest request) {
        save(request, SETTING_STATUS_LIGHT, args(request).optBoolean("value"));
    }

    @Override
    public void recordTime(HybridRequest request) {
        reply(request, "1", null);
    }

    @Override
    public void bellRing(HybridRequest request) {
        reply(request, "1", null);
    }

    /** {value: "On"|"Off"} mutes the speaker. */
    @Override
    public void talkVolume(HybridRequest request) {
        save(request, SETTING_VOLUME_MUTE, args(request).optString("value"));
    }

    @Override
    public void useScene(HybridRequest request) {
        save(request, SETTING_STATUS, args(request).optString("value"));
    }

    @Override
    public void renameDevice(HybridRequest request) {
        String name = args(request).optString("value");
        Device device = device(request);
        if (device != null && !TextUtils.isEmpty(name)) {
            device.setName(name);
            DeviceManager.getInstance().updateDevice(device);
        }
        save(request, SETTING_TITLE, name);
    }

    @Override
    public void getOnLine(HybridRequest request) {
        Device device = device(request);
        reply(request, device == null ? "-1" : "0", with("online", device != null && device.isOnline()));
    }

    /** The page is gone: nothing more reaches it. */
    @Override
    public void onBind() {
        host = null;
    }

    @Override
    public void cameraScanWifiList(HybridRequest request) {
        reply(request, "1", null);
    }

    /** A doorbell is added through the add-device flow. */
    @Override
    public void addDoorBell(HybridRequest request) {
        Intent intent = WebActivityIntents.createAddDeviceIntent(IPCamApplication.getAppContext());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        IPCamApplication.getAppContext().startActivity(intent);
        reply(request, "0", null);
    }

    @Override
    public void PIRSensitivity(HybridRequest request) {
        save(request, SETTING_MOTION_SENSITIVITY, args(request).optInt("value"));
    }

    @Override
    public void PIRStatus(HybridRequest request) {
        save(request, SETTING_MOTION_DETECTION, args(request).optBoolean("value"));
    }

    @Override
    public void getCurrentSetting(HybridRequest request) {
        Device device = device(request);
        if (device == null) {
            reply(request, "-1", null);
            return;
        }
        JSONObject data = with("name", device.getName());
        try {
            data.put("online", device.isOnline());
            data.put("deviceId", device.getSrcId());
        } catch (JSONException e) {
            // plain values
        }
        reply(request, "0", data);
    }

    /** {settingId, value}: any setting SettingSaver knows. */
    @Override
    public void saveSetting(HybridRequest request) {
        JSONObject args = args(request);
        Object value = args.opt("value");
        save(request, args.optInt("settingId"), value == JSONObject.NULL ? null : value);
    }

    /** "1" while the device can be set (it is online), else "0". */
    @Override
    public void canSetting(HybridRequest request) {
        Device device = device(request);
        reply(request, device != null && device.isOnline() ? "1" : "0", null);
    }

    /** {freeSize, totalSize, isWriting} of the memory card. */
    @Override
    public void sdCardStatus(final HybridRequest request) {
        final Device device = device(request);
        if (device == null) {
            reply(request, "-1", null);
            return;
        }
        new Thread("sdCardStatus") {
            @Override
            public void run() {
                SDCardInfo.SDCardUsage usage = new SDCardInfo.SDCardUsage();
                int result = new DeviceClient(device).getSdCardUsage(usage);
                JSONObject data = with("freeSize", String.valueOf(usage.freesize));
                try {
                    data.put("totalSize", String.valueOf(usage.totalsize));
                    data.put("isWriting", usage.iswriting);
                } catch (JSONException e) {
                    // plain values
                }
                reply(request, String.valueOf(result), data);
            }
        }.start();
    }

    /** The live page formats the card. */
    @Override
    public void sdCardFormat(HybridRequest request) {
        EventBus.getDefault().post(new AppEvent(EVENT_SD_FORMAT));
        reply(request, "0", null);
    }

    /** Offset of the phone's time zone from UTC, in seconds. */
    @Override
    public void getTimezoneOffset(HybridRequest request) {
        reply(request, "0", with("offset", TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000));
    }

    @Override
    public void cloudFormat(HybridRequest request) {
        EventBus.getDefault().post(new AppEvent(EVENT_CLOUD_FORMAT));
        reply(request, "0", null);
    }

    /** The device leaves the account; the lists are told and the page closes. */
    @Override
    public void deleteDevice(HybridRequest request) {
        String id = deviceId(request);
        if (TextUtils.isEmpty(id)) {
            reply(request, "-1", null);
            return;
        }
        DeviceManager.getInstance().removeDevice(id);
        Intent deleted = new Intent(".DeleteCamera");
        deleted.putExtra(".src", id);
        LocalBroadcastManager.getInstance(IPCamApplication.getAppContext()).sendBroadcast(deleted);
        reply(request, "0", null);
        if (host != null) {
            host.finish();
        }
    }

    @Override
    public void rebootDevice(HybridRequest request) {
        reply(request, "1", null);
    }

    @Override
    public void updateFirmware(HybridRequest request) {
        reply(request, "1", null);
    }
}
