/*
 * Declares the single doorbell wake-up call, answered through a ResultCallback typed to
 * BellWakeUpResult or a subtype.
 */
package com.v2.clhttpclient.api.service.device;

import com.v2.clhttpclient.api.core.ResultCallback;
import com.v2.clhttpclient.api.model.BellWakeUpResult;
import com.v2.clhttpclient.api.service.ApiService;

public interface BellWakeUpService extends ApiService {
    <T extends BellWakeUpResult> void bellWakeUp(String deviceId, ResultCallback<T> callback);
}
