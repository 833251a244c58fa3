/*
 * Builds the signed request for sharing a file: shareFile starts from the client id and token
 * produced by getCommonParams, adds the optional fields that are present, signs the result and
 * posts it to the host the caller passes in.
 */
package com.v2.clhttpclient.api.impl.device;

import android.text.TextUtils;

import com.v2.clhttpclient.api.BaseApi;
import com.v2.clhttpclient.api.RequestParams;
import com.v2.clhttpclient.api.core.ApiHost;
import com.v2.clhttpclient.api.core.ResultCallback;
import com.v2.clhttpclient.api.model.TimelineShareFileResult;
import com.v2.clhttpclient.api.service.device.FileShareService;
import com.v2.clsdk.common.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class FileShareApi extends BaseApi implements FileShareService {
    private final String shareFilePath;
    private final String highlightsGeneratePath;
    private final String imageRenamePath;
    private final String imageDeletePath;

    public FileShareApi(ApiHost apiHost, RequestParams params) {
        this.shareFilePath = "/lecam/v1/share/file";
        this.highlightsGeneratePath = "/core/v2/highlights/generate";
        this.imageRenamePath = "/core/v1/image/rename";
        this.imageDeletePath = "/core/v1/image/delete";
        this.apiHost = apiHost;
        this.requestParams = params;
    }

    @Override
    public boolean isAllowed(String interfaceName, String methodName) {
        return checkAllowed(interfaceName, methodName);
    }

    @Override
    public <T extends TimelineShareFileResult> void shareFile(String account, String deviceId, String passcode, String host, String shareFileId, final ResultCallback<T> resultCallback) {
        JSONObject json = getCommonParams(requestParams);
        try {
            // The deviceId argument is what goes out as file_id.
            json.put("file_id", deviceId);
            // Empty or null passcode, account and validation values are left out of the body
            // rather than sent as empty strings.
            if (!TextUtils.isEmpty(passcode)) {
                json.put("passcode", passcode);
            }
            if (!TextUtils.isEmpty(account)) {
                json.put("email", account);
            }
            if (!TextUtils.isEmpty(shareFileId)) {
                json.put("validation", shareFileId);
            }

            // The signature covers every field added so far, so any new field must be put before
            // this line to be signed.
            String sig = sign(json.toString());
            json.put("sig", sig);
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.logError("Data", "shareFile error", e);
        }
        post(host, shareFilePath, json.toString(), resultCallback);
    }

    // A non-empty token from the token source takes precedence over the one in the request params.
    public JSONObject getCommonParams(RequestParams params) {
        JSONObject json = new JSONObject();
        // With null params the method returns an empty object, so no client id or token is sent.
        if (params != null) {
            try {
                json.put("client_id", params.get("product_key"));
                json.put("token", params.get("token"));
                if (tokenSource != null) {
                    // tokenSource is inherited; its token value is cast to String, so a non-String
                    // value throws ClassCastException.
                    String token = (String) tokenSource.get("token");
                    if (!TextUtils.isEmpty(token)) {
                        json.put("token", token);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Logger.logError("Data", "getCommonParams error", e);
            }
        }
        return json;
    }
}
