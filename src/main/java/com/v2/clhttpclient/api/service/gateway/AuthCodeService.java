/*
 * Declares three gateway calls: the supported mobile countries, a captcha requested by phone, type
 * and numeric country code, and an activation email for an account; each returns void and reports
 * only through its callback.
 */
package com.v2.clhttpclient.api.service.gateway;

import com.v2.clhttpclient.api.core.ResultCallback;
import com.v2.clhttpclient.api.model.CloudRequestResult;
import com.v2.clhttpclient.api.model.GetCaptchaResult;
import com.v2.clhttpclient.api.model.SupportMobileCountryResult;
import com.v2.clhttpclient.api.service.ApiService;

public interface AuthCodeService extends ApiService {
    <T extends SupportMobileCountryResult> void getSupportMobileCountry(ResultCallback<T> callback);

    <T extends GetCaptchaResult> void getCaptcha(String phone, int type, int countryCode, ResultCallback<T> callback);

    <T extends CloudRequestResult> void sendActivateEmail(String account, ResultCallback<T> callback);
}
