/*
 * Declares two device queries, the relay list for one device channel and the missed event count,
 * each returning void and reporting through a ResultCallback bound to its own result type.
 */
package com.v2.clhttpclient.api.service.device;

import com.v2.clhttpclient.api.core.ResultCallback;
import com.v2.clhttpclient.api.model.GetMissedEventCountResult;
import com.v2.clhttpclient.api.model.GetRelayIpInfoListResult;
import com.v2.clhttpclient.api.service.ApiService;

public interface RelayEventService extends ApiService {
    <T extends GetRelayIpInfoListResult> void getRelayIpList(String lecamUserId, String deviceId, String name, int channel, ResultCallback<T> callback);

    <T extends GetMissedEventCountResult> void getMissedEventCount(String deviceId, ResultCallback<T> callback);
}
