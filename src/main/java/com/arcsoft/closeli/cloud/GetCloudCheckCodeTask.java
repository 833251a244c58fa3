/*
 * Requests a check code for a phone number through AdvertService and records the attempt as a
 * "70002" event with CLGPManager. execute first builds the event message and a new action id, and
 * stores that id in the static CLGPRegistMessage.actionId and in ActionLog. It then sends the
 * request. The response handler passes the code, phone and ticket to the callback, reports the
 * event with its end time and resets the ActionLog action id. The action id lives in a static
 * field, so a second task started before this one answers replaces it for both.
 */
package com.arcsoft.closeli.cloud;

import com.arcsoft.closeli.AdvertService;
import com.arcsoft.closeli.IPCamApplication;
import com.arcsoft.closeli.Logger;
import com.arcsoft.closeli.fulllink.CLGPManager;
import com.arcsoft.closeli.fulllink.model.CLGPRegistMessage;
import com.v2.clhttpclient.api.callback.ResultCallback;
import com.v2.clhttpclient.api.log.action.ActionLog;
import com.v2.clhttpclient.api.model.GetCaptchaResult;
import com.v2.clsdk.elk.ProtoLogManager;

public class GetCloudCheckCodeTask {
    private CheckCodeCallback callback;
    private CLGPRegistMessage message;
    private int mode;
    private String phone;
    private String ticket;
    private int type;

    /**
     * Package-private, so it is created from this package, for example by
     * CloudAccountManager.getCheckCode.
     */
    GetCloudCheckCodeTask(String phone, String ticket, int type, int mode, CheckCodeCallback callback) {
        this.phone = phone;
        this.ticket = ticket;
        this.type = type;
        this.callback = callback;
        this.mode = mode;
    }

    /**
     * Must run before reportResult, which does nothing while message is null.
     */
    private void prepareActionId() {
        this.message = CLGPManager.getInstance().getEventMsg("70002", CLGPRegistMessage.class);
        this.message.setRequestID(CLGPManager.REQUEST_ID);
        // A new id for each request, kept in the static field so that the event message and
        // ActionLog carry the same value.
        CLGPRegistMessage.actionId = ProtoLogManager.generateRequestId();
        this.message.setActionId(String.valueOf(CLGPRegistMessage.actionId));
        this.message.setClackTime(System.currentTimeMillis());
    }

    private void reportResult(int code, String account) {
        if (this.message != null) {
            this.message.setType(4);
            this.message.setStatusCode(code);
            this.message.setAccount(account);
            // Reads the static id that prepareActionId stored.
            this.message.setActionId(CLGPRegistMessage.actionId);
            this.message.setEndTime(System.currentTimeMillis());
            CLGPManager.getInstance().onEvent(IPCamApplication.getAppContext(), "70002", this.message, CLGPRegistMessage.actionId);
        }
    }

    public void execute() {
        Logger.info("GetCloudCheckCodeTask", String.format("GetCloudCheckCodeTask start, phone=[%s], type=[%s]", this.phone, this.type));
        prepareActionId();
        // ActionLog holds this id while the request runs and is reset to "" after the response.
        ActionLog.instance.setActionId(CLGPRegistMessage.actionId);
        AdvertService.getInstance().getCheckCode(this.phone, this.type, this.mode, new ResultCallback<GetCaptchaResult>() {
            @Override
            public void onResult(GetCaptchaResult result) {
                Logger.info("GetCloudCheckCodeTask", String.format("GetCloudCheckCodeTask end, result=[%s]", result));
                // Reporting the event and resetting the ActionLog id happen only inside this
                // branch, so both are skipped when the callback is null.
                if (GetCloudCheckCodeTask.this.callback != null) {
                    // -1 when no result arrived.
                    int i = -1;
                    if (result != null) {
                        i = result.getCode();
                    }
                    GetCloudCheckCodeTask.this.callback.onResult(i, GetCloudCheckCodeTask.this.phone, GetCloudCheckCodeTask.this.ticket);
                    GetCloudCheckCodeTask.this.reportResult(i, GetCloudCheckCodeTask.this.phone);
                    ActionLog.instance.setActionId("");
                }
            }
        });
    }

    public static abstract interface CheckCodeCallback {
        public abstract void onResult(int code, String phone, String ticket);
    }
}
