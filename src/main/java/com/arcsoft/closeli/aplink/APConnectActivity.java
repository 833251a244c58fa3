/*
 * Hosts the web page that drives linking to a camera over its own access point, and answers the
 * page's bridge messages. Each JS message goes first to the add-device bridge. Only messages the
 * bridge declines are dispatched here by their "activity" string. A successful searchWifi builds
 * apDevice from the device-info reply. setAPAccountAndPassword, apLinkCompleted and setDeviceName
 * then read that shared field, so searchWifi must come first. A location-service request from the
 * bridge is held in locationPending until the activity is resumed, then shown as a dialog that
 * leads to the system location settings.
 */
package com.arcsoft.closeli.aplink;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;

import com.arcsoft.closeli.Logger;
import com.arcsoft.closeli.adddevice.AddDeviceBridge;
import com.arcsoft.closeli.adddevice.AddDeviceBridgeImpl;
import com.arcsoft.closeli.adddevice.listener.AddDeviceListener;
import com.arcsoft.closeli.aplink.helper.ApCache;
import com.arcsoft.closeli.dhlive.DHRefactorPlayerActivity;
import com.arcsoft.closeli.dhmain2.item.CameraInfoItem;
import com.arcsoft.closeli.h5.DHWebActivity;
import com.arcsoft.closeli.h5.WebRequest;
import com.arcsoft.closeli.utils.DialogBuilder;
import com.arcsoft.closeli.utils.TimeUtils;
import com.arcsoft.closeli.utils.WebActivityIntents;
import com.privarex.cljsbridge.BridgeCallback;
import com.h.a.p2p.SessionRouter;
import com.pixplus.aws.R;
import com.v2.clsdk.apdevice.ApCallback;
import com.v2.clsdk.apdevice.ApDeviceClient;
import com.v2.clsdk.apdevice.model.CLXApGetDeviceInfoResult;
import com.v2.clsdk.apdevice.model.CLXApVerifyResult;

import org.json.JSONException;
import org.json.JSONObject;

public class APConnectActivity extends DHWebActivity {
    private final String TAG = "APConnectActivity";
    /**
     * Created in onCreate. It gets the first chance at every JS message and receives the synthetic
     * message sent on return from location settings.
     */
    private AddDeviceBridge apBridge;
    //action
    private final String ACTION_SEARCH_WIFI = "searchWifi";
    private final String ACTION_SEARCH_WIFI_CANCEL = "searchWifiCancel";
    private final String ACTION_SET_AP_ACCOUNT = "setAPAccountAndPassword";
    private final String ACTION_AP_LINK_COMPLETED = "apLinkCompleted";
    private final String ACTION_SET_DEVICE_NAME = "setDeviceName";
    //ap connect
    private CameraInfoItem apDevice;
    /**
     * Set by the bridge listener and consumed at once if the page is resumed, else in the next
     * onResume, so the location prompt appears at most once per request.
     */
    private boolean locationPending;
    /**
     * True only between onResume and onPause. It decides whether a location request is shown at
     * once or left for the next onResume.
     */
    private boolean resumed;
    /**
     * Set by searchWifiCancel and cleared when a new search starts. The device-info callback reads
     * it. Volatile makes the write visible in case that callback runs on another thread.
     */
    private volatile boolean searchCancelled;

    /**
     * Built with no Looper argument, so it uses the thread that constructs the activity. Async
     * results are posted here before they touch fields or the UI.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        apBridge = new AddDeviceBridgeImpl(this);
        apBridge.setListener(new AddDeviceListener() {
            @Override
            public void onMessage(String accessPoint) {
                // Bridge output is forwarded to the page unchanged.
                APConnectActivity.this.sendToWeb(accessPoint);
            }

            @Override
            public void onLocationServiceRequired() {
                // This records the need. The dialog is shown now if the page is resumed, else in
                // onResume.
                locationPending = true;
                // Posted so that resumed is read on the handler's thread. If the page is paused,
                // the flag stays set and onResume shows the dialog.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (resumed) showPendingLocationPrompt();
                    }
                });
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // Consumes any request that arrived while paused.
        showPendingLocationPrompt();
    }

    @Override
    protected void onPause() {
        resumed = false;
        super.onPause();
    }

    private void showPendingLocationPrompt() {
        if (locationPending) {
            // The flag is cleared before the dialog is built, so repeated calls show at most one
            // dialog per request.
            locationPending = false;
            DialogBuilder.with(this).setMessage(getResources().getString(R.string.location_open_tip)).setPositiveButton(R.string.common_btn_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    // Request code 10 is matched in onActivityResult when the user comes back from
                    // settings.
                    startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 10);
                }
            }).setNegativeButton(R.string.common_btn_cancel, null).create().show();
        }
    }

    @Override
    public boolean openWebPage(String url, String style, String actionBar) {
        // Each page opens in a new web activity instead of loading in this one, and the method
        // always reports true.
        Intent intent = WebActivityIntents.createWebIntent(this, url, actionBar, style, null);
        startActivity(intent);
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Whatever the result code, returning from location settings sends the bridge a message
        // with activity "currentWIFI" and no callback.
        if (requestCode == 10) {
            JSONObject obj = new JSONObject();
            try {
                obj.putOpt("activity", "currentWIFI");
                if (apBridge != null) apBridge.handleMessage(null, obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected boolean handleJsMessage(JSONObject msg, BridgeCallback callback) {
        // A null message skips both the bridge and the local dispatch.
        if (msg == null) return super.handleJsMessage(msg, callback);

        // If the bridge claims a message, none of the branches below run, even when the action
        // name matches one of them.
        if (apBridge != null && apBridge.handleMessage(callback, msg)) {
            return true;
        }

        String activity = msg.optString("activity");
        if (ACTION_SEARCH_WIFI.equals(activity)) {
            // The reply is sent later from the device-info callback, not here.
            fetchDeviceInfo(callback, activity);
        } else if (ACTION_SEARCH_WIFI_CANCEL.equals(activity)) {
            // Only sets the flag. No reply is sent for this action.
            searchCancelled = true;
        } else if (ACTION_SET_AP_ACCOUNT.equals(activity)) {
            try {
                JSONObject param = msg.getJSONObject("data");
                String account = param.optString("account");
                String password = param.optString("password");
                String ssid = param.optString("ssid");
                // The page's ssid is stored as srcId before verification, so it stays even if
                // verification fails.
                if (apDevice != null) apDevice.setSrcId(ssid);
                verifyApAccount(callback, activity, account, password);
            } catch (JSONException e) {
                e.printStackTrace();
                // getJSONObject throws when "data" is missing, and the page then gets code "-1".
                sendResult(callback, activity, false);
            }
        } else if (ACTION_AP_LINK_COMPLETED.equals(activity)) {
            // No reply is sent. With no searched device nothing happens and the activity stays
            // open.
            openPlayerAndFinish();
        } else if (ACTION_SET_DEVICE_NAME.equals(activity)) {
            try {
                JSONObject param = msg.getJSONObject("data");
                String deviceName = param.optString("deviceName");
                String srcId = param.optString("deviceId");
                saveDeviceName(srcId, deviceName);
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                // The finally block always answers code "0", even when "data" is missing or no
                // device has been searched.
                sendResult(callback, activity, true);
            }
        } else {
            // Only the actions not handled here go to the superclass, so each is handled once.
            return super.handleJsMessage(msg, callback);
        }
        return true;
    }

    private void saveDeviceName(String srcId, String deviceName) {
        if (apDevice == null) return;
        apDevice.setName(deviceName);
        String mac = apDevice.getMac2();
        // The stored camera is picked by apDevice's getMac2 value, not by the deviceId the page
        // sends.
        ApCameraManager.getInstance().renameCamera(mac, deviceName);
    }

    private void verifyApAccount(final BridgeCallback callback, final String activity, final String account, final String password) {
        // Without a device from an earlier searchWifi, the page is told the verification failed.
        if (apDevice == null) {
            sendResult(callback, activity, false);
            return;
        }
        // Verification uses the iv, key, ip2 and port2 taken from the last device-info reply.
        ApDeviceClient.getInstance().verify(account, password, apDevice.getIv(), apDevice.getKey(),
                apDevice.getIp2(), apDevice.getPort2(), new ApCallback<CLXApVerifyResult>() {
                    @Override
                    public void onResult(final CLXApVerifyResult result) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // A null result or any nonzero code counts as failure and shows a
                                // toast.
                                if (result == null || result.getCode() != 0) {
                                    TimeUtils.showToast(APConnectActivity.this, R.string.tool_ap_auth_fail);
                                    sendResult(callback, activity, false);
                                } else {
                                    // On success the account goes into the subtitle, the password
                                    // into the description and key3 into the light field, and the
                                    // camera is saved. apLinkCompleted later hands this light
                                    // value to SessionRouter and the player.
                                    apDevice.setSubtitle(account);
                                    apDevice.setDescription(password);
                                    apDevice.setLight(result.getKey3());
                                    ApCameraManager.getInstance().updateCamera(apDevice);
                                    sendResult(callback, activity, true);
                                }
                            }
                        });
                    }
                });
    }

    private void openPlayerAndFinish() {
        if (apDevice == null) return;
        // The device's address and keys are registered with SessionRouter before the player is
        // started. The player gets mac2 as ".src" and key3 as ".AP_KEY3".
        SessionRouter.getInstance().addDevice(apDevice.getMac2(), apDevice.getIp2(),
                apDevice.getPort2(), apDevice.getIv(), apDevice.getKey(), apDevice.getLight());

        Intent intent = new Intent(this, DHRefactorPlayerActivity.class);
        intent.putExtra(".src", apDevice.getMac2());
        intent.putExtra(".AP_KEY3", apDevice.getLight());
        startActivity(intent);
        finish();
    }

    private void fetchDeviceInfo(final BridgeCallback callback, final String activity) {
        // Reset so that a cancel from an earlier search does not drop this one.
        searchCancelled = false;
        ApDeviceClient.getInstance().getDeviceInfo(new ApCallback<CLXApGetDeviceInfoResult>() {
            @Override
            public void onResult(final CLXApGetDeviceInfoResult r) {
                // Checked twice: here to skip posting at all, and inside the runnable to catch a
                // cancel that lands after posting.
                if (APConnectActivity.this.searchCancelled) return;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (APConnectActivity.this.searchCancelled) return;
                        if (r == null || r.getCode() != 0) {
                            sendResult(callback, activity, false);
                        } else {
                            Logger.info(TAG, "getDeviceInfo:" + r.toString());
                            ApCache.cacheDeviceInfo(APConnectActivity.this, r);
                            String name = null;
                            if (r.getDeviceInfo() != null) {
                                // If a stored camera has the same MAC, its name is reused.
                                // Otherwise name stays null.
                                CameraInfoItem cam = ApCameraManager.getInstance().findCamera(r.getDeviceInfo().getMac());
                                if (cam != null) name = cam.getName();
                            }
                            // srcId is passed as null here. setAPAccountAndPassword fills it in
                            // later from the page's ssid.
                            apDevice = CameraInfoItem.fromApDeviceInfo(null, name, r);
                            sendResult(callback, activity, true);
                        }
                    }
                });
            }
        });
    }

    private void sendResult(BridgeCallback callback, String activity, boolean success) {
        // With a null callback nothing is sent. Otherwise the reply is a WebRequest for the same
        // activity, with "code" set to "0" on success or "-1" on failure.
        if (callback == null) return;
        WebRequest req = WebRequest.create(activity);
        req.put("code", success ? "0" : "-1");
        callback.respond(req.toJsonString());
    }
}
