/*
 * Declares shareFile, which takes account, device id, passcode, host and share file id and reports
 * only through a callback typed to TimelineShareFileResult or a subtype.
 */
package com.v2.clhttpclient.api.service.device;

import com.v2.clhttpclient.api.core.ResultCallback;
import com.v2.clhttpclient.api.model.TimelineShareFileResult;
import com.v2.clhttpclient.api.service.ApiService;

public interface FileShareService extends ApiService {
    <T extends TimelineShareFileResult> void shareFile(String account, String deviceId, String passcode, String host,
                                                      String shareFileId, ResultCallback<T> callback);
}
