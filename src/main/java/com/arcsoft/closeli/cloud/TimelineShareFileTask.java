/*
 * Asks the timeline API for a device's clip storage result and hands it, together with the task
 * itself, to a callback. The API object is taken from AdvertService when the task is created, and
 * each execute starts one request.
 */
package com.arcsoft.closeli.cloud;

import com.arcsoft.closeli.AdvertService;
import com.arcsoft.closeli.Logger;
import com.v2.clhttpclient.api.callback.ResultCallback;
import com.v2.clhttpclient.api.model.ClipStorageResult;
import com.v2.service.timeline.TimelineApi;

public class TimelineShareFileTask {
    private TimelineShareCallback callback;
    private String deviceId;
    /**
     * Fetched at construction, so every execute on this task uses the same API object.
     */
    private TimelineApi timelineApi = AdvertService.getInstance().getTimelineApi();

    public TimelineShareFileTask(String deviceId, TimelineShareCallback callback) {
        this.deviceId = deviceId;
        this.callback = callback;
    }

    public void execute() {
        this.timelineApi.clipStorage(this.deviceId, new ResultCallback<ClipStorageResult>() {
            @Override
            public void onResult(ClipStorageResult result) {
                // A null result is neither logged nor passed on, and a null callback likewise
                // means nothing is logged.
                if ((TimelineShareFileTask.this.callback != null) && (result != null)) {
                    Logger.info("TimelineShareFileTask", "timelineClipStorage mDeviceId=" + TimelineShareFileTask.this.deviceId + ", result=" + result.getCode());
                    TimelineShareFileTask.this.callback.onResult(TimelineShareFileTask.this, result);
                }
            }
        });
    }

    public static abstract interface TimelineShareCallback {
        public abstract void onResult(TimelineShareFileTask task, ClipStorageResult result);
    }
}
