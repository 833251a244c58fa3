// Stand-in for the vendor cloud SDK's timeline API as the live page names it; com.v2.timeline.api.TimelineApi implements it.
package com.v2.cloud.api;

import com.v2.clhttpclient.api.core.ResultCallback;
import com.v2.clhttpclient.api.model.CloudRequestResult;

public interface TimelineApi {
    /** A value sent with every timeline request, e.g. the share token in place of the account's. */
    void putValue(String key, Object value);

    /** Keeps the recording between start and end (ms) of the device's source as a cloud clip. */
    <T extends CloudRequestResult> void saveToCloud(String deviceId, String source, boolean share, long start, long end,
                                                   ResultCallback<T> callback);
}
