/*
 * Looks up product configuration: getProductKeyInfo posts the product key, product secret and
 * device model to the service host through postLecam without a signature, and getBundleIdInfo
 * posts the client id and bundle id to the core host, signed with signV2.
 */
package com.v2.clhttpclient.api.impl.gateway;

import com.v2.clhttpclient.api.BaseApi;
import com.v2.clhttpclient.api.RequestParams;
import com.v2.clhttpclient.api.core.ApiHost;
import com.v2.clhttpclient.api.core.ResultCallback;
import com.v2.clhttpclient.api.model.GetBundleIdInfoResult;
import com.v2.clhttpclient.api.model.GetProductKeyInfoResult;
import com.v2.clhttpclient.api.service.gateway.ProductKeyService;
import com.v2.clsdk.common.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductKeyApi extends BaseApi implements ProductKeyService {

    public ProductKeyApi(ApiHost apiHost, RequestParams params) {
        this.apiHost = apiHost;
        this.requestParams = params;
    }

    @Override
    public <T extends GetProductKeyInfoResult> void getProductKeyInfo(String deviceModel, ResultCallback<T> resultCallback) {
        JSONObject json = new JSONObject();
        try {
            json.put("productkey", requestParams.get("product_key"));
            // The product secret from the request params travels in the request body itself.
            json.put("secret", requestParams.get("product_secret"));
            json.put("modelid", deviceModel);

            Logger.logInfo("Info", "getProductKeyInfo: modelid is: " + deviceModel);
        } catch (JSONException e) {
            e.printStackTrace();
        }
       postLecam(apiHost.getServiceHost(), "/lecam/service/support/getProductkeyInfo", json.toString(), resultCallback);
    }

    @Override
    public <T extends GetBundleIdInfoResult> void getBundleIdInfo(String bundleId, ResultCallback<T> callback) {
        JSONObject json = new JSONObject();
        try {
            json.put("client_id", requestParams.get("product_key"));
            json.put("bundle_id", bundleId);
            // signV2 covers only client_id and bundle_id; sig is added after signing, so it is not
            // part of the signed text.
            String sig = signV2(json.toString());
            json.put("sig", sig);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        post(apiHost.getCoreHost(), "/productKey/getBundleIdInfo", json.toString(), callback);
    }

    @Override
    public boolean isAllowed(String interfaceName, String methodName) {
        return checkAllowed(interfaceName, methodName);
    }
}
