/*
 * Posts a trial-eligibility check for a list of device ids as a JSON body to the lecam host. It
 * uses a token-only common object, whose token a non-empty custom token can override.
 */
package com.v2.clhttpclient.api.impl.purchase;

import android.text.TextUtils;

import com.v2.clhttpclient.api.BaseApi;
import com.v2.clhttpclient.api.RequestParams;
import com.v2.clhttpclient.api.core.ApiHost;
import com.v2.clhttpclient.api.core.ResultCallback;
import com.v2.clhttpclient.api.contract.purchase.TrialApiContract;
import com.v2.clhttpclient.api.model.CheckTrialAllowResult;
import com.v2.clsdk.common.Logger;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrialApi extends BaseApi implements TrialApiContract {

    public static TrialApiContract create(ApiHost host, RequestParams params) {
        return new TrialApi(host, params);
    }

    private TrialApi(ApiHost host, RequestParams params) {
        this.apiHost = host;
        this.requestParams = params;
    }

    @Override
    public <T extends CheckTrialAllowResult> void checkTrialAllow(String[] idList, ResultCallback<T> callback) {
        JSONObject params = getCommonParams(requestParams);
        // idList must not be null, because Arrays.asList throws on a null array; an empty array
        // sends an empty deviceIds list. No signature is added to this request.
        JSONArray jsonArray = new JSONArray(Arrays.asList(idList));
        try {
            params.put("deviceIds", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postJson(apiHost.getLecamHost(), "/lecam/component/purchase/trial/allow", params.toString(), callback);
    }

    public JSONObject getCommonParams(RequestParams params) {
        JSONObject commParamsMap = new JSONObject();
        if (params == null) {
            return commParamsMap;
        }
        try {
            commParamsMap.put("token", params.get("token"));
            //为客户自定义token
            if (customParams != null) {
                // The cast requires the custom token to be a String or absent; a
                // ClassCastException is not caught by the JSONException handler. Example: params
                // token "a" with custom token "b" sends "b"; a custom token of "" keeps "a".
                String extraToken = (String) customParams.get("token");
                if (!TextUtils.isEmpty(extraToken)) {
                    commParamsMap.put("token", extraToken);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.error("Purchase", "getCommonParams error", e);
        }
        return commParamsMap;
    }

    @Override
    public boolean verify(String path, String requestBody) {
        return isValid(path, requestBody);
    }
}
