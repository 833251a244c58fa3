package com.v2.clhttpclient.api.service.device;

import com.v2.clhttpclient.api.core.ResultCallback;
import com.v2.clhttpclient.api.model.EsdRequestResult;
import com.v2.clhttpclient.api.model.ShareIdToTokenResult;
import com.v2.clhttpclient.api.service.ApiService;

/**
 * Device sharing: a receiver leaves a share, an owner deletes one, a share id is traded for the
 * token that opens the shared device.
 */
public interface SecondaryService extends ApiService {
    <T extends EsdRequestResult> void cancelShare(String deviceId, String deviceKey, int type, ResultCallback<T> callback);

    <T extends EsdRequestResult> void deleteShare(String deviceId, String shareId, int type, ResultCallback<T> callback);

    <T extends ShareIdToTokenResult> void getTokenByShareId(String shareId, ResultCallback<T> callback);
}
