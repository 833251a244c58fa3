/*
 * Loads one device's AI-tab data from TimelineApi: events inside a one-day window, clip storage
 * and a clip summary. Each network callback turns its result into a handler message, and the
 * shared callback passes each message to the TimelineDataListener. setListener and setDevice must
 * come before any load, because loadStorage and loadSummary read the device without a null check
 * and loadTimeline reports to the listener. startTime and endTime are shared by the request and by
 * the range filter.
 */
package com.arcsoft.closeli.dhmain2.clipstats;

import android.os.Handler;
import android.os.Message;

import com.arcsoft.closeli.AdvertService;
import com.arcsoft.closeli.IPCamApplication;
import com.arcsoft.closeli.Logger;
import com.arcsoft.closeli.cloud.CloudAccountManager;
import com.arcsoft.closeli.fulllink.CLGPManager;
import com.arcsoft.closeli.fulllink.model.CLGPDevice;
import com.arcsoft.closeli.fulllink.model.CLGPNotificationMessage;
import com.arcsoft.closeli.utils.SafeHandler;
import com.arcsoft.closeli.utils.TimeUtils;
import com.privarex.event.EventBusProvider;
import com.privarex.devicecomponents.Device;
import com.v2.timeline.RequestCallback;
import com.v2.timeline.TimelineRequest;
import com.v2.timeline.api.TimelineApi;
import com.v2.clhttpclient.AppContext;
import com.v2.clhttpclient.api.callback.ResultCallback;
import com.v2.clhttpclient.api.model.ClipStorageResult;
import com.v2.clhttpclient.api.model.ClipSumResult;
import com.v2.clhttpclient.api.model.EventInfo;
import com.v2.clhttpclient.api.model.GetTimelineDataListResult;
import com.v2.clsdk.elk.ProtoLogManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TimelineModel {

    /**
     * Event window: startTime comes from the constructor or setStartTime, and every computeEndTime
     * call rewrites endTime.
     */
    private long startTime;
    private long endTime;
    private Device device;
    private TimelineContract.TimelineDataListener listener;
    private boolean hasMore;
    private SafeHandler handler;
    private TimelineApi timelineApi;

    public TimelineModel() {
        startTime = TimeUtils.getDayStart(System.currentTimeMillis());
        timelineApi = AdvertService.getInstance().getTimelineApi();
        // callback is a field initializer, which runs before this body even though it is declared
        // further down, so the handler gets a non-null callback.
        handler = new SafeHandler(callback);

        // With the default start this is the current time, since the end of today is later than
        // now.
        endTime = computeEndTime();
    }

    public void setListener(TimelineContract.TimelineDataListener listener) {
        this.listener = listener;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void reset() {
    }

    /**
     * A channel is addressed by its parent's source id, any other device by its own.
     */
    private String getDeviceId() {
        return device.isChannel() ? device.getParentSrcId() : device.getSrcId();
    }

    public void loadTimeline() {
        // No device, or an expired one without playback allowed, gives the listener null at once
        // on the calling thread, with no load-end message after it.
        if (device == null || (device.isExpired() && !device.isExpireAllowPlayback())) {
            listener.onEventsLoaded((List) null);
            return;
        }

        timelineApi.addHeader("token", AppContext.getInstance().getToken());
        final List<EventInfo> result = new ArrayList<>();
        // computeEndTime also stores endTime, which isInRange reads later, so the filter uses the
        // same end as this request.
        TimelineRequest request = new TimelineRequest(startTime, computeEndTime());

        sendEventStart(getDeviceId());
        // For a channel the source is its source prefix followed by the digit 2, read as a number:
        // prefix 1 gives 12. Other devices use 2.
        final int eventSource = device.isChannel()
                ? Integer.parseInt(String.format(Locale.getDefault(), "%d%d"
                , device.getSourcePrefix(), 2))
                : 2;

        timelineApi.getTimelineDataList(eventSource, false, getDeviceId(), null, request, 10000,
                -1L, false, "", null, null, null, new RequestCallback<GetTimelineDataListResult>() {
                    @Override
                    public void onResult(GetTimelineDataListResult obj) {
                        // A null reply is reported as code -1, both to the status event and to the
                        // token check.
                        sendEventStatus(obj == null ? -1 : obj.getCode());
                        CloudAccountManager.checkToken(obj == null ? -1 : obj.getCode());
                        EventBusProvider.getInstance().post(IPCamApplication.getAppContext(), "5_GET_TIMELINE_EVENT_DATA", "type", "1");
                        // Only events inside the window and of a listed type are kept, and hasMore
                        // is updated only when events came back; without events, a load-start
                        // message is sent instead.
                        if (obj != null && obj.getEvents() != null) {
                            for (EventInfo info : obj.getEvents()) {
                                if (isInRange(info)) {
                                    result.add(info);
                                }
                            }
                            hasMore = obj.isHasMore();
                        } else {
                            handler.sendEmptyMessage(MSG_LOAD_START);
                        }
                    }

                    @Override
                    public void onComplete(long elapsedTime, long fileSize) {
                        Message msg = handler.obtainMessage();
                        msg.what = MSG_LOAD_SUCCESS;
                        msg.obj = result;
                        // The events message is posted before the load-end message, so the
                        // listener gets them in that order. An empty list is still sent.
                        handler.sendMessage(msg);
                        handler.sendEmptyMessage(MSG_LOAD_END);
                    }

                    @Override
                    public void onError(int errorCode) {
                        // An error is logged and reported as no events (null), so loading ends.
                        Logger.info("MessageModel", "onDataError code = " + errorCode);
                        handler.sendEmptyMessage(MSG_LOAD_SUCCESS);
                    }

                    @Override
                    public boolean isActive() {
                        return true;
                    }
                });
    }

    /**
     * Prepares the "70020" event with a new static requestId, the click time and the device, but
     * sends nothing; sendEventStatus reports it under that requestId once the reply arrives.
     */
    public void sendEventStart(String srcId) {
        CLGPNotificationMessage msg = CLGPManager.getInstance().getEventMsg("70020", CLGPNotificationMessage.class);
        CLGPNotificationMessage.requestId = ProtoLogManager.generateRequestId();
        msg.setClackTime(System.currentTimeMillis());
        CLGPDevice clgpDeviceItem = new CLGPDevice();
        clgpDeviceItem.setDeviceId(srcId);
        TimeUtils.fillDeviceInfo(clgpDeviceItem, srcId);
        msg.setRequestID(CLGPManager.REQUEST_ID);
        msg.setDevice(clgpDeviceItem);
    }

    public void sendEventStatus(int code) {
        CLGPNotificationMessage msg = CLGPManager.getInstance().getEventMsg("70020", CLGPNotificationMessage.class);
        msg.setEndTime(System.currentTimeMillis());
        msg.setStatusCode(code);
        CLGPManager.getInstance().onEvent(IPCamApplication.getAppContext(), "70020", msg, CLGPNotificationMessage.requestId);
    }

    /**
     * Returns the end of startTime's day, capped at the current time, and stores it in endTime:
     * for today that is now, for an earlier day that day's end.
     */
    private long computeEndTime() {
        endTime = TimeUtils.getDayEnd(startTime);
        if (endTime > System.currentTimeMillis()) {
            endTime = System.currentTimeMillis();
        }
        return endTime;
    }

    /**
     * Both ends of the window are inclusive, and only event types 1, 2, 3, 4, 13, 15, 18 and 19
     * pass: an event at exactly endTime with type 13 is kept, while type 5 is dropped.
     */
    private boolean isInRange(EventInfo info) {
        return info.getStartTime() >= startTime
                && info.getStartTime() <= endTime
                && (1 == info.getEventType() || 2 == info.getEventType() || 3 == info.getEventType() || 4 == info.getEventType() || 13 == info.getEventType()
                ||18 == info.getEventType() || 15 == info.getEventType() || 19 == info.getEventType());
    }

    public void loadStorage() {
        // An expired device gets null straight away with no request; unlike loadTimeline there is
        // no playback exception, and device must not be null.
        if (device.isExpired()) {
            listener.onStorageResult((ClipStorageResult) null);
            return;
        }

        timelineApi.getClipStorage(getDeviceId(), new ResultCallback<ClipStorageResult>() {
            @Override
            public void onResult(ClipStorageResult obj) {
                Logger.info("MessageModel", "timelineClipStorage mDeviceId="
                        + getDeviceId() +
                        ", result=" + (obj == null ? null : obj.getCode()));
                if (callback != null) {
                    Message msg = handler.obtainMessage();
                    msg.what = MSG_LOAD_CLIP_STORAGE;
                    msg.obj = obj;
                    handler.sendMessage(msg);
                }
            }
        });
    }


    public void loadSummary() {
        // There is no expiry check here, so the summary is requested for any device.
        timelineApi.getClipSum(getDeviceId(), new ResultCallback<ClipSumResult>() {
            @Override
            public void onResult(ClipSumResult obj) {
                if (callback != null) {
                    Message msg = handler.obtainMessage();
                    msg.what = MSG_LOAD_SUM_RESULT;
                    msg.obj = obj;
                    handler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Message codes, each handled by one listener call in callback.
     */
    private static final int MSG_LOAD_SUCCESS = 0;
    private static final int MSG_LOAD_MORE = 1;
    private static final int MSG_LOAD_START = 2;
    private static final int MSG_LOAD_END = 3;
    private static final int MSG_LOAD_CLIP_STORAGE = 4;
    private static final int MSG_LOAD_SUM_RESULT = 5;
    /**
     * Runs on the handler's thread and turns each message code into the matching listener call;
     * obj carries the result list or result object, which may be null.
     */
    private Handler.Callback callback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD_SUCCESS:
                    listener.onEventsLoaded((List<EventInfo>) msg.obj);
                    break;
                case MSG_LOAD_MORE:
                    listener.onEventsAppended((List<EventInfo>) msg.obj);
                    break;
                case MSG_LOAD_START:
                    listener.onLoadStart();
                    break;
                case MSG_LOAD_END:
                    listener.onLoadEnd();
                    break;
                case MSG_LOAD_CLIP_STORAGE:
                    listener.onStorageResult(msg.obj == null ? null : (ClipStorageResult) msg.obj);
                    break;
                case MSG_LOAD_SUM_RESULT:
                    listener.onSumResult(msg.obj == null ? null : (ClipSumResult) msg.obj);
                    break;
            }
            return false;
        }
    };
}
