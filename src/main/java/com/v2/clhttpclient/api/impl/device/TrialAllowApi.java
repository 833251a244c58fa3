/*
 * Posts app information for an account to the service host: the account token and product key sit
 * at the top level, and the bundle id and time zone are serialized into a nested JSON string under
 * content.
 */
package com.v2.clhttpclient.api.impl.device;

import com.v2.clhttpclient.api.BaseApi;
import com.v2.clhttpclient.api.RequestParams;
import com.v2.clhttpclient.api.core.ApiHost;
import com.v2.clhttpclient.api.core.ResultCallback;
import com.v2.clhttpclient.api.model.GetCheckIdResultInfo;
import com.v2.clhttpclient.api.service.device.TrialAllowService;
import com.v2.clsdk.common.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class TrialAllowApi extends BaseApi implements TrialAllowService {
    public TrialAllowApi(ApiHost apiHost, RequestParams params) {
        this.apiHost = apiHost;
        this.requestParams = params;
    }

    @Override
    public boolean isAllowed(String interfaceName, String methodName) {
        return checkAllowed(interfaceName, methodName);
    }

    @Override
    public <T extends GetCheckIdResultInfo> void checkTrialAllow(String token, String bundleId, String timeZone, final ResultCallback<T> resultCallback) {
        JSONObject json = new JSONObject();
        JSONObject requestJson = new JSONObject();
        try {
            // The token argument is sent under the key account.
            json.put("account", token);
            json.put("productKey", requestParams.get("product_key"));
            requestJson.put("bundleId", bundleId);
            requestJson.put("timeZone", timeZone);
            // content carries requestJson as a string, not as a nested object.
            json.put("content", requestJson.toString());
            // The whole request body, token included, is written to the debug log.
            Logger.logDebug("Binder", String.format("checkTrialAllow: request is %s", json.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postLecam(apiHost.getServiceHost(), "/lecam/service/device/setAppInfo", json.toString(), resultCallback);
    }
}
