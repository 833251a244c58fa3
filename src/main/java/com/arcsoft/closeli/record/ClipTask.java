/*
 * Runs one save-to-cloud request for a clip's time range on a background thread and turns the
 * asynchronous API answer into a blocking result. doInBackground starts the request, waits on a
 * latch for its callback, and marks the overlapping timeline records as saved in RecordManager
 * when the code is 0; onPostExecute then reports success and code to the caller's callback.
 */
package com.arcsoft.closeli.record;

import com.arcsoft.closeli.data.ClipRequest;
import com.privarex.devicecomponents.Device;
import com.privarex.task.AsyncImageTask;
import com.v2.clhttpclient.api.core.ResultCallback;
import com.v2.clhttpclient.api.model.CloudRequestResult;
import com.v2.cloud.api.TimelineApi;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Keeps a range of a device's cloud recording as a clip in the cloud album. The callback gets
 * the cloud's code (0 = saved, -1 = no answer).
 */
public class ClipTask extends AsyncImageTask<Void, Void, Integer> {
    private static final long TIMEOUT_SECONDS = 30;
    /** Source code of a cloud recording in clip requests. */
    private static final String SOURCE_CLOUD = "2";

    public interface Callback {
        /** saved is true when the clip is in the album. */
        void onFinished(ClipTask task, boolean saved, int code);
    }

    private final TimelineApi api;
    private final ClipRequest request;
    private final Device device;
    private final Callback callback;

    public ClipTask(TimelineApi api, ClipRequest request, Device device, Callback callback) {
        this.api = api;
        this.request = request;
        this.device = device;
        this.callback = callback;
    }

    public ClipRequest getRequest() {
        return request;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        // A one-element array lets the anonymous callback write the code; it stays -1 when the
        // answer is null or does not arrive within 30 seconds.
        final int[] code = {-1};
        final CountDownLatch done = new CountDownLatch(1);
        // The request's own device id is used when set; the device's source id is used only when
        // the request has none.
        String deviceId = request.getDeviceId() != null ? request.getDeviceId() : device.getSrcId();
        api.saveToCloud(deviceId, SOURCE_CLOUD, false, request.getStartTime(), request.getEndTime(),
                new ResultCallback<CloudRequestResult>() {
                    @Override
                    public void onResult(CloudRequestResult result) {
                        if (result != null) {
                            code[0] = result.getCode();
                        }
                        done.countDown();
                    }
                });
        try {
            done.await(TIMEOUT_SECONDS, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // An interrupt ends the wait early, with -1 still in place unless the answer has
            // already come, and the interrupt flag is set again for the task runner.
            Thread.currentThread().interrupt();
        }
        if (code[0] == 0) {
            RecordManager.getInstance().markSaved(request.getStartTime(), request.getEndTime());
        }
        return code[0];
    }

    @Override
    protected void onPostExecute(Integer code) {
        // A null code is reported as -1 and counts as not saved.
        callback.onFinished(this, code != null && code == 0, code == null ? -1 : code);
    }
}
