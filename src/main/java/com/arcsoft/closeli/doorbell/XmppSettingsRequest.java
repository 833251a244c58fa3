/*
 * Builds a request whose JSON body carries a fixed request code of 1793, a sub-request given by
 * the caller, and a parameter object holding a value and an angle. The constructor sets a timeout
 * of 50000 on the base request and fills a private RequestState. toJsonString starts from the base
 * class's JSON object and adds a "msgContent" object. For example, new XmppSettingsRequest(3, 1,
 * 90) adds msgContent {"request":1793,"subRequest":3,"requestParams":{"value":1,"angle":90}} to
 * the base fields.
 */
package com.arcsoft.closeli.doorbell;

import com.peer.sdk.model.BaseRequest;
import com.v2.clsdk.log.SdkLogger;

import org.json.JSONObject;

public class XmppSettingsRequest extends BaseRequest {
    private RequestState state = new RequestState();

    public XmppSettingsRequest(int subRequest, int val, int angle) {
        super.setTimeout(50000);
        this.state.request = 1793;
        this.state.subRequest = subRequest;
        this.state.params.setValue(val);
        this.state.params.setAngle(angle);
    }

    @Override
    public String toJsonString() {
        JSONObject jsonObj = super.toJsonObject();
        try {
            JSONObject msgContent = new JSONObject();
            msgContent.put("request", this.state.request);
            msgContent.put("subRequest", this.state.subRequest);
            msgContent.put("requestParams", this.state.params.toJson());
            jsonObj.put("msgContent", msgContent);
        } catch (Exception e) {
            SdkLogger.logException("XmppSettingsRequest", e, "toJsonString");
        }
        return jsonObj.toString();
    }

    private class RequestParams {
        private int angle;
        private int value;

        public void setValue(int val) {
            this.value = val;
        }

        public void setAngle(int angle) {
            this.angle = angle;
        }

        public Object toJson() {
            try {
                JSONObject json1 = new JSONObject();
                json1.putOpt("value", Integer.valueOf(this.value));
                json1.putOpt("angle", Integer.valueOf(this.angle));
                return json1;
            } catch (Exception e) {
                SdkLogger.logException("XmppSettingsRequest", e, "parseParams");
                // After logging, null is returned in place of the parameter object, so the caller
                // gets no usable requestParams.
                return null;
            }
        }
    }

    private class RequestState {
        private RequestParams params = new RequestParams();
        /**
         * Both codes start at -1 and are always overwritten by the constructor.
         */
        private int request = -1;
        private int subRequest = -1;
    }
}
