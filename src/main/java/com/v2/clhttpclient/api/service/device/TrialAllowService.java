/*
 * Declares checkTrialAllow, which takes a token, bundle id and time zone and answers through a
 * callback bound to GetCheckIdResultInfo.
 */
package com.v2.clhttpclient.api.service.device;

import com.v2.clhttpclient.api.core.ResultCallback;
import com.v2.clhttpclient.api.model.GetCheckIdResultInfo;
import com.v2.clhttpclient.api.service.ApiService;

public interface TrialAllowService extends ApiService {
    <T extends GetCheckIdResultInfo> void checkTrialAllow(String token, String bundleId, String timeZone, ResultCallback<T> callback);
}
