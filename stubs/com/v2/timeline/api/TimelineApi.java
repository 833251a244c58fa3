// Stand-in for the vendor timeline SDK: asks the cloud for a device's events, timeline and clips through com.v2.clhttpclient.
package com.v2.timeline.api;

import com.v2.clhttpclient.api.BaseApi;
import com.v2.clhttpclient.api.RequestParams;
import com.v2.clhttpclient.api.core.ApiHost;
import com.v2.clhttpclient.api.core.ResultCallback;
import com.v2.clhttpclient.api.model.ClipStorageResult;
import com.v2.clhttpclient.api.model.ClipSumResult;
import com.v2.clhttpclient.api.model.CloudRequestResult;
import com.v2.clhttpclient.api.model.GetRecentEventListResult;
import com.v2.clhttpclient.api.model.GetTimelineDataListResult;
import com.v2.timeline.RequestCallback;
import com.v2.timeline.TimelineCallback;
import com.v2.timeline.TimelineRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every call posts to the lecam host with the account token (or the one set by addHeader /
 * putValue, e.g. a share token).
 */
public class TimelineApi extends BaseApi implements com.v2.cloud.api.TimelineApi, com.v2.service.timeline.TimelineApi {

    public TimelineApi(ApiHost host, RequestParams params) {
        this.apiHost = host;
        this.requestParams = params;
    }

    public void addHeader(String key, String value) {
        putValue(key, value);
    }

    private JSONObject body(String deviceId) throws JSONException {
        JSONObject json = new JSONObject();
        Object token = customParams.get("token");
        json.put("token", token != null ? token : requestParams.get("token"));
        json.put("device_id", deviceId);
        return json;
    }

    /** The newest events (count, of the given event codes, comma separated) of one device. */
    public void queryRecentEvents(String deviceId, String source, int count, String eventCodes,
                                  final TimelineCallback<GetRecentEventListResult> callback) {
        JSONObject json = new JSONObject();
        try {
            json = body(deviceId);
            json.put("source", source);
            json.put("count", count);
            json.put("event_type", eventCodes);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postLecam(apiHost.getLecamHost(), "/lecam/v1/event/recent", json.toString(), new ResultCallback<GetRecentEventListResult>() {
            @Override
            public void onResult(GetRecentEventListResult result) {
                if (callback == null || callback.isCanceled()) {
                    return;
                }
                if (result == null) {
                    callback.onFailure(-1);
                } else {
                    callback.onSuccess(result);
                    callback.onProgress(1, 1);
                }
            }
        });
    }

    /**
     * The events of the request's range, newest first, at most pageSize of them, only those
     * before lastTime when it is positive. eventTypes (comma separated codes) narrows them when
     * not empty.
     */
    public void getTimelineDataList(int source, boolean onlyClips, String deviceId, String shareId, TimelineRequest request,
                                    int pageSize, long lastTime, boolean ascending, String eventTypes, String channelName,
                                    String parentId, String extra, final RequestCallback<GetTimelineDataListResult> callback) {
        final long startedAt = System.currentTimeMillis();
        JSONObject json = new JSONObject();
        try {
            json = body(deviceId);
            json.put("source", source);
            json.put("only_clip", onlyClips);
            if (shareId != null) {
                json.put("shareid", shareId);
            }
            json.put("start_time", request == null ? 0 : request.getStartTime());
            json.put("end_time", request == null ? System.currentTimeMillis() : request.getEndTime());
            json.put("limit", pageSize);
            json.put("before", lastTime);
            json.put("ascending", ascending);
            if (eventTypes != null && !eventTypes.isEmpty()) {
                json.put("event_type", eventTypes);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String text = json.toString();
        postLecam(apiHost.getLecamHost(), "/lecam/v1/timeline/list", text, new ResultCallback<GetTimelineDataListResult>() {
            @Override
            public void onResult(GetTimelineDataListResult result) {
                if (callback == null || !callback.isActive()) {
                    return;
                }
                if (result == null) {
                    callback.onError(-1);
                    return;
                }
                callback.onResult(result);
                callback.onComplete(System.currentTimeMillis() - startedAt, text.length());
            }
        });
    }

    @Override
    public <T extends ClipStorageResult> void clipStorage(String deviceId, ResultCallback<T> callback) {
        getClipStorage(deviceId, callback);
    }

    public <T extends ClipStorageResult> void getClipStorage(String deviceId, ResultCallback<T> callback) {
        JSONObject json = new JSONObject();
        try {
            json = body(deviceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postLecam(apiHost.getLecamHost(), "/lecam/v1/clip/storage", json.toString(), callback);
    }

    public <T extends ClipSumResult> void getClipSum(String deviceId, ResultCallback<T> callback) {
        JSONObject json = new JSONObject();
        try {
            json = body(deviceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postLecam(apiHost.getLecamHost(), "/lecam/v1/clip/sum", json.toString(), callback);
    }

    @Override
    public <T extends CloudRequestResult> void saveToCloud(String deviceId, String source, boolean share, long start, long end,
                                                          ResultCallback<T> callback) {
        JSONObject json = new JSONObject();
        try {
            json = body(deviceId);
            json.put("source", source);
            json.put("share", share);
            json.put("start_time", start);
            json.put("end_time", end);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postLecam(apiHost.getLecamHost(), "/lecam/v1/clip/save", json.toString(), callback);
    }
}
