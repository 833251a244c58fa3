/*
 * Builds JSON bodies for two advert endpoints and sends each with the inherited post to ApiHost's
 * advert host. The start-page request carries token and product key with no signature. The common
 * request starts from getCommonParams, adds two fields and signs the object as built so far.
 * verify hands straight to the inherited isValid.
 */
package com.v2.clhttpclient.api.impl.advert;

import com.sdk.model.base.BaseResult;
import com.v2.clhttpclient.api.BaseApi;
import com.v2.clhttpclient.api.RequestParams;
import com.v2.clhttpclient.api.core.ApiHost;
import com.v2.clhttpclient.api.core.ResultCallback;
import com.v2.clhttpclient.api.contract.advert.AdvertApiContract;
import com.v2.clhttpclient.api.model.GetBootStrapAdvertResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告服务
 */
public class AdvertApi extends BaseApi implements AdvertApiContract {
    private final String bootStrapPath = "/ms/v1/ads/page/start";
    private final String adCommonV1Path = "/app/v1/ads/adv/common";
    private final String adCommonV2Path = "/app/v2/ads/adv/common";

    public AdvertApi(ApiHost host, RequestParams params) {
        this.apiHost = host;
        this.requestParams = params;
    }

    @Override
    public <T extends GetBootStrapAdvertResult> void getBootStrapAdvert(String appType, String pkg, JSONObject platform
            , ResultCallback<T> callback) {
        // appType is sent under "useremail", and the platform object is nested whole under
        // "extra". If a put throws, the remaining keys are skipped but the partial body is still
        // posted.
        JSONObject paramsMap = new JSONObject();
        try {
            paramsMap.put("token", requestParams.get("token"));
            paramsMap.put("useremail", appType);
            paramsMap.put("bundle_id", pkg);
            paramsMap.put("extra", platform);
            paramsMap.put("productKey", requestParams.get("product_key"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post(apiHost.getAdvertHost(), bootStrapPath, paramsMap.toString(), callback);
    }

    @Override
    public <T extends BaseResult> void getAdvertCommon(String modelList, String bidList, ResultCallback<T> callback) {
        JSONObject paramsMap = getCommonParams(requestParams);
        try {
            paramsMap.put("device_id", modelList);
            paramsMap.put("function", bidList);
            // The signature is taken over the object serialized at this point, so it covers the
            // common fields plus device_id and function; a key added after this line would fall
            // outside it.
            paramsMap.put("sig", sign(paramsMap.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post(apiHost.getAdvertHost(), adCommonV1Path, paramsMap.toString(), callback);
    }

    public JSONObject getCommonParams(RequestParams params) {
        JSONObject commParamsMap = new JSONObject();
        if (params == null) {
            return commParamsMap;
        }
        try {
            commParamsMap.put("client_id", params.get("product_key"));
            // Epoch milliseconds as a decimal string. A null params argument skips all of this and
            // yields an empty object, which getAdvertCommon still signs.
            commParamsMap.put("timestamp", String.valueOf(System.currentTimeMillis()));
            commParamsMap.put("token", params.get("token"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return commParamsMap;
    }

    @Override
    public boolean verify(String path, String requestBody) {
        return isValid(path, requestBody);
    }
}
