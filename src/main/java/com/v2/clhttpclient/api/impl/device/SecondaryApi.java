/*
 * Builds JSON bodies for three device sharing calls and posts each to a fixed path under the
 * service host. Each method reads the token from the shared request parameters at call time, adds
 * its own arguments under lowercase keys, and hands the JSON text and callback to postLecam from
 * BaseApi. Host and parameters come from the constructor and must be in place before any call.
 */
package com.v2.clhttpclient.api.impl.device;

import com.v2.clhttpclient.api.BaseApi;
import com.v2.clhttpclient.api.RequestParams;
import com.v2.clhttpclient.api.core.ApiHost;
import com.v2.clhttpclient.api.core.ResultCallback;
import com.v2.clhttpclient.api.model.EsdRequestResult;
import com.v2.clhttpclient.api.model.ShareIdToTokenResult;
import com.v2.clhttpclient.api.service.device.SecondaryService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Device sharing calls on the service host.
 */
public class SecondaryApi extends BaseApi implements SecondaryService {
    /**
     * Stores both objects in the BaseApi fields that every call below reads, so a null host fails
     * only when a call reaches getServiceHost.
     */
    public SecondaryApi(ApiHost apiHost, RequestParams params) {
        this.apiHost = apiHost;
        this.requestParams = params;
    }

    @Override
    public boolean isAllowed(String interfaceName, String methodName) {
        return checkAllowed(interfaceName, methodName);
    }

    @Override
    public <T extends EsdRequestResult> void cancelShare(String deviceId, String deviceKey, int type, ResultCallback<T> callback) {
        JSONObject json = new JSONObject();
        try {
            // The token is read on every call, so a change to requestParams after construction is
            // picked up; org.json drops a key whose value is null instead of sending null.
            json.put("token", requestParams.get("token"));
            json.put("deviceid", deviceId);
            json.put("devicekey", deviceKey);
            json.put("type", type);
        } catch (JSONException e) {
            // A failed put is only printed; the request still goes out with the fields added
            // before it.
            e.printStackTrace();
        }
        // For example deviceid d1, devicekey k1 and type 0 produce a body with token, deviceid,
        // devicekey and type, posted to the cancel path.
        postLecam(apiHost.getServiceHost(), "/lecam/service/share/cancel", json.toString(), callback);
    }

    @Override
    public <T extends EsdRequestResult> void deleteShare(String deviceId, String shareId, int type, ResultCallback<T> callback) {
        JSONObject json = new JSONObject();
        try {
            json.put("token", requestParams.get("token"));
            json.put("deviceid", deviceId);
            json.put("shareid", shareId);
            json.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Same body shape as cancelShare with shareid in place of devicekey, sent to the delete
        // path.
        postLecam(apiHost.getServiceHost(), "/lecam/service/share/delete", json.toString(), callback);
    }

    @Override
    public <T extends ShareIdToTokenResult> void getTokenByShareId(String shareId, ResultCallback<T> callback) {
        JSONObject json = new JSONObject();
        try {
            json.put("token", requestParams.get("token"));
            // Only the token and the share id are sent for this lookup.
            json.put("shareid", shareId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postLecam(apiHost.getServiceHost(), "/lecam/service/share/token", json.toString(), callback);
    }
}
