/*
 * Registers a device for push notifications and calls the subscribeAll endpoint on the UPNS host.
 * Both calls start from getCommonParams, which copies product key, unified id, flow info and token
 * from requestParams and lets a non-empty "token" in extraParams replace that token. Each call
 * then adds its own fields, signs the object as built so far under "sig", and posts the serialized
 * JSON.
 */
package com.v2.clhttpclient.api.impl.upns;

import android.text.TextUtils;

import com.v2.clhttpclient.api.BaseApi;
import com.v2.clhttpclient.api.RequestParams;
import com.v2.clhttpclient.api.core.ApiHost;
import com.v2.clhttpclient.api.core.ResultCallback;
import com.v2.clhttpclient.api.contract.upns.UpnsApi;
import com.v2.clhttpclient.api.model.UpnsRegisterResult;
import com.v2.clhttpclient.api.model.UpnsRequestResult;
import com.v2.clsdk.common.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * upns
 */
public class UpnsRequestApi extends BaseApi implements UpnsApi {
    /**
     * Log tag for this class's Logger calls.
     */
    private String tag = "UpnsRequestAPI";

    private String registerPath = "/service/device/register";
    private String subscribeAllPath = "/service/device/subscribeAll";
    private String subscribePath = "/service/device/subscribe";
    private String subscriptionListPath = "/service/subscription/list";
    private String switchAlarmPath = "/service/device/switchAlarm";
    private String messageCountPath = "/service/message/count";
    private String mailAddPath = "/service/mail/add";
    private String mailDeletePath = "/service/mail/delete";

    private UpnsRequestApi(ApiHost host, RequestParams requestParams) {
        this.apiHost = host;
        this.requestParams = requestParams;
    }

    public static UpnsApi create(ApiHost host, RequestParams params) {
        return new UpnsRequestApi(host, params);
    }

    @Override
    public <T extends UpnsRegisterResult> void register(String deviceToken, final int osType, String osVersion,
                                                        String deviceUnique, String bundleId, boolean useBundle, String deviceName, final int subscribeType,
                                                        String remark, String language, String timezone, String appVersion, String deviceType,
                                                        String magicCode, ResultCallback<T> callback) {
        JSONObject registerMap = getCommonParams(requestParams);
        try {
            registerMap.put("device_token", deviceToken);
            // device_type is always sent as 2 whatever the arguments are; the deviceType argument
            // goes under "device_model" instead.
            registerMap.put("device_type", 2);
            registerMap.put("os_type", osType);
            registerMap.put("os_version", osVersion);
            registerMap.put("device_unique", deviceUnique);
            registerMap.put("bundle_id", bundleId);
            registerMap.put("use_bundle", useBundle);//true或者false
            registerMap.put("device_name", deviceName);
            registerMap.put("subscribe_type", subscribeType);
            registerMap.put("remark", remark);
            registerMap.put("locale", language);
            // zone_type is the constant "zone_id", paired with the timezone argument sent under
            // that key.
            registerMap.put("zone_id", timezone);
            registerMap.put("zone_type", "zone_id");
            registerMap.put("app_version", appVersion);
            registerMap.put("device_model", deviceType);
            // magicCode is sent under "other".
            registerMap.put("other", magicCode);
            // sig is computed last, over every common and register field, so a field added after
            // this line would be left unsigned.
            registerMap.put("sig", sign(registerMap.toString()));
            Logger.info(tag, "registerNotice params prepared");
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.error(tag, "registerNotice error", e);
        }
        post(apiHost.getUpnsHost(), registerPath, registerMap.toString(), callback);
    }

    @Override
    public <T extends UpnsRequestResult> void subscribeAll(String deviceId, int subscribeType, String bundleId, boolean isUseBid, ResultCallback<T> callback) {
        // Uses the same common fields as register. deviceId travels as "device_unique", the key
        // register uses for deviceUnique, and isUseBid travels as "use_bundle".
        JSONObject subscribeAllMap = getCommonParams(requestParams);
        try {
            subscribeAllMap.put("device_unique", deviceId);
            subscribeAllMap.put("subscribe_type", subscribeType);
            subscribeAllMap.put("bundle_id", bundleId);
            subscribeAllMap.put("use_bundle", isUseBid);
            subscribeAllMap.put("sig", sign(subscribeAllMap.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.error(tag, "subscribeAll error", e);
        }
        post(apiHost.getUpnsHost(), subscribeAllPath, subscribeAllMap.toString(), callback);
    }

    public JSONObject getCommonParams(RequestParams params) {
        JSONObject commParamsMap = new JSONObject();
        // With null params the result is empty, so only the call-specific fields and their
        // signature are sent.
        if (params == null) {
            return commParamsMap;
        }
        try {
            commParamsMap.put("product_key", params.get("product_key"));
            commParamsMap.put("unified_id", params.get("unified_id"));
            commParamsMap.put("flow_info", params.get("flow_info"));
            commParamsMap.put("token", params.get("token"));
            //为客户自定义token
            if (extraParams != null) {
                // The cast requires extraParams' "token" to be a String or absent. Example:
                // requestParams token "a" with extra token "b" sends "b"; an empty extra token
                // keeps "a".
                String extraToken = (String) extraParams.get("token");
                if (!TextUtils.isEmpty(extraToken)) {
                    commParamsMap.put("token", extraToken);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.error(tag, "getCommonParams error", e);
        }
        return commParamsMap;
    }

    @Override
    public boolean verify(String path, String requestBody) {
        return isValid(path, requestBody);
    }
}
