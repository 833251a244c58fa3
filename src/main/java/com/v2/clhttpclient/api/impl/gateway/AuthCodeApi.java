/*
 * Sends account verification requests to the core host: a check code to a phone number, an
 * activation mail to an email address, and a plain lookup of supported mobile countries. The first
 * two build a JSON body with the client id and locale, sign its text and append the signature as
 * sig before posting.
 */
package com.v2.clhttpclient.api.impl.gateway;

import com.v2.clhttpclient.api.BaseApi;
import com.v2.clhttpclient.api.RequestParams;
import com.v2.clhttpclient.api.core.ApiHost;
import com.v2.clhttpclient.api.core.ResultCallback;
import com.v2.clhttpclient.api.model.CloudRequestResult;
import com.v2.clhttpclient.api.model.GetCaptchaResult;
import com.v2.clhttpclient.api.model.SupportMobileCountryResult;
import com.v2.clhttpclient.api.service.gateway.AuthCodeService;
import com.v2.clsdk.common.Logger;
import com.v2.clsdk.common.util.SdkProvider;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthCodeApi extends BaseApi implements AuthCodeService {

    private final String supportMobileCountryPath;
    private final String checkCodeSendPath;
    private final String checkCodeVerifyPath;
    private final String activateMailPath;

    public AuthCodeApi(ApiHost apiHost, RequestParams params) {
        this.supportMobileCountryPath = "/support/mobile/country";
        this.checkCodeSendPath = "/core/v1/checkcode/send";
        this.checkCodeVerifyPath = "/core/v1/checkcode/verify";
        this.activateMailPath = "/core/v1/user/activate_mail";
        this.apiHost = apiHost;
        this.requestParams = params;
    }

    @Override
    public <T extends GetCaptchaResult> void getCaptcha(String phone, int type, int countryCode, ResultCallback<T> resultCallback) {
        JSONObject json = new JSONObject();
        try {
            json.put("client_id", requestParams.get("product_key"));
            json.put("mobile", phone);
            json.put("type", type);
            // The locale goes under the key local here, while sendActivateEmail uses locale.
            json.put("local", SdkProvider.getLocale());
            // A countryCode of -1 leaves the field out; any other value, including 0, is sent.
            if (countryCode != -1) {
                json.put("countryCode", countryCode);
            }
            // sign runs over the body without sig, so every field must be added before this call
            // to be covered by the signature.
            String sig = sign(json.toString());
            json.put("sig", sig);
        } catch (JSONException e) {
            // A failed put is logged and whatever body was built by then is still posted.
            e.printStackTrace();
            Logger.logError("GateWay", "getAuthCode error", e);
        }

        post(apiHost.getCoreHost(), checkCodeSendPath, json.toString(), resultCallback);
    }

    @Override
    public <T extends CloudRequestResult> void sendActivateEmail(String account, ResultCallback<T> resultCallback) {
        JSONObject json = new JSONObject();
        try {
            json.put("client_id", requestParams.get("product_key"));
            json.put("email", account);
            json.put("locale", SdkProvider.getLocale());
            String sig = sign(json.toString());
            json.put("sig", sig);
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.logError("GateWay", "sendActivateEmail error", e);
        }

        post(apiHost.getCoreHost(), activateMailPath, json.toString(), resultCallback);
    }

    @Override
    public <T extends SupportMobileCountryResult> void getSupportMobileCountry(ResultCallback<T> resultCallback) {
        // No body is built or signed; null is passed as the request body.
        post(apiHost.getCoreHost(), supportMobileCountryPath, null, resultCallback);
    }

    @Override
    public boolean isAllowed(String interfaceName, String methodName) {
         return checkAllowed(interfaceName, methodName);
    }
}
