/*
 * Wakes a doorbell either through a cloud call or over P2P, depending on the device. wakeup()
 * looks the device up by id. If it is unknown or lacks P2P wakeup support, wakeup() prepares a
 * "70010" event message and calls AdvertService.bellWakeUp. It forwards the result to the callback
 * unless cancelled, then reports a status code and time to CLGPManager. Otherwise a background
 * task sends a P2P wakeup, asks SessionRouter for stream info, and passes the returned IP list to
 * handleTcpBuffer. The callback is used only on the cloud path.
 */
package com.arcsoft.closeli.purchase;

import com.arcsoft.closeli.AdvertService;
import com.arcsoft.closeli.IPCamApplication;
import com.arcsoft.closeli.Logger;
import com.arcsoft.closeli.fulllink.CLGPManager;
import com.arcsoft.closeli.fulllink.model.CLGPAPIReqMessage;
import com.privarex.devicecomponents.Device;
import com.privarex.devicecomponents.DeviceManager;
import com.peer.sdk.model.PeerId;
import com.peer.sdk.model.StreamInfo;
import com.h.a.p2p.SessionRouter;
import com.v2.clhttpclient.AppContext;
import com.v2.clhttpclient.api.callback.ResultCallback;
import com.v2.clhttpclient.api.model.BellWakeUpResult;
import com.v2.clsdk.DeviceConnection;
import com.v2.clsdk.SdkAsyncTask;
import com.v2.clsdk.server.ServerConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class DoorbellWakeup {
    private ResultCallback<BellWakeUpResult> callback;
    /**
     * Only suppresses delivery to the callback; the event report is still sent when the response
     * arrives.
     */
    private boolean cancelled = false;
    private String deviceId;
    /**
     * Set only on the cloud path and read later inside the response callback.
     */
    private CLGPAPIReqMessage request;

    public DoorbellWakeup(String deviceId, ResultCallback<BellWakeUpResult> callback) {
        this.deviceId = deviceId;
        this.callback = callback;
    }

    public void wakeup() {
        final Device device = DeviceManager.getInstance().findDevice(null, this.deviceId);
        // A device missing from DeviceManager also takes the cloud path, so an unknown id still
        // triggers a cloud wakeup.
        if (device == null || !device.supportsP2PWakeup()) {
            Logger.info("DoorbellWakeupTask", String.format("Doorbell wakeup start:%s", new Object[]{this.deviceId}));
            this.request = CLGPManager.getInstance().getEventMsg("70010", CLGPAPIReqMessage.class);
            this.request.setRequestID(CLGPManager.REQUEST_ID);
            this.request.setRegion(ServerConfig.getRegion());
            this.request.setPath("/lookup/sigV2/bellWakeUp");
            this.request.setBody("");
            AdvertService.getInstance().bellWakeUp(this.deviceId, new ResultCallback<BellWakeUpResult>() {
                @Override
                public void onResponse(BellWakeUpResult result) {
                    Logger.info("DoorbellWakeupTask", String.format("Doorbell wakeup end:%s, result:%s", new Object[]{DoorbellWakeup.this.deviceId, result}));
                    // Cancellation is checked when the response arrives, not when the call is
                    // made, so setCancelled(true) must come before the response to have any
                    // effect.
                    if (!DoorbellWakeup.this.cancelled) {
                        DoorbellWakeup.this.callback.onResponse(result);
                    }
                    if (DoorbellWakeup.this.request != null) {
                        int statusCode;
                        CLGPAPIReqMessage reqMessage = DoorbellWakeup.this.request;
                        // A null result is recorded as status -1; otherwise the result's failflag
                        // becomes the status code, e.g. a failflag of 0 is recorded as 0.
                        if (result != null) {
                            statusCode = result.getFailflag();
                        } else {
                            statusCode = -1;
                        }
                        reqMessage.setStatusCode(statusCode);
                        // Stamps the event with the current time at the moment the response is
                        // handled.
                        DoorbellWakeup.this.request.setClackTime(System.currentTimeMillis());
                        CLGPManager.getInstance().onEvent(IPCamApplication.getAppContext(), "70010", DoorbellWakeup.this.request);
                    }
                }
            });
            return;
        }
        // P2P path: the ResultCallback given to the constructor is never called here, and
        // cancelled is not checked.
        new SdkAsyncTask<Void, Void, Void>() {
            @Override
            protected Void runInBackground(Void... params) {
                final DeviceConnection sdk = new DeviceConnection(device);
                PeerId peerId = new PeerId();
                peerId.setUid(device.getUid());
                peerId.setKey(device.getKey());
                peerId.setType(2);
                // The wakeup return value is only logged; the stream-info request below follows
                // whatever it returns.
                Logger.debug("DoorbellWakeupTask", String.format("wakeupDevice:result=[%s]", new Object[]{Integer.valueOf(sdk.getP2PClient().wakeup(peerId.build(), 31))}));
                JSONObject jsonObj = new JSONObject();
                try {
                    // Asks for stream info on channel -1, for the device's relay source id, with
                    // the current app token.
                    jsonObj.put("channelno", -1);
                    jsonObj.put("deviceid", device.getRelaySrcId());
                    jsonObj.put("token", AppContext.getInstance().getToken());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                SessionRouter.getInstance().requestStreamInfo(jsonObj.toString(), new ResultCallback<StreamInfo>() {
                    @Override
                    public void onResponse(StreamInfo result) {
                        Logger.debug("DoorbellWakeupTask", String.format("HandleTCPBufferCBInternal onResponse:%s", new Object[]{result}));
                        Logger.debug("DoorbellWakeupTask", String.format("HandleTCPBufferCBInternal iplist %s is null ", new Object[]{result.getIpList()}));
                        JSONObject jsonObj = new JSONObject();
                        try {
                            jsonObj.put("sdkCode", 0);
                            jsonObj.put("sdkData", result.getIpList());
                            // The IP list from the stream info is wrapped with sdkCode 0 and
                            // handed to the router, together with the host, port and device
                            // channel.
                            SessionRouter.getInstance().handleTcpBuffer(result.getHost(), result.getPort(), jsonObj.toString(), -1, device.getChannelNo());
                            // The connection created for this wakeup is released only here, after
                            // the buffer has been handed on.
                            sdk.release();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                return null;
            }
        }.start(new Void[0]);
    }

    /**
     * Has no effect on a response already delivered.
     */
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
