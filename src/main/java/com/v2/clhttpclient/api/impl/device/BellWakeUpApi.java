/*
 * Sends a doorbell wake-up request: the device id, product key and a wake-up flag go into an inner
 * JSON object, which is embedded as a string in a signed outer envelope and posted to the service
 * host.
 */
package com.v2.clhttpclient.api.impl.device;

import com.google.gson.JsonObject;
import com.v2.clhttpclient.api.BaseApi;
import com.v2.clhttpclient.api.RequestParams;
import com.v2.clhttpclient.api.core.ApiHost;
import com.v2.clhttpclient.api.core.ResultCallback;
import com.v2.clhttpclient.api.model.BellWakeUpResult;
import com.v2.clhttpclient.api.service.device.BellWakeUpService;

public class BellWakeUpApi extends BaseApi implements BellWakeUpService {
    public BellWakeUpApi(ApiHost apiHost, RequestParams params) {
        this.apiHost = apiHost;
        this.requestParams = params;
    }

    @Override
    public boolean isAllowed(String interfaceName, String methodName) {
        return checkAllowed(interfaceName, methodName);
    }

    @Override
    public <T extends BellWakeUpResult> void bellWakeUp(String token, final ResultCallback<T> callback) {
        JsonObject object = new JsonObject();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("deviceid", token);
        // String.valueOf turns a missing product_key into the text "null" rather than leaving the
        // field out.
        jsonObject.addProperty("productkey", String.valueOf(requestParams.get("product_key")));
        jsonObject.addProperty("wakeup","1");

        object.addProperty("accessKey", String.valueOf(requestParams.get("product_key")));
        object.addProperty("jsonObject", jsonObject.toString());
        // The signature is computed over the envelope holding only accessKey and jsonObject, so it
        // must be taken before the signature field is added; adding it first would change the
        // signed text.
        object.addProperty("signature", signature(object.toString()));
        post(apiHost.getServiceHost(), "/lookup/sigV2/bellWakeUp", object.toString(), callback);
    }
}
