/*
 * Queries the auto-update host about devices: checkCompatibility asks whether the given cameras
 * work with a client app version, and checkFirmware asks for their firmware updates. Both put
 * their fields in an inner object and send it as the string value of jsonObject in an otherwise
 * empty envelope with no signature, and both turn the id array into a JSON array through
 * buildCameraIdArray.
 */
package com.v2.clhttpclient.api.impl.gateway;

import android.text.TextUtils;

import com.v2.clhttpclient.api.BaseApi;
import com.v2.clhttpclient.api.RequestParams;
import com.v2.clhttpclient.api.core.ApiHost;
import com.v2.clhttpclient.api.core.ResultCallback;
import com.v2.clhttpclient.api.model.DeviceUpdateListResult;
import com.v2.clhttpclient.api.model.EsdCheckCompatibilityRet;
import com.v2.clhttpclient.api.service.gateway.CompatibilityService;
import com.v2.clsdk.common.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EsdCompatibilityApi extends BaseApi implements CompatibilityService {

    public EsdCompatibilityApi(ApiHost apiHost, RequestParams params) {
        this.apiHost = apiHost;
        this.requestParams = params;
    }

    @Override
    public <T extends EsdCheckCompatibilityRet> void checkCompatibility(String os, String clientAppVersion, String[] cameraId, boolean includeDisabled, String signFrom, String bundleId, ResultCallback<T> callback) {
        JSONObject json = new JSONObject();
        try {
            JSONObject reqJson = new JSONObject();

            reqJson.put("productKey", requestParams.get("product_key"));
            reqJson.put("os", os);
            reqJson.put("clientAppVersion", clientAppVersion);
            // A null key makes buildCameraIdArray emit the ids as plain strings, so {"c1","c2"}
            // becomes ["c1","c2"].
            reqJson.put("cameraId", buildCameraIdArray(null, cameraId));
            // includeDisabled is sent as the text "true" or "false", not as a JSON boolean.
            reqJson.put("includeDisabled", String.valueOf(includeDisabled));
            reqJson.put("signFrom", signFrom);
            reqJson.put("bundleId", bundleId);

            // reqJson is embedded as a string, so fields added to reqJson after this line would
            // not be sent.
            json.put("jsonObject", reqJson.toString());
        } catch (JSONException e) {
            // A JSON error is logged and the envelope is still posted, possibly without
            // jsonObject.
            e.printStackTrace();
            Logger.logError("Update", "checkCompatibility error", e);
        }
        post(apiHost.getAutoUpdateHost(), "/auto-update/checkCompatibility", json.toString(), callback);
    }

    /**
     * Same host and envelope as checkCompatibility; the account token tells the service whose
     * devices these are.
     */
    @Override
    public <T extends DeviceUpdateListResult> void checkFirmware(String[] cameraIds, ResultCallback<T> callback) {
        JSONObject json = new JSONObject();
        try {
            JSONObject reqJson = new JSONObject();
            reqJson.put("productKey", requestParams.get("product_key"));
            reqJson.put("token", requestParams.get("token"));
            reqJson.put("cameraId", buildCameraIdArray(null, cameraIds));
            json.put("jsonObject", reqJson.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.logError("Update", "checkFirmware error", e);
        }
        post(apiHost.getAutoUpdateHost(), "/auto-update/checkFirmware", json.toString(), callback);
    }

    // With an empty key the ids are added as plain strings, otherwise each one is wrapped in an object under that key.
    private JSONArray buildCameraIdArray(String key, String[] cameraId) {
        JSONArray array = new JSONArray();
        // A null id array yields an empty JSON array, not a missing field.
        if (cameraId != null) {
            for (int i = 0; i< cameraId.length; i++) {
                if (TextUtils.isEmpty(key)) {
                    array.put(cameraId[i]);
                    continue;
                }
                // With key "id", {"c1"} becomes [{"id":"c1"}]; a failed put still adds the empty
                // object, keeping one entry per id.
                JSONObject cameraIdObj = new JSONObject();
                try {
                    cameraIdObj.put(key, cameraId[i]);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                array.put(cameraIdObj);
            }
        }
        return array;
    }

    @Override
    public boolean isAllowed(String interfaceName, String methodName) {
        return checkAllowed(interfaceName, methodName);
    }
}
