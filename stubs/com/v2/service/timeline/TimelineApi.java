// Stand-in for the vendor service SDK's timeline API as the share task names it; com.v2.timeline.api.TimelineApi implements it.
package com.v2.service.timeline;

import com.v2.clhttpclient.api.core.ResultCallback;
import com.v2.clhttpclient.api.model.ClipStorageResult;

public interface TimelineApi {
    <T extends ClipStorageResult> void clipStorage(String deviceId, ResultCallback<T> callback);
}
