/*
 * Posts one device setting to the service host: saveSetting packs the token, device id, connect
 * policy, channel number and profile path into a JSON object, nests the serialised bean as its
 * value, and sends the text through postLecam with the caller's callback.
 */
package com.v2.clhttpclient.api.impl.device;

import com.v2.clhttpclient.api.BaseApi;
import com.v2.clhttpclient.api.RequestParams;
import com.v2.clhttpclient.api.core.ApiHost;
import com.v2.clhttpclient.api.core.ResultCallback;
import com.v2.clhttpclient.api.model.EsdRequestResult;
import com.v2.clhttpclient.api.service.device.TertiaryService;
import com.v2.clhttpclient.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Device setting calls on the service host.
 */
public class TertiaryApi extends BaseApi implements TertiaryService {
    public TertiaryApi(ApiHost apiHost, RequestParams params) {
        this.apiHost = apiHost;
        this.requestParams = params;
    }

    @Override
    public boolean isAllowed(String interfaceName, String methodName) {
        return checkAllowed(interfaceName, methodName);
    }

    /**
     * Sends the bean (any Gson-serialisable object, or null) as the value of the profile path.
     */
    @Override
    public <T extends EsdRequestResult> void saveSetting(String deviceId, int connectPolicy, int channelNo, String path,
                                                        Object bean, ResultCallback<T> callback) {
        JSONObject json = new JSONObject();
        try {
            json.put("token", requestParams.get("token"));
            json.put("deviceid", deviceId);
            json.put("policy", connectPolicy);
            json.put("channelno", channelNo);
            json.put("path", path);
            // With a null bean the value key is left out entirely rather than sent as null.
            if (bean != null) {
                // Parsing the serialised text back with JSONTokener.nextValue nests the bean as
                // real JSON, so a bean serialising to {"on":1} is sent as "value":{"on":1} and not
                // as an escaped string.
                json.put("value", new JSONTokener(JsonUtils.toJson(bean)).nextValue());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached even after a JSONException, posting whatever fields were set before it.
        postLecam(apiHost.getServiceHost(), "/lecam/service/device/setting/save", json.toString(), callback);
    }
}
