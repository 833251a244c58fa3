/*
 * Answers the device page's bridge calls along a few paths. Settings go through save to
 * SettingSaver. Camera requests such as the Wi-Fi scan and reboot go through ask as a
 * DoorbellSettingsTask. Card format, cloud format, deletion, firmware update and adding a doorbell
 * are handed to other screens by EventBus posts, local broadcasts or an activity start. deviceId
 * and device pick the target for every path, falling back to the id the page was opened with.
 * Calls that reach the device are answered later, from a callback, a worker thread or an update
 * listener; host is the only field that changes, and onBind clears it.
 */
package com.arcsoft.closeli.hybirdbridge.handler;

import static com.arcsoft.closeli.hybirdbridge.proxy.BaseHandler.args;
import static com.arcsoft.closeli.hybirdbridge.proxy.BaseHandler.reply;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.arcsoft.closeli.IPCamApplication;
import com.arcsoft.closeli.doorbell.DoorbellSettingsTask;
import com.arcsoft.closeli.event.AppEvent;
import com.arcsoft.closeli.hybirdbridge.bridge.HybridCallbacks;
import com.arcsoft.closeli.hybirdbridge.bridge.HybridHost;
import com.arcsoft.closeli.purchase.SettingSaver;
import com.arcsoft.closeli.utils.WebActivityIntents;
import com.arcsoft.fullrelayjni.SDCardInfo;
import com.h.a.session.P2PSession;
import com.privarex.devicecomponents.Device;
import com.privarex.devicecomponents.DeviceManager;
import com.privarex.devicecomponents.DeviceUpdateCallbacks;
import com.relay.client.message.JsonResponse;
import com.relay.client.message.P2PRequest;
import com.relay.client.message.P2PResponse;
import com.v2.clhttpclient.api.callback.ResultCallback;
import com.v2.clhttpclient.api.model.EsdRequestResult;
import com.v2.clsdk.DeviceClient;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.TimeZone;

import clhybridmodule.HybridRequest;

/**
 * Device settings from a device's page: lights, motion (PIR) detection, volume, scene, name,
 * storage, removal, restart, firmware. The device is the call's "deviceId", else the page's own
 * id. Each call is answered {code, ...}; "-1" when the device refuses or is unknown, "1" when the
 * camera says it does not offer the request.
 */
public class PageActionImpl implements HybridCallbacks.PageActionHandler {

    /** Setting ids of SettingSaver. */
    static final int SETTING_TITLE = 1;
    static final int SETTING_MOTION_DETECTION = 2;
    static final int SETTING_MOTION_SENSITIVITY = 15;
    static final int SETTING_STATUS_LIGHT = 19;
    static final int SETTING_VOLUME_MUTE = 37;
    static final int SETTING_RECORD_TIME = 39;
    static final int SETTING_BELL_RING = 40;
    /**
     * Used by useScene; saveSetting can send any id, these included.
     */
    static final int SETTING_STATUS = 1815;

    /** AppEvent types the live page acts on. */
    static final int EVENT_SD_FORMAT = 7;
    static final int EVENT_CLOUD_FORMAT = 13;

    /** Requests to the camera (get 1792, set 1793) by sub request, and its answer to one it does not offer. */
    static final int REQUEST_GET = 1792;
    static final int REQUEST_SET = 1793;
    static final int SUB_REBOOT = 0x58;
    static final int SUB_WIFI_SCAN = 0x59;
    /**
     * A result code ask turns into the reply "1", so the page can tell a request the camera does
     * not offer from a failed one ("-1").
     */
    static final int CODE_NOT_OFFERED = -2;

    /**
     * Not final because onBind sets it to null; every use checks for null first.
     */
    private HybridHost host;
    private final String pageDeviceId;

    public PageActionImpl(HybridHost host, Bundle savedInstanceState, String pageUrl) {
        this.host = host;
        // A saved ".src" wins over the URL, so a page rebuilt from saved state keeps the device it
        // was opened for.
        this.pageDeviceId = savedInstanceState != null && savedInstanceState.getString(".src") != null
                ? savedInstanceState.getString(".src") : pageUrl;
    }

    private String deviceId(HybridRequest request) {
        String id = args(request).optString("deviceId");
        // optString gives "" for a missing key, so a call without "deviceId", or with an empty
        // one, falls back to the page's id.
        return TextUtils.isEmpty(id) ? pageDeviceId : id;
    }

    private Device device(HybridRequest request) {
        String id = deviceId(request);
        // Null when neither the call nor the page names a device, or when DeviceManager knows no
        // device with that id; callers answer "-1" then.
        return TextUtils.isEmpty(id) ? null : DeviceManager.getInstance().findDevice(null, id);
    }

    /** Sends one setting and answers the call with the device's reply. */
    private void save(final HybridRequest request, int settingId, Object value) {
        // Unlike ask, this needs only the id, not a known Device, so a setting can be sent for an
        // id DeviceManager does not hold.
        String id = deviceId(request);
        if (TextUtils.isEmpty(id)) {
            reply(request, "-1", null);
            return;
        }
        SettingSaver.sendSetting(id, 0, settingId, value, new ResultCallback<EsdRequestResult>() {
            @Override
            public void onResult(EsdRequestResult result) {
                // A null result counts as a failure, and so does any nonzero failflag.
                reply(request, result != null && result.getFailflag() == 0 ? "0" : "-1", null);
            }
        });
    }

    /**
     * Sends one request to the device, as the device settings pages do, and answers the call with
     * the device's reply; the reply's data, a JSON array, goes under key when one is given.
     */
    private void ask(final HybridRequest request, int requestCode, int sub, final String key) {
        Device device = device(request);
        if (device == null) {
            reply(request, "-1", null);
            return;
        }
        // The callback answers the call, so the page waits until the device replies or the task
        // gives up with a null response.
        new DoorbellSettingsTask(device, new P2PRequest(requestCode, sub), new DoorbellSettingsTask.ResultCallback() {
            @Override
            public void onComplete(String srcId, P2PSession session, P2PResponse response) {
                // A null response becomes -1, which ends as the reply "-1".
                int code = response == null ? -1 : response.getResultCode();
                JSONObject data = null;
                if (code == 0 && key != null) {
                    try {
                        // The cast to JsonResponse is made only when a key was asked for and the
                        // code is 0; JSON that is not an array turns the answer into "-1" with no
                        // data.
                        data = with(key, new JSONArray(((JsonResponse) response).getJson()));
                    } catch (JSONException e) {
                        code = -1;
                    }
                }
                // E.g. -2 gives "1", 0 gives "0" with data, and any other code, such as 5, gives
                // "-1".
                reply(request, code == CODE_NOT_OFFERED ? "1" : code == 0 ? "0" : "-1", data);
            }
        }).execute();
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
        // False once onBind has cleared host, as well as when the host cannot go back.
        reply(request, "0", with("canGoBack", host != null && host.canGoBack()));
    }

    @Override
    public void indicatorLight(HybridRequest request) {
        // Writes the same setting as statusLight; a missing "value" is read as false and so turns
        // the light off.
        save(request, SETTING_STATUS_LIGHT, args(request).optBoolean("value"));
    }

    @Override
    public void statusLight(HybridRequest request) {
        save(request, SETTING_STATUS_LIGHT, args(request).optBoolean("value"));
    }

    /** {value: seconds} recorded per event. */
    @Override
    public void recordTime(HybridRequest request) {
        // A missing or non-numeric "value" is sent as 0.
        save(request, SETTING_RECORD_TIME, args(request).optInt("value"));
    }

    @Override
    public void bellRing(HybridRequest request) {
        save(request, SETTING_BELL_RING, args(request).optString("value"));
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
        // The stored name changes only for a known device and a non-empty name, yet the name is
        // sent to the device either way; with no id, save answers "-1".
        if (device != null && !TextUtils.isEmpty(name)) {
            device.setName(name);
            DeviceManager.getInstance().updateDevice(device);
        }
        save(request, SETTING_TITLE, name);
    }

    @Override
    public void getOnLine(HybridRequest request) {
        Device device = device(request);
        // An unknown device is answered "-1" together with online false, so the page always gets
        // the key.
        reply(request, device == null ? "-1" : "0", with("online", device != null && device.isOnline()));
    }

    /** The page is gone: nothing more reaches it. */
    @Override
    public void onBind() {
        // After this, pageCanGoBack answers false and deleteDevice no longer closes a page.
        host = null;
    }

    /** {list: [ssid, ...]}: the Wi-Fi networks the camera sees. */
    @Override
    public void cameraScanWifiList(HybridRequest request) {
        ask(request, REQUEST_GET, SUB_WIFI_SCAN, "list");
    }

    /** A doorbell is added through the add-device flow. */
    @Override
    public void addDoorBell(HybridRequest request) {
        Intent intent = WebActivityIntents.createAddDeviceIntent(IPCamApplication.getAppContext());
        // Starting an activity from the application context, which is not an Activity, requires a
        // new task on Android.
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
        // opt gives null for a missing key and JSONObject.NULL for an explicit null; both reach
        // SettingSaver as null. A missing "settingId" is sent as 0.
        save(request, args.optInt("settingId"), value == JSONObject.NULL ? null : value);
    }

    /** "1" while the device can be set (it is online), else "0". */
    @Override
    public void canSetting(HybridRequest request) {
        Device device = device(request);
        // The codes here are read as yes/no, unlike the success/failure codes of the other calls:
        // an unknown device also gives "0".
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
        // The card is read and the call answered on this new thread, not on the caller's.
        new Thread("sdCardStatus") {
            @Override
            public void run() {
                SDCardInfo.SDCardUsage usage = new SDCardInfo.SDCardUsage();
                int result = new DeviceClient(device).getSdCardUsage(usage);
                // Sizes go to the page as strings, e.g. a freesize of 1024 becomes "1024".
                JSONObject data = with("freeSize", String.valueOf(usage.freesize));
                try {
                    data.put("totalSize", String.valueOf(usage.totalsize));
                    data.put("isWriting", usage.iswriting);
                } catch (JSONException e) {
                    // plain values
                }
                // The code is whatever getSdCardUsage returned, passed on as text; the data is
                // sent even when that code is not 0.
                reply(request, String.valueOf(result), data);
            }
        }.start();
    }

    /** The live page formats the card. */
    @Override
    public void sdCardFormat(HybridRequest request) {
        // The reply only confirms the event was posted; it does not wait for the format.
        EventBus.getDefault().post(new AppEvent(EVENT_SD_FORMAT));
        reply(request, "0", null);
    }

    /** Offset of the phone's time zone from UTC, in seconds. */
    @Override
    public void getTimezoneOffset(HybridRequest request) {
        // getOffset at the current instant includes daylight saving, and the integer division
        // drops milliseconds, e.g. a zone 8 hours ahead gives 28800000 / 1000 = 28800.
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
        // The device is dropped from DeviceManager before the broadcast, so any list that reloads
        // on it no longer sees the device.
        DeviceManager.getInstance().removeDevice(id);
        Intent deleted = new Intent(".DeleteCamera");
        deleted.putExtra(".src", id);
        LocalBroadcastManager.getInstance(IPCamApplication.getAppContext()).sendBroadcast(deleted);
        // Answered before the host finishes, so the reply is sent while the page still exists.
        reply(request, "0", null);
        if (host != null) {
            host.finish();
        }
    }

    @Override
    public void rebootDevice(HybridRequest request) {
        ask(request, REQUEST_SET, SUB_REBOOT, null);
    }

    /**
     * The device list runs the offered firmware update, as its Update button does; the call is
     * answered when the update ends.
     */
    @Override
    public void updateFirmware(final HybridRequest request) {
        final Device device = device(request);
        // Only a device with an update on offer goes on; otherwise the call is answered "-1" at
        // once.
        if (device == null || !device.isHaveUpdate()) {
            reply(request, "-1", null);
            return;
        }
        // The listener is added before the broadcast starts the update, so an early completion or
        // failure still reaches it.
        device.addUpdateListener(new DeviceUpdateCallbacks.UpdateListener() {
            private void done(String code) {
                // Removing the listener first means a later update event cannot answer the same
                // call again; exactly one of the four outcomes below answers it.
                device.removeUpdateListener(this);
                reply(request, code, null);
            }

            @Override
            public void onUpdateCompleted(String srcId) {
                done("0");
            }

            @Override
            public void onUpdateFailed(String srcId, int error) {
                done("-1");
            }

            @Override
            public void onInstallTimeout(String srcId) {
                done("-1");
            }

            @Override
            public void onDownloadTimeout(String srcId) {
                done("-1");
            }

            // Progress and request events do not end the update, so they leave the call waiting.
            @Override
            public void onUpdateRequest(String srcId, int updateModule, String newVersion, String curVersion) {
            }

            @Override
            public void onStatusChanged(String srcId, int newStatus) {
            }
        });
        // The broadcast names the device by its source id, and the device list starts the update
        // on receiving it.
        Intent update = new Intent(".UpdateCameraFirmware");
        update.putExtra(".src", device.getSrcId());
        LocalBroadcastManager.getInstance(IPCamApplication.getAppContext()).sendBroadcast(update);
    }
}
