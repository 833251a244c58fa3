package com.v2.clhttpclient.api.service.device;

import com.v2.clhttpclient.api.core.ResultCallback;
import com.v2.clhttpclient.api.model.EsdRequestResult;
import com.v2.clhttpclient.api.service.ApiService;

/**
 * Device settings kept by the cloud (which hands them on to the camera).
 */
public interface TertiaryService extends ApiService {
    <T extends EsdRequestResult> void saveSetting(String deviceId, int connectPolicy, int channelNo, String path,
                                                 Object bean, ResultCallback<T> callback);
}
