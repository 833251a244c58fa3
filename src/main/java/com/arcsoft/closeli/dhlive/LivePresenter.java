/*
 * Presenter for one device's viewing page, covering live play, cloud and SD card timeline play,
 * event replay, recording, two-way audio, clips, cloud saves and firmware update status. Device
 * callbacks (it is a RecordManager.Listener), push notifications, update progress and view actions
 * mostly become messages on one SafeHandler, so view calls and timers run on that handler's thread
 * in the order they were posted. The fields isLive, isShown, playEvent, currentRecord and
 * startPlayTime are shared by every path; a refresh goes to resumePlayLive when isLive is true and
 * to resumePlayTimeline otherwise. The expected order is: construct, startTimeline, then
 * onResume/onPause pairs, then onDestroy, which releases the session and then everything
 * registered.
 */
package com.arcsoft.closeli.dhlive;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.arcsoft.closeli.AdvertService;
import com.arcsoft.closeli.AppConfig;
import com.arcsoft.closeli.AppConfig2;
import com.arcsoft.closeli.IPCamApplication;
import com.arcsoft.closeli.Logger;
import com.arcsoft.closeli.capture.CaptureManager;
import com.arcsoft.closeli.capture.CaptureUploader;
import com.arcsoft.closeli.control.DeviceControl;
import com.arcsoft.closeli.data.ClipRequest;
import com.arcsoft.closeli.data.VideoRecord;
import com.arcsoft.closeli.data.EventItem;
import com.arcsoft.closeli.event.EventLoader;
import com.arcsoft.closeli.fulllink.CLGPManager;
import com.arcsoft.closeli.fulllink.model.CLGPCaptureFrameMessage;
import com.arcsoft.closeli.fulllink.model.CLGPDevice;
import com.arcsoft.closeli.fulllink.model.CLGPRecordMessage;
import com.arcsoft.closeli.fulllink.model.CLGPSetMuteMessage;
import com.arcsoft.closeli.fulllink.model.CLGPTimelineMessage;
import com.arcsoft.closeli.fulllink.model.CLGPTurnOnOffMessage;
import com.arcsoft.closeli.iot.model.IOTOperateWrapper;
import com.arcsoft.closeli.network.ForegroundRestorer;
import com.arcsoft.closeli.purchase.SettingSaver;
import com.arcsoft.closeli.record.ClipTask;
import com.arcsoft.closeli.record.RecordManager;
import com.arcsoft.closeli.stats.StatUtils;
import com.arcsoft.closeli.stats.StepTracker;
import com.arcsoft.closeli.update.UpdateChecker;
import com.arcsoft.closeli.update.UpdateManager;
import com.arcsoft.closeli.utils.WebActivityIntents;
import com.v2.clhttpclient.utils.JsonUtils;
import com.arcsoft.closeli.utils.SafeHandler;
import com.arcsoft.closeli.utils.TimeUtils;
import com.privarex.devicecomponents.Device;
import com.privarex.devicecomponents.DeviceManager;
import com.privarex.devicecomponents.upgrade.ProgressListener;
import com.privarex.devicecomponents.upgrade.UpdateStatus;
import com.privarex.task.AsyncImageTask;
import com.pixplus.aws.R;
import com.link.core.ConnectionManager;
import com.h.a.session.NotificationHub;
import com.h.a.session.TcpSession;
import com.push.client.message.CameraMessage;
import com.push.client.message.SleepMessage;
import com.h.a.p2p.SessionRouter;
import com.v2.clhttpclient.AppContext;
import com.v2.clhttpclient.api.callback.ResultCallback;
import com.v2.clhttpclient.api.model.BellWakeUpResult;
import com.v2.clhttpclient.api.model.CloudRequestResult;
import com.v2.clhttpclient.api.model.DeviceUpdateInfo;
import com.v2.clhttpclient.api.model.EsdRequestResult;
import com.v2.clhttpclient.api.model.GetMissedEventCountResult;
import com.v2.clsdk.model.BatteryStatus;
import com.v2.clsdk.model.EventInfo;
import com.v2.clsdk.model.TimelineEventInfo;
import com.v2.clsdk.model.TimelineSectionInfo;
import com.v2.clsdk.player.VideoPlayer;
import com.v2.clsdk.record.RecordController;
import com.v2.cloud.api.TimelineApi;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LivePresenter implements RecordManager.Listener, LiveContract.Presenter {
    /**
     * True until the first successful live play of a doorbell in SD card mode. That play opens the
     * timeline session once, because the constructor skips opening it for that kind of device.
     */
    private boolean firstPlaySuccess = true;
    private LiveContract.Model device;
    private LiveContract.View view;
    private LiveContract.Settings settings;
    private Handler.Callback messageCallback;
    private Handler handler;
    private TimelineApi cloudApi;
    /**
     * The next record with a different id after the current run, as stored by findRecordEnd;
     * onPlayTimelineNearEnd switches to it.
     */
    private VideoRecord nextRecord;
    /**
     * Added to elapsedSeconds on every one-second tick, so the counter grows in steps of 1000:
     * after three ticks the view receives 3000.
     */
    private final int refreshStep = 1000;
    /**
     * Delay before MSG_CHECK_TIME stops playback after a successful start: the configured timeout
     * in seconds times 1000, so 60 gives 60000. It is static and every constructor overwrites it,
     * so the last presenter built sets the delay for all of them.
     */
    private static long refreshOverTime = (AppConfig2.getInstance().getLivePlayTimeout() > 0 ?
            AppConfig2.getInstance().getLivePlayTimeout() : AppConfig.timeoutSeconds) * 1000;
    /**
     * Set to true only by onPlayVCodec, and read only in the onPlayStopped log.
     */
    boolean bSwitch = false;
    /**
     * Guards the one-time StepTracker trace; timeline events and timeline sections share it, so
     * whichever arrives first is traced.
     */
    private boolean timelineLoaded = false;
    /**
     * countLoaded and recordsLoaded gate loadEventsIfNeeded; loadEvents clears both to force a
     * reload.
     */
    private boolean countLoaded = false;
    private boolean recordsLoaded = false;
    /**
     * True for live play, false for timeline or event play. Most restart paths pick
     * MSG_REFRESH_PLAY_LIVE or MSG_START_PLAY_TIMELINE from it.
     */
    private boolean isLive = true;
    private boolean isShown = false;//显示其他页面隐藏时false
    /**
     * The record the timeline player is given; null means there is nothing to play at
     * startPlayTime, and the view shows a no-video state.
     */
    private VideoRecord currentRecord = null;
    /**
     * Timeline position in milliseconds. -1 means unset, and timeline requests then fall back to
     * 30 seconds before now.
     */
    private long startPlayTime = -1;
    /**
     * isPlayEvent is the flag passed by the caller of onPlayEvent. playEvent is true for the whole
     * event play. onPlayCompleted shows the replay view only when both are true and a record is
     * set.
     */
    private boolean isPlayEvent = false;
    private boolean playEvent = false;
    private boolean isPlaySDCard = false;
    private boolean isCapturing = false;
    private boolean isAudioTalking = false;
    private boolean isRecording = false;
    /**
     * When either pending flag is true, a back press or regained focus closes the matching panel
     * and clears the flag.
     */
    private boolean pendingPlayerRefresh = false;
    private boolean pendingRefresh = false;
    /**
     * Whether the view was already rendering when startTimeline ran. onNetworkReconnect compares
     * it with the current state.
     */
    private boolean wasRendering = false;
    /**
     * True until the first MSG_SECTION_DATA_COMPLETED. That first completion always chooses a
     * record for startPlayTime, and while it is true resumePlayTimeline waits instead of showing
     * no video.
     */
    private boolean firstLoad = true;

    /**
     * Elapsed play time counter fed to view.setRecordTime. It is reset to 0 by restartRecordTimer.
     */
    private int elapsedSeconds = 0;
    /**
     * Playback speed factor. Any value other than 1 keeps the player muted, as setTimelineScale
     * and onResume show.
     */
    private int timelineScale = 1;

    /**
     * Static and shared, used only to format timestamps in logs.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
    /**
     * The most recently started battery and wifi reader threads. release() interrupts these two
     * only.
     */
    private Thread batteryThread;//电池电量
    private Thread wifiThread;

    /**
     * The background relay reset started by onPlayError. A new one cancels the previous one.
     */
    private ReleaseTask reconnectTask;
    private AsyncImageTask<Void, Void, Void> refreshTask;
    /**
     * The live viewer count request. startLiveCount cancels any earlier one before starting
     * another.
     */
    private CountTask countTask;

    /**
     * Package-private constructor. It builds the message callback and handler first, then stores
     * its collaborators, opens the timeline session when allowed, registers listeners and picks
     * the check-time timeout for this page type.
     */
    LivePresenter(TimelineApi cloudApi, LiveContract.Model device, LiveContract.Settings settings, LiveContract.View view) {
        messageCallback = new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Every case runs on the handler's thread. The what values are the MSG_ constants
                // declared below the constructor.
                switch (msg.what) {
                    case MSG_SHOW_SPINNER:
                        view.setSpinner(true);
                        break;

                    case MSG_SHOW_PROGRESS:
                        view.setRefreshing(true);
                        break;

                    case MSG_DISMISS_SPINNER:
                        view.setSpinner(false);
                        break;

                    // Sent by onSectionDataCompleted with a long[]{start, end} of the loaded
                    // range. When live, or when a record is already chosen, it only ends the
                    // refresh indicator and the first-load state.
                    case MSG_SECTION_DATA_COMPLETED:
                        view.setRefreshing(false);
                        if (isLive || currentRecord != null) {
                            firstLoad = false;
                            break;
                        }

                        boolean inTime = false;

                        if (msg.obj != null) {
                            long[] range = (long[]) msg.obj;
                            // The range is inclusive at both ends. With start 1000, end 5000 and
                            // startPlayTime 3000, inTime is true; with startPlayTime 6000 it is
                            // false.
                            inTime = startPlayTime >= range[0] && startPlayTime <= range[1];

                            Logger.info("MSG_SECTION_DATA_COMPLETED", String.format("startPlayTime=[%s], start=[%s], end=[%s], inTime=[%s]",
                                    startPlayTime, range[0], range[1], inTime));
                        }

                        // Chooses a record again on the first load, or when none is chosen, a
                        // positive play time lies in the loaded range and RecordManager has no
                        // section covering it.
                        boolean needRefreshCurrent = firstLoad ||
                                (currentRecord == null &&
                                        startPlayTime > 0 &&
                                        inTime &&
                                        RecordManager.getInstance().findSectionAt(startPlayTime) == null);

                        // needRefreshCurrent is always true when firstLoad is, so this exits
                        // exactly when needRefreshCurrent is false.
                        if (!firstLoad && !needRefreshCurrent) {
                            break;
                        }

                        // refresh single player view
                        currentRecord = RecordManager.getInstance().findRecordAt(startPlayTime);

                        // try to apply previous complete record
                        if (currentRecord == null) {
                            // No record covers the play time, so the record before it is tried
                            // instead.
                            currentRecord = RecordManager.getInstance().findPreviousRecord(startPlayTime);

                            // drop the previous record when it starts 10 seconds or more after the start play time
                            if (currentRecord != null &&
                                    !firstLoad &&
                                    currentRecord.getStartTime() - startPlayTime >= 10000) {
                                // With startPlayTime 100000 and a previous record starting at
                                // 112000, the gap is 12000, so the record is dropped. On the first
                                // load it is kept whatever the gap.
                                currentRecord = null;
                            }
                        }

                        // An empty message has arg1 0, so resumePlayTimeline treats this as not
                        // seeking from the timeline and moves the timeline position to
                        // startPlayTime.
                        sendSingleMessage(MSG_START_PLAY_TIMELINE);
                        firstLoad = false;
                        break;

                    // Live did not render within the check time (or the camera refused another
                    // client): the player is stopped and the page offers to try again.
                    case MSG_PLAY_LIVE_CHECK:
                        // onPlaySuccess removes this message, so it only acts if no first frame
                        // arrived. It is queued 10 seconds after resumePlayLive starts live data,
                        // and 500 ms after a max-client report.
                        if (isLive && isShown && !view.isRendering()) {
                            view.stopPlayer();
                            view.showConnectionLost();
                        }
                        break;

                    case MSG_REFRESH_PLAY_LIVE:
                        resumePlayLive();
                        break;

                    // arg1 is the battery value and arg2 the percent; both the push path and
                    // readDoorbellBattery use -1 when no percent was given.
                    case MSG_UPDATE_BATTERY_VALUE: {
                        int battery = msg.arg1;
                        int percent = msg.arg2;
                        Logger.debug("LivePresenter", String.format("setDoorbellBatteryValue:(%s, %s)", battery, percent));
                        view.updateBattery(battery, percent);
                        Logger.debug("LivePresenter", String.format("MSG_UPDATE_BATTERY_VALUE, isDoorbell:%s,online:%s,status:%s,waitUpdate:%s",
                                device.isDoorbell(), device.isOnline(), battery, device.isWaitingUpdate()));
                        // The upgrade dialog needs a non-low-latency doorbell that is online and
                        // waiting for an update, with a battery value of 0 or above 1. A value of
                        // exactly 1, or a negative value, never opens it.
                        boolean needCountTime = !device.isLowLatency() && device.isDoorbell() &&
                                device.isOnline() &&
                                (battery > 1 || battery == 0)
                                && device.isWaitingUpdate();
                        if (needCountTime) view.showUpgradeDialog();
                        break;
                    }

                    case MSG_HIDE_RECORD_TIMES:
                        view.setControlsVisible(false);
                        break;

                    case MSG_SHOW_RECORD_TIMES:
                        view.setControlsVisible(true);
                        break;

                    // Queued refreshOverTime after play succeeds, via onPlaySuccess or
                    // scheduleCheckTime. Doorbells only get the refresh view; other devices also
                    // have recording, talk, the timer and the player stopped.
                    case MSG_CHECK_TIME: {//如果QT长时间没有回调播放每分钟10秒后超时检测，防止超时播放
                        if (!device.isDoorbell()) {
                            stopRecordTimer();
                            stopRecording();//如果正在录像则停止录像否则录像无法事件一直存在
                            stopAudioCapture();
                            if (isLive || device.isNewP2P()) {//tcp播放异常不释放播放器viewcontroller仍然显示
                                view.stopPlayer();
                                // For SD card play the player position is kept, so a later refresh
                                // resumes from where the stream stopped.
                                if (isPlaySDCard())
                                    startPlayTime = view.getPlayTime();
                            } else {
                                view.stopPlayer();
                            }
                            // Pending restarts are dropped, so nothing restarts the stream behind
                            // the refresh view.
                            handler.removeMessages(MSG_REFRESH_PLAY_LIVE);
                            handler.removeMessages(MSG_PLAY_LIVE_CHECK);
                            handler.removeMessages(MSG_START_PLAY_TIMELINE);
                        }
                        view.showRefreshPlayView(true);
                        Logger.debug("LivePresenter", "showRefreshPlayView");
                        break;
                    }

                    case MSG_START_PLAY_TIMELINE: {
                        // arg1 is 1 only from sendMessageWithArg callers. Empty messages carry 0.
                        boolean seekFromTimeline = msg.arg1 == 1;
                        resumePlayTimeline(seekFromTimeline);
                        break;
                    }

                    case MSG_UPDATE_REC_CAMERA_TIME: {
                        updateRecordTime();
                        break;
                    }

                    case MSG_DELAYED_STOP_PLAYER:
                        view.stopPlayer();
                        break;

                    case MSG_UPDATE_VOLUME: {
                        if (isCapturing) {
                            view.setVolume(device.getCaptureVolume());
                            // Re-queues itself every 500 ms while capturing. stopAudioCapture
                            // removes it, which ends the loop.
                            handler.sendEmptyMessageDelayed(MSG_UPDATE_VOLUME, 500L);
                        }
                        break;
                    }

                    case MSG_UPDATE_WIFI_STRENGTH: {
                        int strength = msg.arg1;
                        // The thresholds are strict: -40 gives 90, -45 and -50 give 70, -70 gives
                        // 40, and -80 or lower gives 20.
                        int level = strength > -45 ? 90 : strength > -60 ? 70 : strength > -80 ? 40 : 20;
                        view.updateSignal(level);
                        break;
                    }

                    case MSG_UPDATE_FAILED:
                        view.showUpdateStatus(device.getUpdateState().getStatus());
                        view.showUpdateFailed();
                        break;

                    case MSG_UPDATE_PROGRESS: {
                        int progress = msg.arg1;
                        view.showUpdateStatus(device.getUpdateState().getStatus());
                        view.showUpdateProgress(progress);
                        break;
                    }

                    case MSG_CHECK_UPDATE_RESULT: {
                        view.showUpdateStatus(device.getUpdateState().getStatus());
                        // The device status is refreshed only once no upgrade is running. During
                        // an upgrade only the update status is shown.
                        if (!device.isUpgrading()) {
                            view.refreshStatus();
                        }
                        break;
                    }

                    case MSG_CLIP_TASK_EXECUTE: {
                        // Posted by makeClip's task callback: arg1 is the download flag, arg2 the
                        // result code and obj the requested file path. Code 205 also ends the
                        // session through checkToken.
                        boolean result = msg.arg1 == 1;
                        int code = msg.arg2;
                        String file = (String) msg.obj;
                        view.onClipResult(result, code, file);
                        checkToken(code);
                        break;
                    }

                    default:
                        break;
                }
                // Returning false means that, as with a standard Handler.Callback, the handler's
                // own handleMessage is still called after this.
                return false;
            }
        };
        // The handler exists before the device listeners are registered below, so callbacks
        // arriving right after registration can already post to it.
        handler = new SafeHandler(messageCallback);

        this.cloudApi = cloudApi;
        this.device = device;
        this.view = view;
        this.settings = settings;
        // The timeline session is opened unless an update is in progress, or the device is a
        // doorbell in SD card mode. For that case onPlaySuccess opens it after the first live
        // play.
        if (!device.isInUpdate() && (!device.isDoorbell() || !device.isSdCardMode())) {
            device.openTimelineSession();
        }

        // From here on the device calls this presenter's RecordManager.Listener methods; release()
        // removes the listener again.
        device.addListener(this);
        device.addProgressListener(progressListener);
        long timeout;
        // The live page uses the live play timeout and other pages the device play timeout. Either
        // falls back to AppConfig.timeoutSeconds when not positive; for example, 0 with a fallback
        // of 30 gives 30000 ms.
        if (this.settings.isLivePage()) {
            timeout = (AppConfig2.getInstance().getLivePlayTimeout() > 0 ?
                    AppConfig2.getInstance().getLivePlayTimeout() : AppConfig.timeoutSeconds) * 1000;
        } else {
            timeout = (AppConfig2.getInstance().getDevicePlayTimeout() > 0 ?
                    AppConfig2.getInstance().getDevicePlayTimeout() : AppConfig.timeoutSeconds) * 1000;
        }
        refreshOverTime = timeout;
        Logger.info("LivePresenter", "REFRESH_PLAY_OVER_TIME = " + timeout);
    }

    /**
     * Message ids for the callback above. The send helpers remove any pending message with the
     * same id first, so each kind is queued at most once through them.
     */
    private static final int MSG_SHOW_SPINNER = 1;
    private static final int MSG_SHOW_PROGRESS = 2;
    private static final int MSG_DISMISS_SPINNER = 3;
    private static final int MSG_SECTION_DATA_COMPLETED = 4;
    private static final int MSG_PLAY_LIVE_CHECK = 5;
    private static final int MSG_REFRESH_PLAY_LIVE = 6;
    private static final int MSG_UPDATE_BATTERY_VALUE = 7;
    private static final int MSG_HIDE_RECORD_TIMES = 8;
    private static final int MSG_SHOW_RECORD_TIMES = 9;
    private static final int MSG_CHECK_TIME = 10;
    private static final int MSG_START_PLAY_TIMELINE = 11;
    private static final int MSG_UPDATE_REC_CAMERA_TIME = 12;
    private static final int MSG_DELAYED_STOP_PLAYER = 13;
    private static final int MSG_UPDATE_VOLUME = 14;
    private static final int MSG_UPDATE_WIFI_STRENGTH = 15;
    private static final int MSG_UPDATE_FAILED = 100;
    private static final int MSG_UPDATE_PROGRESS = 101;
    private static final int MSG_CHECK_UPDATE_RESULT = 102;
    private static final int MSG_CLIP_TASK_EXECUTE = 201;

    /**
     * Handles update check answers. Matching update info is copied to the device, and its timeline
     * session is reopened when not updating. MSG_CHECK_UPDATE_RESULT is posted on every answer,
     * including ones with null lists.
     */
    private final UpdateChecker.Listener updateListener = new UpdateChecker.Listener() {
        @Override
        public void onCheckResult(List<String> offlineDevices, List<DeviceUpdateInfo> info, boolean reqResult, boolean updateAvailable) {
            if (offlineDevices == null || info == null) {
                handler.sendEmptyMessage(MSG_CHECK_UPDATE_RESULT);
                return;
            }
            for (int i = 0; i < info.size(); i++) {
                // Ids are compared ignoring case. If several entries match, each is applied in
                // turn and the last one stays.
                if (info.get(i).getSrcId().equalsIgnoreCase(device.getSrcId())) {
                    device.setUpdateInfo(info.get(i));
                    if (!device.isInUpdate()) {
                        // Closing and then opening makes the device fetch its timeline again with
                        // the new update info.
                        device.closeTimelineSession();
                        device.openTimelineSession();
                    }
                }
            }
            handler.sendEmptyMessage(MSG_CHECK_UPDATE_RESULT);
        }
    };

    /**
     * Update progress for any device arrives here. Each handled callback ignores an empty id or
     * another device's id, then hands the result to the handler.
     */
    private final ProgressListener progressListener = new ProgressListener() {
        @Override
        public void onProgressChanged(String srcId, int percent) {
            Logger.info("TestUpdate", "onProgressChanged progress is " + percent);
            if (TextUtils.isEmpty(srcId) || !srcId.equalsIgnoreCase(device.getSrcId())) return;//非设备信息去掉
            // The percent travels in arg1 to MSG_UPDATE_PROGRESS.
            Message msg = handler.obtainMessage(MSG_UPDATE_PROGRESS, percent, 0);
            handler.sendMessage(msg);
        }

        @Override
        public void onUpdateInfo(String srcId, int percent, String pkgVer, String desc) {

        }

        @Override
        public void onStateChanged(String srcId, int percent) {

        }

        @Override
        public void onDownloadTimeout(String srcId) {
            Logger.info("TestUpdate", "downloading timeout");
            if (TextUtils.isEmpty(srcId) || !srcId.equalsIgnoreCase(device.getSrcId())) return;//非设备信息去掉
            // sendSingleMessage replaces a pending failure, so repeated timeouts show the failure
            // once per handler pass.
            sendSingleMessage(MSG_UPDATE_FAILED);
        }

        @Override
        public void onInstallTimeout(String srcId) {
            Logger.info("TestUpdate", "installing timeout");
            if (TextUtils.isEmpty(srcId) || !srcId.equalsIgnoreCase(device.getSrcId())) return;//非设备信息去掉
            sendSingleMessage(MSG_UPDATE_FAILED);
        }

        @Override
        public void onCompleted(String srcId) {//设备升级完成回调
            Logger.info("TestUpdate", "onCompleted");
            if (TextUtils.isEmpty(srcId) || !srcId.equalsIgnoreCase(device.getSrcId())) return;//非设备信息去掉
            // After an install completes, the update state is checked again; the answer comes back
            // through updateListener.
            UpdateManager.checkUpdate(device.getSrcId(), updateListener);
        }
    };

    // record listener
    private RecordController.Listener recordListener = new RecordController.Listener() {
        // The record result arrives on the recorder's thread and is posted to the handler before
        // it reaches the view and the report.
        @Override
        public void onRecordResult(final boolean result, final String msg, final boolean isFullScreen) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Logger.info("LivePresenter", "record result = " + result);
                    view.onRecordFinished(result, msg, isFullScreen);
                    sendRecordResultEvent(result);
                }
            });
        }

        @Override
        public void onRecordTime(long spaceTime) {
            Logger.info("LivePresenter", "onRecordTime : " + spaceTime);
            // Recording is stopped once TimeUtils.getFreeSpace reports less than 100, the same
            // limit onRecordClick uses before starting.
            if (isRecording && TimeUtils.getFreeSpace() < 100)
                stopRecording();
        }
    };

    /**
     * Reports the end of a recording under event id "70024": status 0 on success and -1 on
     * failure, with end time and device.
     */
    private void sendRecordResultEvent(boolean result) {
        CLGPRecordMessage recordMsg = CLGPManager.getInstance().getEventMsg("70024", CLGPRecordMessage.class);
        recordMsg.setEndTime(System.currentTimeMillis());
        recordMsg.setStatusCode(result ? 0 : -1);
        CLGPDevice clgpDevice = new CLGPDevice();
        clgpDevice.setDeviceId(device.getSrcId());
        clgpDevice.setServiceStatus(device.getServiceStatus());
        recordMsg.setDevice(clgpDevice);
        recordMsg.send();
    }

    /**
     * Push listener, added in startTimeline and removed in release. Camera messages for other
     * devices are dropped by comparing ids case-insensitively.
     */
    private NotificationHub cameraListener = new NotificationHub() {
        @Override
        public void dispatch(NotificationHub.EventType eventType, Object paraObj, Map<String, String> responseData) {
            if (eventType == NotificationHub.EventType.CameraMessage && paraObj instanceof CameraMessage) {
                CameraMessage cameraMessage = (CameraMessage) paraObj;
                final String srcId = cameraMessage.getSrcId();
                if (!device.getSrcId().equalsIgnoreCase(srcId))
                    return;
                switch (cameraMessage.getType()) {
                    case 1819: //设置起播时间
                        try {
                            // The content is parsed only to be logged; the record timer restarts
                            // after a successful parse. A non-numeric content skips the restart.
                            long basetime = Long.parseLong(String.valueOf(cameraMessage.getContent()));
                            Logger.info("LivePresenter", String.format("CameraMessage：srcId:%s, stubBaseTime = %s, %s", srcId, basetime, dateFormat.format(basetime)));
                            restartRecordTimer();
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            } else if (eventType == NotificationHub.EventType.BatteryStatusNotify) {
                // Battery notices are not filtered by device id here. An empty status or bad JSON
                // leaves battery 0 and percent -1.
                BatteryStatus batteryStatus = (BatteryStatus) paraObj;
                if (batteryStatus != null) {
                    Logger.info("LivePresenter", String.format("BatteryStatusNotify:srcId:%s, batteryStatus:%s",
                            batteryStatus.getDeviceId(), batteryStatus.getBatteryStatus()));
                    int battery = 0;
                    int percent = -1;
                    String status = batteryStatus.getBatteryStatus();
                    if (!TextUtils.isEmpty(status)) {
                        try {
                            JSONObject obj = new JSONObject(status);
                            battery = obj.optInt("battery");
                            percent = obj.optInt("percent", -1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    Message msg = handler.obtainMessage(MSG_UPDATE_BATTERY_VALUE, battery, percent);
                    handler.sendMessage(msg);
                }
            } else if (eventType == NotificationHub.EventType.IotDeviceOperation) {
                String xmppmessage = String.valueOf(paraObj);
                Logger.info("LivePresenter", "xmppmessge = " + xmppmessage);
                IOTOperateWrapper wrapper = JsonUtils.fromJson(xmppmessage, IOTOperateWrapper.class);
                String result = wrapper.getOperateInfo().getResult();
                // Only a "success" result refreshes the status; any other result is just logged.
                if ("success".equals(result))
                    view.refreshStatus();
            } else if (eventType == NotificationHub.EventType.DoorbellSleepOn) {
                if (paraObj != null) {
                    SleepMessage message = (SleepMessage) paraObj;
                    if (!TextUtils.isEmpty(message.getSrcId()) && message.getSrcId().equalsIgnoreCase(device.getSrcId())) {
                        Logger.debug("LivePresenter", String.format("wakeup when DoorbellSleepOn:%s", message.getSrcId()));
                        // A sleep notice for this device while live and not rendering triggers a
                        // full wake (start false), which also queues a live refresh.
                        if (isLive() && !view.isRendering()) {
                            onWakeUpDoorBellClick(false);
                        }
                    }
                }
            }
        }

        @Override
        public void notifyEvent(String srcId, String eventType, Object paraObj) {

        }

        @Override
        public void notifyStatus(String srcId, String eventType, Object paraObj) {

        }
    };

    @Override
    public boolean isLive() {
        return isLive;
    }

    @Override
    public boolean isPlaySDCard() {
        return isPlaySDCard;
    }

    /**
     * Cancels every pending play-related message, stops the timer, recording and talk, and saves
     * the player position for timeline play outside event mode, so a later timeline start resumes
     * there.
     */
    @Override
    public void stopPlayback() {
        handler.removeMessages(MSG_CHECK_TIME);
        handler.removeMessages(MSG_REFRESH_PLAY_LIVE);
        handler.removeMessages(MSG_PLAY_LIVE_CHECK);
        handler.removeMessages(MSG_START_PLAY_TIMELINE);
        stopRecordTimer();
        stopRecording();
        stopAudioCapture();
        if (!isLive() && !playEvent) {
            startPlayTime = view.getPlayTime();
        }
        view.stopPlayer();
        view.suspendView();
    }

    @Override
    public void onNetworkReconnect() {//重连通知
        Logger.debug("LivePresenter", String.format("onNetworkReconnect, isShown:%s, isLive:%s", isShown, isLive()));

        SessionRouter.getInstance().getBroadcastSession().close();//网络异常重连把原来的广播链接域的session进行处理

        // If the view started rendering after startTimeline but the device stream is not active,
        // live data is restarted directly. Otherwise a shown page restarts live or reselects the
        // current record.
        boolean isRendering = view.isRendering();
        if (!wasRendering && isRendering && !device.isStreamActive()) {
            view.startPlayLiveData();
        } else if (isShown) {
            if (isLive) {
                sendSingleMessage(MSG_REFRESH_PLAY_LIVE);
            } else {
                onTimelineRecordSelected(currentRecord, startPlayTime);
            }
        }

        // Whatever the branch above, the timeline is requested again with the flag set to true,
        // from startPlayTime or from 30 seconds before now when unset.
        long ticktime = System.currentTimeMillis() - 30000L;
        device.requestTimeline(startPlayTime >= 0 ? startPlayTime : ticktime, true);
    }

    @Override
    public VideoRecord getCurrentRecord() {
        return currentRecord;
    }

    /**
     * Called from onDestroy after releaseSession. The push listener is removed and activity
     * stopped before the handler is cleared; after the clear, no queued message can reach the
     * view.
     */
    public void release() {
        ConnectionManager.getInstance().removeListener(cameraListener);
        stopRecordTimer();
        stopRecording();
        stopAudioCapture();
        // The MP4 muxer is released only when the player state is 0 or below.
        if (view.getPlayerState() <= 0) {//关闭视频再释放流媒体库
            Logger.debug("LivePresenter", "releaseMP4Mux, when activity destroy");
            device.releaseMp4Mux();
        }
        view.stopPlayer();

        if (handler != null) {
            // A null token removes every callback and message of this handler.
            handler.removeCallbacksAndMessages(null);
        }

        device.removeProgressListener(progressListener);
        device.removeListener(this);
        device.closeTimelineSession();
        device.unregister();

        if (batteryThread != null) {
            batteryThread.interrupt();
            batteryThread = null;
        }
        if (wifiThread != null) {
            wifiThread.interrupt();
            wifiThread = null;
        }
        if (reconnectTask != null) {
            reconnectTask.cancel(true);
            reconnectTask = null;
        }
        if (refreshTask != null) {
            refreshTask.cancel(true);
            refreshTask = null;
        }
    }

    /**
     * Drops the cached timeline, reopens the timeline session and switches the view and state back
     * to live.
     */
    private void resetTimeline() {
        device.clearTimeline();
        device.closeTimelineSession();
        device.openTimelineSession();
        view.onTimelineChanged(true);
        view.stopPlayer();
        isLive = true;
    }

    @Override
    public void stopRecordTimer() {
        handler.removeMessages(MSG_UPDATE_REC_CAMERA_TIME);
        view.setRecordTime(-1L);
    }

    /**
     * The first tick runs at once with the counter at 0, so the view's first value is 1000.
     */
    private void restartRecordTimer() {
        stopRecordTimer();
        elapsedSeconds = 0;
        handler.sendEmptyMessage(MSG_UPDATE_REC_CAMERA_TIME);
    }

    /**
     * Each tick re-queues itself one second later until stopRecordTimer removes it; after a
     * restart the view gets 1000, 2000, 3000 and so on.
     */
    private void updateRecordTime() {
        elapsedSeconds += refreshStep;
        handler.sendEmptyMessageDelayed(MSG_UPDATE_REC_CAMERA_TIME, 1000L);
        view.setRecordTime((long) elapsedSeconds);
    }

    @Override
    public List<EventInfo.EventType> getEventTypes(long start) {
        return device.getEventTypes(start);
    }

    /**
     * Live is chosen when start is negative, newer than 30 seconds before now, or the device is
     * low latency. With now at 1,000,000, a start of 980,000 gives live and 900,000 gives
     * timeline.
     */
    @Override
    public void startTimeline(long start) {
        long ticktime = System.currentTimeMillis() - 30000L;
        isLive = (start < 0) || (start > ticktime) || device.isLowLatency();

        Logger.info("LivePresenter", String.format("start timeline, start=[%s], max=[%s], live=[%s]",
                start, ticktime, isLive));

        startPlayTime = start;
        device.requestTimeline(startPlayTime >= 0 ? startPlayTime : ticktime, false);
        // Kept so onNetworkReconnect can tell whether rendering began after this point.
        wasRendering = view.isRendering();

        ConnectionManager.getInstance().addListener(cameraListener);
    }

    /**
     * A non-doorbell returning from SD card to cloud mode while local playback is on only gets its
     * mode shown; play is not restarted.
     */
    @Override
    public void onResume(boolean lastIsSDCard) {
        if (!device.isDoorbell() &&
                lastIsSDCard &&
                !device.isSdCardMode() &&
                device.isLocalPlayback()) {
            view.setLiveMode(isLive);
            return;
        }
        boolean curIsSDCard = device.isSdCardMode();
        Logger.debug("LivePresenter", String.format("onResume(), isLive:%s," +
                        "isOnline:%s,curIsSDCard:%s,lastIsSDCard:%s,isLowPower:%s",
                isLive(), device.isOnline(), curIsSDCard, isPlaySDCard, device.isDoorbell()));

        // The SD card flag is read from the device on every resume, after the early return above.
        isPlaySDCard = curIsSDCard;
        isShown = true;
        device.resume();
        view.setLiveMode(isLive);
        // A pending delayed stop means onPause kept a doorbell stream running for a settings
        // visit. It is cancelled here, and its presence lets a still-rendering stream go on
        // without restarting.
        boolean hasOvertimerMessage = handler.hasMessages(MSG_DELAYED_STOP_PLAYER);
        handler.removeMessages(MSG_DELAYED_STOP_PLAYER);
        if (!ForegroundRestorer.isForeground()) {//切到后台时挂起viewcontroller的状态
            view.suspendView();
        } else if (device.isInUpdate()) {
            Logger.debug("LivePresenter", "update view onResume");
            if (device.hasUpdateResult()) {
                view.showUpdateStatus(device.getUpdateState().getStatus());
            } else {
                view.showUpdatingView();
            }
        } else if (isLive) {
            if (device.isDoorbell()) {
                boolean skip = (view.isRendering() && hasOvertimerMessage);
                Logger.debug("LivePresenter", String.format(
                        "skip startPlayer from setting for doorbell:%s, isRendering:%s, playerState:%s, hasMsg:%s",
                        skip, view.isRendering(), view.getPlayerState(), hasOvertimerMessage));
                if (!skip) {
                    // While the update view is showing, only the wake request is sent (start
                    // true), without the local wake call or the 30-second refresh.
                    if (device.isShowingUpdate()) {
                        view.showOfflineState(true);
                        onWakeUpDoorBellClick(true);
                    } else {
                        if (!device.isOnline()) {
                            view.showSleepState(true);
                        } else if (!device.isPowerOn()) {
                            view.showDeviceOff();
                        } else {
                            // The battery is read only when online and powered on, but a full wake
                            // is requested in each of these three cases.
                            readDoorbellBattery();
                        }
                        onWakeUpDoorBellClick(false);
                    }
                }
            } else if (!device.isOnline()) {
                view.showOfflineState(true);
            } else if (device.isUpgrading() && !device.isDoorbell()) {
                view.showUpdateStatus(device.getUpdateState().getStatus());
            } else if (!device.isPowerOn()) {
                view.showDeviceOff();
            } else {
                sendSingleMessage(MSG_REFRESH_PLAY_LIVE);
            }
        } else {
            if (device.isDoorbell()) {
                // A doorbell in timeline mode is switched to live and woken unless it is still
                // rendering after settings or is not in SD card mode; those cases resume the
                // timeline with arg 1.
                boolean skip = (view.isRendering() && hasOvertimerMessage) || !curIsSDCard;
                Logger.debug("LivePresenter", String.format(
                        "sdcard skip startPlayer from setting for doorbell:%s, isRendering:%s, playerState:%s, hasMsg:%s",
                        skip, view.isRendering(), view.getPlayerState(), hasOvertimerMessage));
                if (!skip) {
                    isLive = true;
                    onWakeUpDoorBellClick(false);
                } else {
                    sendMessageWithArg(MSG_START_PLAY_TIMELINE, 1);
                }
            } else {
                // arg 0 is used only for SD card play on a new-P2P device, so the timeline
                // position is reset to startPlayTime; every other case keeps it.
                sendMessageWithArg(MSG_START_PLAY_TIMELINE, isPlaySDCard() && device.isNewP2P() ? 0 : 1);
            }
        }
        // Muted when the device is muted or the speed is not 1.
        view.setMuteState(device.isMute() || timelineScale != 1);
        if (device.shouldShowSoundWindow()) {
            view.showSoundWindow();//打开声音窗口
        }
        showRecordTimes();
        // Events load on resume only in live mode when neither the records nor the count have
        // loaded yet.
        if (isLive && !recordsLoaded && !countLoaded) {
            loadEventsIfNeeded();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        showRecordTimes();
        if (hasFocus) {
            if (pendingRefresh) {
                pendingRefresh = false;
                view.showRefreshPanel(false);
            }
            if (pendingPlayerRefresh) {
                pendingPlayerRefresh = false;
                view.showPlayerPanel(false);
            }
        }
    }

    /**
     * Stops talk, recording, capture and the timer, keeps a play position to resume from, and
     * pauses the device. Doorbells going to settings keep the player for up to 120000 ms.
     */
    @Override
    public void onPause(boolean toSetting) {
        Logger.debug("LivePresenter", String.format("onPause toSetting:%s,isLive:%s,isPlaying:%s,isNewP2P:%s",
                toSetting, isLive(), view.isPlaying(), device.isNewP2P()));
        isShown = false;
        CaptureManager.getInstance().cancel();
        stopRecordTimer();
        stopRecording();
        stopAudioCapture();
        // Cloud timeline play that is still running: the player position is stored before
        // stopping.
        if (!isLive() && view.isPlaying() && !isPlaySDCard()) {
            if (!isLive()) {//在回放TimeLine时，用户进出对应的页面 用户改变StartPlaySession用户回到FRG_TAG_SLS_LIVE时根据上次的时间点重新播放
                startPlayTime = view.getPlayTime();
            }
            if (device.isDoorbell() && toSetting && isPlaySDCard()) {
                sendDelayedMessage(MSG_DELAYED_STOP_PLAYER, 120000L);
                startPlayTime = view.getPlayTime();
            } else {
                view.stopPlayer();
            }
        } else {
            // A doorbell opening its settings keeps the stream for 120000 ms (two minutes);
            // onResume cancels this stop on return.
            if (device.isDoorbell() && toSetting) {
                sendDelayedMessage(MSG_DELAYED_STOP_PLAYER, 120000L);
            } else {
                view.stopPlayer();
            }

            if (isPlaySDCard())
                startPlayTime = view.getPlayTime();
        }
        // MSG_DELAYED_STOP_PLAYER is not among the removed messages, so a doorbell's delayed stop
        // still runs while the page is hidden.
        device.pause();
        handler.removeMessages(MSG_CHECK_TIME);
        handler.removeMessages(MSG_REFRESH_PLAY_LIVE);
        handler.removeMessages(MSG_PLAY_LIVE_CHECK);
        handler.removeMessages(MSG_START_PLAY_TIMELINE);
        handler.removeMessages(MSG_HIDE_RECORD_TIMES);
    }

    @Override
    public void onDestroy() {
        // The device session is released before release() stops the player and unregisters the
        // listeners.
        Logger.debug("LivePresenter", "onDestroy()");
        releaseSession();
        release();
    }

    @Override
    public void onTimelineScrollStart() {
        Logger.info("LivePresenter", "onTimelineScrollStart");
    }

    /**
     * Switches to timeline mode at a record. Live-side activity stops, the speed returns to 1 and
     * pending start or check messages are dropped before the new record is built.
     */
    @Override
    public void onTimelineRecordSelected(VideoRecord record, long seekTimeStamp) {
        Logger.info("LivePresenter", "onTimelineRecordSelected");
        handler.removeMessages(MSG_CHECK_TIME);
        handler.removeMessages(MSG_PLAY_LIVE_CHECK);
        handler.removeMessages(MSG_START_PLAY_TIMELINE);
        stopRecordTimer();
        stopAudioCapture();
        stopRecording();
        resetTimelineScale();
        isLive = false;
        playEvent = false;
        view.setLiveMode(isLive);
        // With no record, the timeline moves to the seek time, shows no video and stops the
        // player.
        if (record == null) {
            currentRecord = null;
            startPlayTime = seekTimeStamp;
            view.showNoVideo(R.string.live_no_video_available);
            view.setTimelinePosition(startPlayTime, isLive);
            view.onTimelineChanged(false);
            view.stopPlayer();
            return;
        }
        // Let seekBackTime be 5000, with an event record from 100000 lasting 30000. A seek to
        // 103000 is in range, so the whole record plays. A seek to 120000 starts at 115000 with
        // duration 15000. A non-event record seeks directly: 120000 with duration 10000.
        boolean inRange = (seekTimeStamp - record.getStartTime() <= AppConfig.seekBackTime);//当前时标在记录范围内
        currentRecord = record.isEvent() ?
                new VideoRecord(
                        inRange ? record.getStartTime() : seekTimeStamp - AppConfig.seekBackTime,
                        inRange ? record.getDuration() :
                                (record.getStartTime() + record.getDuration()) - (seekTimeStamp - AppConfig.seekBackTime),
                        record.getEvent(),
                        record.getId()
                ) :
                new VideoRecord(
                        seekTimeStamp,
                        (record.getStartTime() + record.getDuration()) - seekTimeStamp,
                        record.getEventInfo(),
                        record.getId()
                );
        // For events this can be earlier than the seek time, by up to seekBackTime.
        startPlayTime = currentRecord.getStartTime();
        // The checks run in order, and the first hit clears the record and shows its reason. Only
        // a record passing all of them is queued for play.
        if (currentRecord.isUpdating()) {
            currentRecord = null;
            view.showNoVideo(R.string.live_no_video_update);
        } else if (currentRecord.isPersonFiltered()) {
            currentRecord = null;
            view.showNoVideo(R.string.live_no_video_recognized_person);
        } else if (currentRecord.isScheduleOff() || currentRecord.isCameraOff()) {
            currentRecord = null;
            view.showNoVideo(R.string.live_no_video_schedule_off);
        } else if (currentRecord.isEvent() && EventInfo.EventType.Deleted == currentRecord.getEvent().getEventType()) {
            currentRecord = null;
            view.showNoVideo(R.string.live_recorded_video_deleted);
        } else {
            sendSingleMessage(MSG_START_PLAY_TIMELINE);
        }
        view.setTimelinePosition(startPlayTime, isLive);
        view.onTimelineChanged(false);
    }

    /**
     * Plays one record as an event from its start to the event end time, or to start plus duration
     * when there is no event. It sends the same three-value info as resumePlayTimeline: 1, start,
     * end.
     */
    @Override
    public void onPlayEvent(boolean isEventPlay, VideoRecord record, long seekTimeStamp) {
        handler.removeMessages(MSG_CHECK_TIME);
        isPlayEvent = isEventPlay;
        playEvent = true;
        isLive = false;
        view.setLiveMode(isLive);
        if (record == null) {
            currentRecord = null;
            startPlayTime = seekTimeStamp;
            Logger.debug("LivePresenter", "onPlayEvent , record is null, time is " + seekTimeStamp);
            view.showNoVideo(R.string.live_no_video_available);
            view.setTimelinePosition(startPlayTime, isLive);
            view.onTimelineChanged(false);
            return;
        }
        currentRecord = record;
        startPlayTime = currentRecord.getStartTime();
        long endTimeStamp = record.getEvent() != null ?
                record.getEvent().getEndTime() : (record.getStartTime() + record.getDuration());
        long[] timelineInfo = new long[3];
        timelineInfo[0] = 1L;
        timelineInfo[1] = startPlayTime;
        timelineInfo[2] = endTimeStamp;
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < timelineInfo.length; i++) {
            builder.append(String.format("%s=%s;", i, timelineInfo[i]));
        }
        Logger.info("LivePresenter", "TimelineInfo: " + builder.toString());
        Logger.debug("LivePresenter", "change timeline status : stopUpdateTimelineStatus");
        view.setTimelineAutoUpdate(false);
        view.playTimeline(timelineInfo, currentRecord.getId(), false);
        view.setTimelinePosition(startPlayTime, isLive());
        view.onTimelineChanged(false);
        view.setTimelineAutoUpdate(false);
    }

    @Override
    public void onGotoLivePressed() {
        // Nothing happens when already live with a player state above 0.
        boolean skip = isLive() && view.getPlayerState() > 0;
        Logger.debug("LivePresenter", String.format("onGotoLivePressed skip=%s,isLive=%s,playStatus:%s",
                skip, isLive(), view.getPlayerState()));
        if (skip) return;
        stopRecording();
        resetTimelineScale();
        handler.removeMessages(MSG_CHECK_TIME);
        handler.removeMessages(MSG_START_PLAY_TIMELINE);
        isLive = true;
        // Doorbells are checked here in the same order as in resumePlayLive, but an offline
        // doorbell is woken instead of shown as lost. Other devices leave all the checks to
        // resumePlayLive.
        if (device.isDoorbell()) {
            Logger.debug("LivePresenter", "stopUpdateTimelineStatus isDoorbell");
            stopRecordTimer();
            view.setLiveMode(isLive);
            if (!ForegroundRestorer.isForeground()) {
                view.suspendView();
            } else if (device.isInUpdate()) {
                Logger.debug("LivePresenter", "update view onGotoLivePressed");
                if (device.hasUpdateResult()) {
                    view.showUpdateStatus(device.getUpdateState().getStatus());
                } else {
                    view.showUpdatingView();
                }
            } else if (device.isShowingUpdate()) {
                view.showOfflineState(true);
                onWakeUpDoorBellClick(true);
            } else if (!device.isOnline()) {
                view.showSleepState(true);
                onWakeUpDoorBellClick(false);
            } else if (!device.isPowerOn()) {
                view.showDeviceOff();
            } else {
                sendSingleMessage(MSG_REFRESH_PLAY_LIVE);
            }
        } else {
            sendSingleMessage(MSG_REFRESH_PLAY_LIVE);
        }
        // The timeline jumps to the current time to mark live.
        view.setTimelinePosition(System.currentTimeMillis(), isLive);
        view.onTimelineChanged(false);
    }

    @Override
    public void onLiveRequested(boolean isLive) {
        // Only a request for live while in timeline mode does anything.
        if (isLive && !isLive()) {
            onGotoLivePressed();
        }
    }

    @Override
    public void stopAudioTalkIfHalfDuplex() {
        if (!device.isFullDuplex()) {
            stopAudioCapture();
        }
    }

    /**
     * Clears the pending start, check and refresh messages, then, outside updates, starts the
     * timer, enables talk for live, arms the check-time stop and starts the viewer count.
     */
    @Override
    public void onPlaySuccess(boolean timelineReady) {
        Logger.debug("LivePresenter", String.format("onPlaySuccess isLive:%s, isOnline:%s, isPlaySDCard:%s, liveChannel:%s",
                isLive(), device.isOnline(), isPlaySDCard, device.getLiveChannel()));
        handler.removeMessages(MSG_PLAY_LIVE_CHECK);
        handler.removeMessages(MSG_START_PLAY_TIMELINE);
        handler.removeMessages(MSG_REFRESH_PLAY_LIVE);
        if (!device.hasUpdateResult() && !device.isInUpdate()) {
            // This reduces to: live, or timeline not on SD card, or SD card with timelineReady
            // true.
            if (isLive() ||
                    (!isLive() && (!isPlaySDCard || timelineReady))
                    ) {
                restartRecordTimer();
            }
            view.onFirstFrameRendered(isLive());
            view.setAudioTalkEnabled(!isAudioTalking && isLive());
            // The stop check is armed only outside event play and only if none is pending, so
            // repeated successes do not push it back.
            if (!playEvent && !handler.hasMessages(MSG_CHECK_TIME)) {
                sendDelayedMessage(MSG_CHECK_TIME, refreshOverTime);
            }
            if (!AppConfig.liveCountDisabled && isLive()) {
                startLiveCount();
            }
        }

        // A doorbell playing live while the device still reports offline is switched to low
        // latency, and its battery and wifi are read.
        if (device.isDoorbell() && isLive() && !device.isOnline()) {
            if (!device.isLowLatency()) {
                device.setLowLatency(true);
            }
            readDoorbellBattery();
            view.setLiveMode(true);
        }

        // Happens once per presenter because firstPlaySuccess is cleared here.
        if (device.isDoorbell() && device.isSdCardMode() && isLive() && firstPlaySuccess) {
            Logger.debug("LivePresenter", "onPlaySuccess to get tf timeline");
            firstPlaySuccess = false;
            device.openTimelineSession();
        }
    }

    @Override
    public void onPlayError(int errorCode) {
        Logger.debug("LivePresenter", "onPlayError code:" + errorCode);
        // Code 12897 goes to onReachMaxClient in both live and timeline modes.
        if (errorCode == 12897) {
            onReachMaxClient();
        } else if (!isLive) {
            // Local or SD card timeline play is retried from the current position after 5000 ms,
            // only when shown and no retry is pending.
            if (device.isLocalPlayback() || isPlaySDCard) {
                Logger.debug("LivePresenter", String.format("stopPlayer when playing SDCard with onPlayError code:%s", errorCode));
                stopRecordTimer();
                view.stopPlayer();
                Logger.debug("LivePresenter", String.format("has MSG_START_PLAY_TIMELINE %s, isShown:%s",
                        handler.hasMessages(MSG_START_PLAY_TIMELINE), isShown));
                if (!handler.hasMessages(MSG_START_PLAY_TIMELINE) && isShown) {
                    startPlayTime = view.getPlayTime();
                    sendDelayedMessage(MSG_START_PLAY_TIMELINE, 5000L);
                }
                Logger.debug("LivePresenter", String.format("has MSG_START_PLAY_TIMELINE %s, isShown:%s",
                        handler.hasMessages(MSG_START_PLAY_TIMELINE), isShown));
            }
        } else if (errorCode == 100005) {
            boolean startPlayerLive = handler.hasMessages(MSG_REFRESH_PLAY_LIVE);
            Logger.debug("LivePresenter", String.format("Error MEDIA_ERROR_TIMEOUT Restart Player. hasMsg:%s, isShown:%s",
                    startPlayerLive, isShown));
            if (isShown && !startPlayerLive) {
                sendDelayedMessage(MSG_REFRESH_PLAY_LIVE, 5000L);
            }
        } else {//其他网络异常错误
            // Other live errors start a background relay reset, unless the device is in relay
            // mode, the code is 12898, or full relay is configured. The reset replaces any earlier
            // one still running.
            if (!device.isRelayMode()) {
                if (errorCode == 12898) {
                    Logger.info("LivePresenter", "should via full relay error");
                } else if (!AppConfig2.getInstance().isFullRelay()) {
                    if (reconnectTask != null) {
                        reconnectTask.cancel(true);
                        reconnectTask = null;
                    }
                    reconnectTask = new ReleaseTask();
                    reconnectTask.execute();
                }
            }
            // The stream broke: the page says so and offers to try again.
            if (isShown) {
                view.stopPlayer();
                view.showConnectionLost();
            }
        }
    }

    /**
     * Only timeline play reacts. An event play with a record ends in the replay view; every other
     * completion returns to live with the same checks as onGotoLivePressed.
     */
    @Override
    public void onPlayCompleted() {
        Logger.debug("LivePresenter", "onPlayCompleted");
        if (!isLive) {
            if (currentRecord == null || !isPlayEvent || !playEvent) {
                stopRecording();
                resetTimelineScale();
                stopRecordTimer();
                isLive = true;
                if (device.isDoorbell()) {
                    Logger.debug("LivePresenter", "stopUpdateTimelineStatus isDoorbell");
                    stopRecordTimer();
                    view.setLiveMode(isLive);
                    if (!ForegroundRestorer.isForeground()) {
                        view.suspendView();
                    } else if (device.isInUpdate()) {
                        Logger.debug("LivePresenter", "update view onPlayCompleted");
                        if (device.hasUpdateResult()) {
                            view.showUpdateStatus(device.getUpdateState().getStatus());
                        } else {
                            view.showUpdatingView();
                        }
                    } else if (device.isShowingUpdate()) {
                        view.showOfflineState(true);
                        onWakeUpDoorBellClick(true);
                    } else if (!device.isOnline()) {
                        view.showSleepState(true);
                        onWakeUpDoorBellClick(false);
                    } else if (!device.isPowerOn()) {
                        view.showDeviceOff();
                    } else {
                        sendSingleMessage(MSG_REFRESH_PLAY_LIVE);
                    }
                } else {
                    sendSingleMessage(MSG_REFRESH_PLAY_LIVE);
                }
                view.setTimelinePosition(System.currentTimeMillis(), isLive);
                view.onTimelineChanged(false);
            } else {
                stopRecording();
                resetTimelineScale();
                stopRecordTimer();
                view.showReplayView(true);
            }
        }
    }

    @Override
    public void onPlayTimelineNearEnd() {
        // Continues only in cloud timeline play where findRecordEnd found a following record with
        // another id.
        if (playEvent || nextRecord == null || currentRecord == null) {
            Logger.info("LivePresenter", String.format("onPlayTimelineNearEnd mCurrentRecord=%s, mNextPlayRecord=%s, playEvent=%s",
                    currentRecord, nextRecord, playEvent));
            return;
        }

        // The end time is computed only for the log line.
        long curPlayEndTime = currentRecord.getStartTime() + currentRecord.getDuration();
        Logger.info("LivePresenter", "onPlayTimelineNearEnd curPlayEndTime is " + dateFormat.format(new Date(curPlayEndTime)));
        currentRecord = nextRecord;
        startPlayTime = currentRecord.getStartTime();
        sendSingleMessage(MSG_START_PLAY_TIMELINE);
    }

    /**
     * A codec change restarts the player in the current mode, after resetting the play id and
     * dropping pending start messages.
     */
    @Override
    public void onPlayVCodec() {
        Logger.debug("LivePresenter", "onPlayVCodec");
        handler.removeMessages(MSG_PLAY_LIVE_CHECK);
        handler.removeMessages(MSG_START_PLAY_TIMELINE);
        handler.removeMessages(MSG_REFRESH_PLAY_LIVE);
        bSwitch = true;
        view.stopPlayer();
        view.resetPlayId(true);
        if (isLive) {
            sendSingleMessage(MSG_REFRESH_PLAY_LIVE);
        } else {
            sendSingleMessage(MSG_START_PLAY_TIMELINE);
        }
    }


    @Override
    public void onPlayStopped() {
        Logger.debug("LivePresenter", "onPlayStopped, bSwitch:" + bSwitch);
    }

    @Override
    public void onRecordClick() {
        // Stopping is always allowed. Starting needs TimeUtils.getFreeSpace to report at least
        // 100, otherwise a toast is shown and the state is unchanged.
        if (isRecording || (!isRecording && TimeUtils.getFreeSpace() >= 100)) {
            isRecording = !isRecording;
            if (isRecording) {
                prepareRecordEvent(device.getSrcId());
                device.startRecord(recordListener);
            } else {
                device.stopRecord();
            }
            view.setRecording(isRecording);
        } else {
            view.showToast(R.string.live_recorded_video_no_space);
        }
    }

    /**
     * Does nothing when not recording, so every stop path can call it without checking first.
     */
    public void stopRecording() {
        if (isRecording) {
            isRecording = false;
            view.setRecording(false);
            device.stopRecord();
        }
    }

    private void prepareRecordEvent(String srcId) {
        CLGPRecordMessage recordMsg = CLGPManager.getInstance().getEventMsg("70024", CLGPRecordMessage.class);
        recordMsg.setClackTime(System.currentTimeMillis());
        CLGPDevice clgpDevice = new CLGPDevice();
        clgpDevice.setDeviceId(srcId);
        clgpDevice.setServiceStatus(device.getServiceStatus());
        recordMsg.setDevice(clgpDevice);
    }

    @Override
    public void releaseMp4Mux() {
        device.releaseMp4Mux();
    }

    @Override
    public void resetControlValue() {
        // Data point 5 with a plain 0; sendControlValue sends the same point as a JSON object with
        // value and step.
        device.sendDataPoint(5, Integer.valueOf(0));
    }

    @Override
    public void setProfile(int profile) {
        device.sendDataPoint(82, Integer.valueOf(profile));
    }

    @Override
    public void sendControlValue(int value, int step) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.putOpt("value", value);
            jsonObject.putOpt("step", step);
            device.sendDataPoint(5, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setSequence(int seq) {
        device.setSequence(seq);
    }

    @Override
    public void requestControl(final DeviceControl.Callback callback) {
        device.requestControl(callback);
    }

    @Override
    public void requestControl(final int value, int step, final DeviceControl.Callback callback) {
        device.requestControl(value, step, callback);
    }

    /**
     * A click forces the device to reconnect before play restarts in the current mode.
     */
    @Override
    public void onRetryPlay(boolean clicked) {
        if (clicked) {
            device.setForceReconnect(true);
        }
        if (isLive) {
            sendSingleMessage(MSG_REFRESH_PLAY_LIVE);
        } else {
            onTimelineRecordSelected(currentRecord, startPlayTime);
        }
    }

    /**
     * A null answer counts as code -1. Only fail flag 0 removes the device locally and closes the
     * page; 205 also ends the session.
     */
    @Override
    public void cancelShare() {
        view.showProgressDialog(null, R.string.common_connecting_msg);
        AdvertService.getInstance().cancelShare(device.getSrcId(), device.getDeviceKey(), 5, new ResultCallback<EsdRequestResult>() {
            @Override
            public void onResult(EsdRequestResult req) {
                view.dismissProgressDialog();
                checkToken(req == null ? -1 : req.getFailflag());
                if (req != null && req.getFailflag() == 0) {
                    DeviceManager.getInstance().removeDevice(device.getSrcId());
                    view.closePage();
                } else {
                    view.showToast(R.string.setting_share_cancel_failed_et);
                }
            }
        });
    }

    /**
     * Devices using a local volume send data point 99, others data point 100. The new value is
     * stored only after a fail flag of 0.
     */
    @Override
    public void setVolume(final int value) {
        if (device.usesLocalVolume()) {
            device.sendDataPoint(99, Integer.valueOf(value), new ResultCallback<EsdRequestResult>() {
                @Override
                public void onResult(EsdRequestResult req) {
                    checkToken(req == null ? -1 : req.getFailflag());
                    if (req != null && req.getFailflag() == 0) {
                        try {
                            device.setLocalVolume(value);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } else {
            device.sendDataPoint(100, Integer.valueOf(value), new ResultCallback<EsdRequestResult>() {
                @Override
                public void onResult(EsdRequestResult req) {
                    checkToken(req == null ? -1 : req.getFailflag());
                    if (req != null && req.getFailflag() == 0) {
                        try {
                            device.setVolume(value);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    @Override
    public void refreshRecordTime() {
        view.setRecordTime((long) elapsedSeconds);
    }

    /**
     * Each call restarts the 6000 ms countdown before the controls hide.
     */
    @Override
    public void scheduleHideRecordTimes() {
        handler.removeMessages(MSG_HIDE_RECORD_TIMES);
        handler.sendEmptyMessageDelayed(MSG_HIDE_RECORD_TIMES, 6000L);
    }

    /**
     * In timeline mode the position is saved before stopping, so a later start resumes there. Live
     * play is left running.
     */
    @Override
    public void pauseTimeline() {
        if (!isLive()) {
            startPlayTime = view.getPlayTime();
            view.stopPlayer();
        }
    }

    @Override
    public void onMuteClick() {
        // The report carries 0 when muting and 1 when unmuting, which is the opposite of the new
        // isMute value.
        boolean isMute = !device.isMute();
        sendMuteEvent(device.getSrcId(), isMute ? 0 : 1);
        device.setMute(isMute);
        view.setMuteState(isMute);
    }

    private void sendMuteEvent(String srcId, int status) {
        CLGPSetMuteMessage muteMsg = CLGPManager.getInstance().getEventMsg("70017", CLGPSetMuteMessage.class);
        muteMsg.setClackTime(System.currentTimeMillis());
        muteMsg.setRequestID(CLGPManager.REQUEST_ID);
        muteMsg.setType(status);
        CLGPDevice clgpDevice = new CLGPDevice();
        clgpDevice.setDeviceId(srcId);
        clgpDevice.setServiceStatus(device.getServiceStatus());
        muteMsg.setDevice(clgpDevice);
        muteMsg.send();
    }

    @Override
    public boolean isAudioTalking() {
        return isAudioTalking;
    }

    /**
     * Refused while the device reports another talk or this page is already capturing. Half-duplex
     * devices mute playback while talking, and volume polling starts after 500 ms.
     */
    @Override
    public void startAudioTalk(TcpSession session, long ticktime) {
        if (isAudioTalking || isCapturing)
            return;
        isCapturing = true;
        device.startAudioCapture(session, ticktime);
        view.setTalkState(isCapturing);
        if (!device.isFullDuplex()) {
            view.setMuteState(true);
        }
        handler.sendEmptyMessageDelayed(MSG_UPDATE_VOLUME, 500L);
    }

    @Override
    public void stopAudioTalk() {
        stopAudioCapture();
    }

    @Override
    public void releaseSession() {
        device.releaseSession();
    }

    /**
     * Does nothing unless capturing. Half-duplex devices get the device's own mute state back, and
     * volume polling stops.
     */
    private void stopAudioCapture() {
        if (!isCapturing) return;
        view.setTalkState(false);
        device.stopAudioCapture();
        isCapturing = false;
        if (!device.isFullDuplex()) {
            view.setMuteState(device.isMute());
        }
        handler.removeMessages(MSG_UPDATE_VOLUME);
    }

    /**
     * Reports a snapshot under event id "70015" through onEvent rather than send.
     */
    private void sendCaptureEvent(String srcId) {
        CLGPCaptureFrameMessage captureMsg = CLGPManager.getInstance().getEventMsg("70015", CLGPCaptureFrameMessage.class);
        captureMsg.setClackTime(System.currentTimeMillis());
        captureMsg.setRequestID(CLGPManager.REQUEST_ID);
        CLGPDevice clgpDevice = new CLGPDevice();
        clgpDevice.setDeviceId(srcId);
        clgpDevice.setServiceStatus(device.getServiceStatus());
        captureMsg.setDevice(clgpDevice);
        CLGPManager.getInstance().onEvent(IPCamApplication.getAppContext(), "70015", captureMsg);
    }

    /**
     * The report goes out before the capture. The captured frame comes back on the capture
     * callback and is posted to the handler before reaching the view.
     */
    @Override
    public void captureFrame(Context context, VideoPlayer videoPlayer, String file) {
        sendCaptureEvent(device.getSrcId());
        CaptureManager.getInstance().capture(context, videoPlayer, file, new CaptureManager.Listener() {
            @Override
            public void onCaptured(final CaptureManager.Frame frame) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.onSnapshotResult(frame);
                    }
                });
            }
        });
    }

    @Override
    public void checkUpdate() {
        device.checkUpdate();
        view.showUpdateStatus(device.getUpdateState().getStatus());
    }

    /**
     * Returns true when a pending panel was closed, so the back press is used up; otherwise false.
     */
    @Override
    public boolean onBackPressed() {
        if (pendingRefresh) {
            pendingRefresh = false;
            view.showRefreshPanel(false);
            return true;
        }

        if (pendingPlayerRefresh) {
            pendingPlayerRefresh = false;
            view.showPlayerPanel(false);
            return true;
        }

        return false;
    }

    @Override
    public void replayEvent() {
        onPlayEvent(true, currentRecord, startPlayTime);
    }

    /**
     * Builds a zero-length record at the end of the current one and selects it. For both event and
     * non-event records the start becomes the end time with duration 0. With no current record,
     * live is restarted.
     */
    @Override
    public void seekToRecordEnd() {
        if (currentRecord != null) {
            long seekTimeStamp = currentRecord.getEvent() != null ?
                    currentRecord.getEvent().getEndTime() :
                    currentRecord.getStartTime() + currentRecord.getDuration();
            VideoRecord record = new VideoRecord(seekTimeStamp, 0L, currentRecord.getEvent(), currentRecord.getId());
            onTimelineRecordSelected(record, seekTimeStamp);
        } else {
            sendSingleMessage(MSG_REFRESH_PLAY_LIVE);
        }
    }

    /**
     * Hides the refresh view and restarts in the current mode, with the same arg rule as onResume.
     */
    @Override
    public void onRefreshClick() {
        view.showRefreshPlayView(false);
        if (isLive) {
            sendSingleMessage(MSG_REFRESH_PLAY_LIVE);
        } else {
            sendMessageWithArg(MSG_START_PLAY_TIMELINE, isPlaySDCard() && device.isNewP2P() ? 0 : 1);
        }
    }

    /**
     * Turning on sends setting 1815 "On" to the IPC id or the source id. The answer is applied
     * only if the power state is not already 1; then fail flag 0 sets it to 1 and restarts live.
     */
    @Override
    public void turnOnDevice(boolean play) {
        if (play) {
            view.showProgressDialog(null, R.string.common_connecting_msg);
            prepareTurnOnOffEvent(device.getSrcId(), play);
            SettingSaver.sendSetting(
                    device.isIpc() ? device.getIpcId() : device.getSrcId(),
                    device.getChannel(), 1815, "On",
                    new ResultCallback<EsdRequestResult>() {
                        @Override
                        public void onResult(EsdRequestResult req) {
                            sendTurnOnOffResult(req == null ? -1 : req.getFailflag());
                            checkToken(req == null ? -1 : req.getFailflag());
                            view.dismissProgressDialog();
                            if (1 != device.getPowerState()) {
                                if (req != null && req.getFailflag() == 0) {
                                    device.setPowerState(1);
                                    view.showPlayer(true);
                                    if (isLive) {
                                        sendSingleMessage(MSG_REFRESH_PLAY_LIVE);
                                    }
                                } else {
                                    view.showToast(R.string.common_fail_et);
                                    view.showDeviceOff();
                                }
                            }
                        }
                    });
        } else {
            // Turning off sends nothing here: live play is stopped and the player view is shown.
            if (isLive) {
                view.stopPlayer();
            }
            view.showPlayer(true);
        }
    }

    private void prepareTurnOnOffEvent(String srcId, boolean wakeUp) {
        CLGPTurnOnOffMessage turnOnOffMsg = CLGPManager.getInstance().getEventMsg("70022", CLGPTurnOnOffMessage.class);
        turnOnOffMsg.setClackTime(System.currentTimeMillis());
        turnOnOffMsg.setType(wakeUp ? 1 : 0);
        turnOnOffMsg.setRequestID(CLGPManager.REQUEST_ID);
        CLGPDevice clgpDevice = new CLGPDevice();
        clgpDevice.setDeviceId(srcId);
        clgpDevice.setServiceStatus(device.getServiceStatus());
        turnOnOffMsg.setDevice(clgpDevice);
    }

    /**
     * Reports the turn-on result under event id "70022" with the fail flag, or -1 for no answer.
     */
    private void sendTurnOnOffResult(int returnCode) {
        CLGPTurnOnOffMessage turnOnOffMsg = CLGPManager.getInstance().getEventMsg("70022", CLGPTurnOnOffMessage.class);
        turnOnOffMsg.setEndTime(System.currentTimeMillis());
        turnOnOffMsg.setStatusCode(returnCode);
        CLGPDevice clgpDevice = new CLGPDevice();
        clgpDevice.setDeviceId(device.getSrcId());
        clgpDevice.setServiceStatus(device.getServiceStatus());
        turnOnOffMsg.setDevice(clgpDevice);
        CLGPManager.getInstance().onEvent(IPCamApplication.getAppContext(), "70022", turnOnOffMsg);
    }

    /** A 205 answer: the cloud no longer takes the session's token, so the page ends the session. */
    private void checkToken(int code) {
        if (code == 205) {
            view.onInvalidToken();
        }
    }

    /**
     * Ignored while an update result is shown. Turning on restarts live only when shown; turning
     * off stops everything for live play or for any doorbell, then shows the update or device-off
     * state.
     */
    @Override
    public void onTurnOnOff(boolean turnOn) {
        Logger.debug("LivePresenter", String.format("onTurnOnOff, turnOn:%s, isShown:%s", turnOn, isShown));
        if (device.hasUpdateResult()) {
            return;
        }
        if (turnOn) {
            view.showPlayer(true);
            if (isLive) {
                if (isShown) {
                    sendSingleMessage(MSG_REFRESH_PLAY_LIVE);
                }
            }
        } else {
            if (isLive || device.isDoorbell()) {
                handler.removeMessages(MSG_CHECK_TIME);
                handler.removeMessages(MSG_REFRESH_PLAY_LIVE);
                handler.removeMessages(MSG_PLAY_LIVE_CHECK);
                handler.removeMessages(MSG_START_PLAY_TIMELINE);
                stopRecordTimer();
                stopAudioCapture();
                stopRecording();
                view.stopPlayer();
                if (device.isInUpdate()) {
                    Logger.debug("LivePresenter", "update view onTurnOnOff");
                    if (device.hasUpdateResult()) {
                        view.showUpdateStatus(device.getUpdateState().getStatus());
                    } else {
                        view.showUpdatingView();
                    }
                } else {
                    view.showDeviceOff();
                }
                // SD card play keeps its position for the next start.
                if (isPlaySDCard()) startPlayTime = view.getPlayTime();
            }
        }
    }

    /**
     * The update status is shown except for a doorbell waiting to update. A pending check-time
     * stop is dropped even when the page is hidden, and nothing else runs then.
     */
    @Override
    public void onDeviceOnline() {
        Logger.debug("LivePresenter", String.format("onDeviceOnline, isShown:%s, isLive:%s", isShown, isLive()));
        if (!(device.isDoorbell() && device.getUpdateState().getStatus() == UpdateStatus.WaitingUpdate)) {
            view.showUpdateStatus(device.getUpdateState().getStatus());
        }
        handler.removeMessages(MSG_CHECK_TIME);
        if (!isShown)
            return;
        if (device.isDoorbell()) readDoorbellBattery();
        if (isLive()) {
            // A doorbell already rendering or playing with a refresh pending only gets live mode
            // shown, so it is not restarted twice.
            boolean skip = device.isDoorbell() && (view.isRendering() || view.getPlayerState() > 0) && handler.hasMessages(MSG_REFRESH_PLAY_LIVE);
            Logger.debug("LivePresenter", String.format(
                    "skip onDeviceOnline for doorbell:%s, isLowPower:%s, isRendering:%s, playerState:%s, hasMsg:%s",
                    skip, device.isDoorbell(), view.isRendering(), view.getPlayerState(), handler.hasMessages(MSG_REFRESH_PLAY_LIVE)));
            if (skip) {
                view.setLiveMode(true);
            } else {
                sendSingleMessage(MSG_REFRESH_PLAY_LIVE);
            }
        } else if (isPlaySDCard()) {
            sendSingleMessage(MSG_START_PLAY_TIMELINE);
        }
        device.syncStatus();
    }

    @Override
    public void onDeviceOffline() {
        // A pending live refresh marks a live start in progress; a shown doorbell in that state
        // that is not rendering yet ignores the offline notice.
        boolean isLivePlayer = handler.hasMessages(MSG_REFRESH_PLAY_LIVE);
        boolean needSkip = (
                device.isDoorbell() &&
                        !view.isRendering() &&
                        isLive() &&
                        isLivePlayer &&
                        isShown);
        Logger.info("LivePresenter", String.format("Doorbell onDeviceOffline" +
                        ",needSkip:%s,isLowPower:%s,isRendering:%s,isLive:%s,hasMsg:%s,isOnline:%s,isShow:%s",
                needSkip, device.isDoorbell(), view.isRendering(), isLive(),
                isLivePlayer, device.isOnline(), isShown));
        // Update states also leave the page as it is.
        if (device.hasUpdateResult() || device.isInUpdate() || needSkip) {
            return;
        }
        // Only live and SD card play are stopped; cloud timeline play goes on.
        if (isLive() || isPlaySDCard()) {
            handler.removeMessages(MSG_CHECK_TIME);
            handler.removeMessages(MSG_REFRESH_PLAY_LIVE);
            handler.removeMessages(MSG_PLAY_LIVE_CHECK);
            handler.removeMessages(MSG_START_PLAY_TIMELINE);

            stopRecordTimer();
            stopRecording();
            stopAudioCapture();

            view.stopPlayer();
            if (!device.hasUpdateResult()) {
                if (device.isDoorbell() && !device.isShowingUpdate()) {
                    view.showConnectionLost();//doorbell show reconnetc,onDeviceOffline
                } else {
                    view.showOfflineState(true);
                }
            }

            if (isPlaySDCard()) startPlayTime = view.getPlayTime();
        }
    }

    @Override
    public void onDeviceStateChanged(Device device, int state) {
        // State 0 starts an update check; its answer goes to updateListener.
        if (state == 0) {
            UpdateManager.checkUpdate(device.getSrcId(), updateListener);
        }
    }

    /**
     * Resets to live and reloads the timeline from startPlayTime, or from 30 seconds before now
     * when unset.
     */
    @Override
    public void onTimelineSettingsChanged() {// notify timeline settings
        resetTimeline();
        long ticktime = System.currentTimeMillis() - 30000L;
        device.requestTimeline(startPlayTime >= 0 ? startPlayTime : ticktime, false);
    }

    @Override
    public void onSdCardFormatted() {
        Logger.info("LivePresenter", "receive eventbus: format sd card success, isPlaySDCard:" + device.isSdCardMode());
        // Formatting resets the timeline only in SD card mode, while an insert resets it only
        // outside SD card mode.
        if (device.isSdCardMode()) {
            resetTimeline();
        }
    }

    @Override
    public void onSdCardInserted() {
        Logger.info("LivePresenter", "receive eventbus: format sd card success, isPlaySDCard:" + device.isSdCardMode());
        if (!device.isSdCardMode()) {
            resetTimeline();
        }
    }

    @Override
    public void onCameraNotification(int action, int module, String para) {
        // Action 15 carries a JSON basetime. A positive value becomes startPlayTime, while missing
        // or bad input leaves -1 and the time unchanged. The record timer restarts on the handler
        // either way.
        if (action == 15) {
            long stubBaseTime = -1;
            if (!TextUtils.isEmpty(para)) {
                try {
                    JSONObject jsonObject = new JSONObject(para);
                    stubBaseTime = jsonObject.optLong("basetime", -1);
                    if (stubBaseTime > 0) {
                        startPlayTime = stubBaseTime;
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            Logger.info("LivePresenter", "CameraMessage：MessageType_NewP2P_StartTime " + stubBaseTime);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    restartRecordTimer();
                }
            });
        } else if (action == 16) {
            onReachMaxClient();
        } else if (7 == action) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    view.stopPlayer();
                }
            });
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.startPlayLiveData();
                }
            }, 500L);
        }
    }

    @Override
    public void onTcpBufferAudioTalkStatusChanged(String srcId, int status) {
        Logger.debug("LivePresenter", String.format("onTCPBufferAudioTalkStatusChanged,deviceId:%s,status:%s",
                srcId, status));
        // Other devices' ids and empty ids are ignored.
        if (TextUtils.isEmpty(srcId) || !srcId.equalsIgnoreCase(device.getSrcId()))
            return;
        // Status 2 marks the device as talking and 1 as free; any other status keeps the previous
        // value.
        if (status == 2) {
            isAudioTalking = true;
        } else if (status == 1) {
            isAudioTalking = false;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // While the device is talking this page's own capture stops. The talk button is
                // enabled only when free, rendering and not updating.
                if (isAudioTalking) {
                    stopAudioCapture();
                }
                view.setAudioTalkEnabled(!isAudioTalking && view.isRendering() && !device.hasUpdateResult() && !device.isInUpdate());
            }
        });
    }

    @Override
    public void onTcpBufferMessage(String payload) {
        try {
            JSONObject object = new JSONObject(payload);
            String deviceId = object.optString("deviceid");
            int msg = object.optInt("type", -1);
            int data = object.optInt("data", -1);
            // A type 1, data 0 message for this doorbell, in the foreground and live, is only
            // logged.
            if (msg == 1 &&
                    data == 0 &&
                    device.isDoorbell() && !TextUtils.isEmpty(deviceId) &&
                    deviceId.equals(device.getSrcId()) &&
                    ForegroundRestorer.isForeground() &&
                    isLive) {
                Logger.debug("LivePresenter", "receive tcpbuffer re-wakeup doorbell msg");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTimelineEventsLoaded(List<TimelineEventInfo> data) {
        // Ignored while an update runs on an online device; otherwise the spinner is shown.
        if (device.isInUpdate() && device.isOnline()) return;
        if (!timelineLoaded) {
            StepTracker.trace(StepTracker.Operation.GetTimeLine, StepTracker.Step.Step2);
            timelineLoaded = true;
        }
        sendSingleMessage(MSG_SHOW_SPINNER);
    }

    @Override
    public void onSectionLoading(long start, long end) {
        // Each section load shows the refresh indicator; MSG_SECTION_DATA_COMPLETED hides it.
        sendSingleMessage(MSG_SHOW_PROGRESS);
    }

    @Override
    public void onTimelineSectionsLoaded(List<TimelineSectionInfo> data) {
        if (device.isInUpdate() && device.isOnline()) return;
        if (!timelineLoaded) {
            StepTracker.trace(StepTracker.Operation.GetTimeLine, StepTracker.Step.Step2);
            timelineLoaded = true;
        }
        sendSingleMessage(MSG_DISMISS_SPINNER);
    }

    @Override
    public void onSectionDataCompleted(long start, long end) {
        // The loaded range travels as the message object, read as long[] by the callback.
        sendMessageWithObject(MSG_SECTION_DATA_COMPLETED, new long[]{start, end});
    }

    /**
     * Removing before sending leaves one pending message per id; two quick calls queue a single
     * message.
     */
    private void sendSingleMessage(int msgId) {
        handler.removeMessages(msgId);
        handler.sendEmptyMessage(msgId);
    }

    private void sendMessageWithArg(int msgId, int arg1) {
        handler.removeMessages(msgId);
        Message msg = handler.obtainMessage(msgId, arg1, 0);
        handler.sendMessage(msg);
    }

    private void sendMessageWithObject(int msgId, Object object) {
        handler.removeMessages(msgId);
        Message msg = handler.obtainMessage(msgId, 0, 0, object);
        handler.sendMessage(msg);
    }

    /**
     * Re-arming replaces the earlier delay instead of adding a second timer.
     */
    private void sendDelayedMessage(int msgId, long delay) {
        handler.removeMessages(msgId);
        handler.sendEmptyMessageDelayed(msgId, delay);
    }

    /**
     * Switches to live, then runs the checks in order: background, update, offline, upgrade, power
     * off. Only if all pass does it start live data, arm the 10-second live check and drop any
     * check-time stop until the next success.
     */
    private void resumePlayLive() {
        playEvent = false;
        isLive = true;
        Logger.debug("LivePresenter", "stopUpdateTimelineStatus");
        stopRecordTimer();
        view.setLiveMode(isLive);
        if (!ForegroundRestorer.isForeground()) {
            view.suspendView();
        } else if (device.isInUpdate()) {
            Logger.debug("LivePresenter", "update view resumePlayLive");
            if (device.hasUpdateResult()) {
                view.showUpdateStatus(device.getUpdateState().getStatus());
            } else {
                view.showUpdatingView();
            }
        } else if (!device.isOnline()) {
            view.stopPlayer();
            if (device.isDoorbell() && !device.isShowingUpdate()) {
                view.showConnectionLost(); //doorbell show reconnetc,onDeviceOffline
            } else {
                view.showOfflineState(true);
            }
        } else if (device.isUpgrading() && !device.isDoorbell()) {
            view.showUpdateStatus(device.getUpdateState().getStatus());
        } else if (!device.isPowerOn()) {
            view.stopPlayer();
            view.showDeviceOff();
        } else {
            view.setTimelineAutoUpdate(false);
            view.showLoading();
            view.startPlayLiveData();
            sendDelayedMessage(MSG_PLAY_LIVE_CHECK, 10000L);
            handler.removeMessages(MSG_CHECK_TIME);
        }
    }

    @Override
    public void scheduleCheckTime() {
        // Armed only when a refresh play limit is configured or the device is a doorbell, and
        // never during event play.
        if ((AppConfig.refreshPlayLimit > 0 || device.isDoorbell()) && !playEvent) {
            sendDelayedMessage(MSG_CHECK_TIME, refreshOverTime);
        }
    }

    /**
     * Plays when online, not on SD card, or directly connected. timelineInfo holds 1, the seek
     * time and an end time.
     */
    private void resumePlayTimeline(boolean seekFromTimeline) {
        handler.removeMessages(MSG_CHECK_TIME);
        view.setLiveMode(false);
        if (!ForegroundRestorer.isForeground()) {
            view.suspendView();
        } else if (device.isInUpdate()) {
            Logger.debug("LivePresenter", "update view resumePlayTimeline");
            if (device.hasUpdateResult()) {
                view.showUpdateStatus(device.getUpdateState().getStatus());
            } else {
                view.showUpdatingView();
            }
        } else if (device.isOnline() || !isPlaySDCard() || device.isDirectConnected()) {
            if (device.isUpgrading() && !device.isDoorbell()) {
                view.showUpdateStatus(device.getUpdateState().getStatus());
            } else if (currentRecord == null) {
                // During the first load the timeline only stops updating and waits for section
                // data to choose a record, instead of showing no video.
                if (firstLoad) {
                    view.setTimelineAutoUpdate(false);
                } else {
                    view.showNoVideo(R.string.live_no_video_available);
                }
            } else {
                long endTimeStamp;
                long seekTimeStamp = startPlayTime;
                long[] timelineInfo = new long[3];
                timelineInfo[0] = 1L;
                timelineInfo[1] = seekTimeStamp;
                // Event play ends at the record end. Local or SD card play gets an end equal to
                // the seek time. Cloud play ends where the run of same-id records ends.
                if (playEvent) {
                    endTimeStamp = (currentRecord.getStartTime() + currentRecord.getDuration());
                } else {
                    if (device.isLocalPlayback() || device.isSdCardMode()) {
                        endTimeStamp = seekTimeStamp;
                    } else {
                        endTimeStamp = findRecordEnd(currentRecord);
                    }
                }
                timelineInfo[2] = endTimeStamp;
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < timelineInfo.length; i++) {
                    builder.append(String.format("%s=%s;", i, timelineInfo[i]));
                }
                Logger.info("LivePresenter", "resumePlayTimeline TimelineInfo: " + builder.toString());
                view.setTimelineAutoUpdate(false);
                view.playTimeline(timelineInfo, currentRecord.getId(), seekFromTimeline);
                // A seek started from the timeline keeps the timeline where the user left it.
                if (!seekFromTimeline) {
                    view.setTimelinePosition(startPlayTime, isLive());
                    view.onTimelineChanged(false);
                }
            }
        } else if (currentRecord == null) {
            view.showNoVideo(R.string.live_no_video_available);
        } else {
            view.showOfflineState(true);
        }
    }

    // returns the end of the run of records sharing this record's id and remembers the next different one
    private long findRecordEnd(VideoRecord record) {
        if (record == null) {
            return 0L;
        }
        // For a record with id A over 0 to 10000, followed by A at 10000 to 20000, A at 20000 to
        // 30000 and B at 30000, this returns 30000 and stores B. When no other id follows,
        // nextRecord is left as it was.
        long endStamp = record.getStartTime() + record.getDuration();
        List<VideoRecord> list = RecordManager.getInstance().getRecordsAfter(endStamp);
        VideoRecord biggestRecord = record;
        for (int i = 0; i < list.size(); i++) {
            if (!record.getId().equalsIgnoreCase(list.get(i).getId())) {
                nextRecord = list.get(i);
                break;
            }
            biggestRecord = list.get(i);
        }
        return biggestRecord != null ?
                biggestRecord.getStartTime() + biggestRecord.getDuration() :
                0;
    }

    /**
     * Only a shown doorbell is handled. start false means a full wake: a local wake call, the
     * loading view and a live refresh after 30000 ms; start true only sends the wake request. The
     * request's answer wakes again unless it was skipped or the view is already rendering.
     */
    @Override
    public void onWakeUpDoorBellClick(boolean start) {
        if (device.isDoorbell() && isShown) {
            Logger.info("LivePresenter", "onWakeUpDoorBellClick start, justWakeup:" + start);
            if (!start) {
                view.setTimelineAutoUpdate(false);
                device.wakeUp();
                view.showLoading();
                sendDelayedMessage(MSG_REFRESH_PLAY_LIVE, 30000L);
            }
            device.requestWakeUp(new LiveContract.Callback<BellWakeUpResult>() {
                @Override
                public void onResult(BellWakeUpResult result, boolean skip) {
                    boolean needUpdate = !skip && !view.isRendering();
                    Logger.info("LivePresenter", String.format(
                            "onWakeUpDoorBellClick success needUpdate:%s,skip:%s,isRendering:%s,isOnline:%s,isShow:%s, justWakeup:%s",
                            needUpdate, skip, view.isRendering(), device.isOnline(), isShown, start));
                    if (needUpdate) {
                        device.wakeUp();
                    }
                }
            });
        }
    }

    @Override
    public void toggleRecordTimes() {
        if (view.isRecordTimesShown()) {
            hideRecordTimes();
        } else {
            showRecordTimes();
        }
    }

    @Override
    public void setTimelineScale(int scale) {
        // A speed other than 1 mutes; muting follows the device again only at speed 1.
        if (timelineScale != scale) {
            timelineScale = scale;
            view.setPlaySpeed(scale);
            view.setMuteState(scale != 1 || device.isMute());
        }
    }

    private void resetTimelineScale() {
        if (1 != timelineScale) {
            timelineScale = 1;
            view.setPlaySpeed(1);
            view.setMuteState(device.isMute());
        }
    }

    /**
     * Controls hide 6000 ms later unless the device pins them, and are shown at once through the
     * handler.
     */
    private void showRecordTimes() {
        if (!device.isRecordTimesPinned()) {
            handler.removeMessages(MSG_HIDE_RECORD_TIMES);
            handler.sendEmptyMessageDelayed(MSG_HIDE_RECORD_TIMES, 6000L);
        }
        handler.removeMessages(MSG_SHOW_RECORD_TIMES);
        handler.sendEmptyMessage(MSG_SHOW_RECORD_TIMES);
    }

    private void hideRecordTimes() {
        handler.removeMessages(MSG_HIDE_RECORD_TIMES);
        handler.sendEmptyMessage(MSG_HIDE_RECORD_TIMES);
    }

    /**
     * Does nothing once the count is loaded. Otherwise it loads the count, and loads the events
     * too unless they are already loaded.
     */
    private void loadEventsIfNeeded() {
        if (countLoaded) {
            return;
        }
        loadMissedEventCount();
        if (recordsLoaded) {
            return;
        }
        device.loadEvents(new EventLoader.Callback() {
            @Override
            public void onLoaded(final List<EventItem> data, final String msg) {
                view.showEvents(data);
                recordsLoaded = true;
            }
        });
    }

    /**
     * countLoaded is set only by a non-null answer; a non-numeric data0 shows 0. Devices without
     * missed-event support show a stored count, if any, and leave countLoaded false.
     */
    public void loadMissedEventCount() {
        if (device.supportsMissedEvents()) {
            device.getMissedEventCount(new ResultCallback<GetMissedEventCountResult>() {
                @Override
                public void onResult(GetMissedEventCountResult req) {
                    if (req != null) {
                        int count = 0;
                        try {
                            count = Integer.valueOf(req.getData0());
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        view.setMissedEventCount(count);
                        countLoaded = true;
                    }
                }
            });
        } else if (device.hasEventCount()) {
            view.showEventCount(device.getEventCount());
        }
    }

    /**
     * Skipped when the device disables live counting. A new task replaces any earlier one, and
     * answers are dropped when not live or hidden.
     */
    public void startLiveCount() {
        if (device.isLiveCountDisabled())
            return;
        if (countTask != null) {
            countTask.cancel(true);
            countTask = null;
        }
        countTask = new CountTask(device, new LiveCountModel.Callback() {
            @Override
            public void onCount(boolean isOverLimit, int currentCount) {
                if (!isLive() || !isShown) return;//防止在其他视图下面收回调
                Logger.debug("LivePresenter", "currentCount,  " + currentCount);
                if (isOverLimit) {
                    view.showMaxConnection();
                } else {
                    view.showLiveCount(currentCount);
                }
            }
        });
        countTask.execute();
    }


    private void onReachMaxClient() {
        Logger.info("LivePresenter", String.format("reach max client:%s, name:%s, isShown:%s",
                device.getSrcId(), device.getName(), isShown));
        // Live: the live check runs in 500 ms and, if nothing renders, stops the player and offers
        // a retry. Timeline: the player stops with a max-client message.
        if (isLive) {
            if (isShown) {
                handler.removeMessages(MSG_PLAY_LIVE_CHECK);
                handler.sendEmptyMessageDelayed(MSG_PLAY_LIVE_CHECK, 500L);
            }
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    view.stopPlayer();
                    view.showNoVideo(R.string.live_reach_max_client_ed);
                }
            });
        }
    }

    /**
     * Starts the wifi reader and then the battery reader, each on a new thread. Each call starts
     * two more threads, and the fields keep only the latest. Results reach the view through the
     * handler.
     */
    private void readDoorbellBattery() {
        readDoorbellWifi();
        batteryThread = new Thread(new Runnable() {
            @Override
            public void run() {
                String battery = device.getBatteryInfo();
                Logger.debug("LivePresenter", "GetDoorbellBatteryValue:" + battery);
                if (!TextUtils.isEmpty(battery)) {
                    int batteryValue = 0;
                    int percent = -1;
                    try {
                        JSONObject object = new JSONObject(battery);
                        batteryValue = object.optInt("battery");
                        percent = object.optInt("percent", -1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Message msg = handler.obtainMessage(MSG_UPDATE_BATTERY_VALUE, batteryValue, percent);
                    handler.sendMessage(msg);
                }
            }
        });
        batteryThread.start();
    }

    private void readDoorbellWifi() {
        wifiThread = new Thread(new Runnable() {
            @Override
            public void run() {
                String wifi = device.getWifiInfo();
                Logger.debug("LivePresenter", "GetDoorbellWifiStrength:" + wifi);
                // An empty answer, or no strength field, sends nothing.
                if (!TextUtils.isEmpty(wifi)) {
                    int wifiStrength = -1;
                    try {
                        JSONObject object = new JSONObject(wifi);
                        wifiStrength = object.optInt("strength", -1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (wifiStrength != -1) {
                        Message msg = handler.obtainMessage(MSG_UPDATE_WIFI_STRENGTH, wifiStrength, 0);
                        handler.sendMessage(msg);
                    }
                }
            }
        });
        wifiThread.start();
    }

    /**
     * With no registered device the clip fails at once with code -1. Otherwise the report is
     * prepared and a ClipTask runs; on completion it reports under "70014" with the session id and
     * posts MSG_CLIP_TASK_EXECUTE.
     */
    @Override
    public void makeClip(final ClipRequest req) {
        final Device dev = DeviceManager.getInstance().findDevice(null, device.getSrcId());
        if (dev == null) {
            view.onClipResult(false, -1, "");
            return;
        }
        final CLGPTimelineMessage timelineMsg = CLGPManager.getInstance().getEventMsg("70014", CLGPTimelineMessage.class);
        timelineMsg.setClackTime(System.currentTimeMillis());
        CLGPDevice clgpDevice = new CLGPDevice();
        clgpDevice.setDeviceId(dev.getSrcId());
        clgpDevice.setServiceStatus(device.getServiceStatus());
        timelineMsg.setDevice(clgpDevice);
        timelineMsg.setType(1);
        timelineMsg.setSourcefrom(1);
        timelineMsg.setDataType(2);
        // This call leaves sourcefrom at the device's play record mode.
        timelineMsg.setSourcefrom(dev.getPlayRecordMode());
        new ClipTask(cloudApi, req, dev, new ClipTask.Callback() {
            @Override
            public void onFinished(ClipTask task, boolean isDownload, int code) {
                Logger.debug("LivePresenter", "makeClipTaskExecute error is " + code);
                timelineMsg.setStatusCode(code);
                timelineMsg.setEndTime(System.currentTimeMillis());
                CLGPManager.getInstance().onEvent(IPCamApplication.getAppContext(),
                        "70014", timelineMsg, sessionId);
                Message event = new Message();
                event.what = MSG_CLIP_TASK_EXECUTE;
                event.arg1 = isDownload ? 1 : 0;
                event.arg2 = code;
                event.obj = req.getFilePath();
                handler.sendMessage(event);
            }
        }).execute();
    }

    /**
     * IPC devices are addressed by their IPC id, all others by source id.
     */
    private String getCloudDeviceId() {
        return device.isIpc() ?
                device.getIpcId() : device.getSrcId();
    }

    /**
     * Asks the cloud to save the range start to end. It fails at once with code -1 when the device
     * is not registered. Results come back on the view's main-thread runner, and only code 0 marks
     * the range saved.
     */
    @Override
    public void saveToCloud(final long start, final long end) {
        final Device dev = DeviceManager.getInstance().findDevice(null, device.getSrcId());
        if (dev == null) {
            view.onClipResult(false, -1, "");
            return;
        }
        final CLGPTimelineMessage timelineMsg = CLGPManager.getInstance().getEventMsg("70014", CLGPTimelineMessage.class);
        timelineMsg.setClackTime(System.currentTimeMillis());
        CLGPDevice clgpDevice = new CLGPDevice();
        clgpDevice.setDeviceId(dev.getSrcId());
        clgpDevice.setServiceStatus(device.getServiceStatus());
        timelineMsg.setDevice(clgpDevice);
        timelineMsg.setType(2);
        timelineMsg.setSourcefrom(1);
        timelineMsg.setDataType(2);
        timelineMsg.setSourcefrom(dev.getPlayRecordMode());

        view.showProgressDialog(null, R.string.common_connecting_msg);
        String arg2 = "2";
        // For IPC devices the channel is put in front of "2", so channel 3 gives "32".
        if (device.isIpc()) arg2 = device.getChannel() + arg2;
        cloudApi.saveToCloud(getCloudDeviceId(), arg2, false, start, end, new ResultCallback<CloudRequestResult>() {
            @Override
            public void onResult(final CloudRequestResult result) {
                view.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        view.dismissProgressDialog();
                        if (result != null) {
                            timelineMsg.setStatusCode(result.getCode());
                            if (result.getCode() == 0) {
                                RecordManager.getInstance().markSaved(start, end);
                                view.onClipResult(true, 0, "");
                            } else {
                                view.onClipResult(false, -1, "");
                            }
                        } else {
                            timelineMsg.setStatusCode(-1);
                            view.onClipResult(false, -1, "");
                        }
                        timelineMsg.setEndTime(System.currentTimeMillis());
                        CLGPManager.getInstance().onEvent(IPCamApplication.getAppContext(),
                                "70014", timelineMsg, sessionId);
                    }
                });
            }
        });
    }

    @Override
    public void attachContext(Context context) {
        device.attachContext(context);
    }

    @Override
    public void reloadTimeline(long start) {
        // Reloads from the given start without the reconnect flag.
        if (device != null) {
            device.requestTimeline(start, false);
        }
    }

    @Override
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
        if (device != null) {
            device.setSessionId(sessionId);
        }
    }

    /**
     * Stays null until setSessionId is called, and the reports pass it as it is.
     */
    private String sessionId;

    @Override
    public void stopTalkAndRecord() {
        stopAudioCapture();
        stopRecording();
    }

    @Override
    public void loadEvents(long start) {
        // A new request from the page loads the events and the missed count again.
        recordsLoaded = false;
        countLoaded = false;
        loadEventsIfNeeded();
    }

    @Override
    public void onFaceClicked() {
        StatUtils.onEvent("1_Video_Face");
        stopTalkAndRecord();
    }

    @Override
    public void onShareClicked() {
        StatUtils.onEvent("1_Video_Share");
        // The device's share page, as the device list opens it: third-party builds carry a
        // per-device token, all others the account token.
        String shareToken = AppConfig.isThirdParty ? DeviceManager.getInstance().findDevice(null, device.getSrcId()).getToken()
                : AppContext.getInstance().getToken();
        view.startActivity(WebActivityIntents.createCloudHybridIntent(IPCamApplication.getAppContext(), device.getSrcId(), shareToken));
    }

    @Override
    public void onDefenceChanged(boolean on) {
        // Data point 25 is the gateway arm state: 0 armed, 1 disarmed, as the gateway list keeps
        // it.
        device.sendDataPoint(25, Integer.valueOf(on ? 0 : 1), new ResultCallback<EsdRequestResult>() {
            @Override
            public void onResult(EsdRequestResult req) {
                checkToken(req == null ? -1 : req.getFailflag());
                if (req == null || req.getFailflag() != 0) {
                    view.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            view.showToast(R.string.common_fail_et);
                            view.refreshStatus();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void showMore(android.app.Activity activity) {
        // The activity becomes the device's context before the controls are toggled.
        attachContext(activity);
        toggleRecordTimes();
    }

    @Override
    public void uploadCapture(CaptureUploader.Request request) {
        // Uploads with -1 for both coordinates.
        uploadCaptureRegion(-1, -1, request);
    }

    @Override
    public void uploadCaptureRegion(int x, int y, CaptureUploader.Request request) {
        // The dialog closes on the main-thread runner whatever the outcome; a toast appears only
        // on failure.
        view.showProgressDialog(null, R.string.common_connecting_msg);
        CaptureUploader.upload(device.getSrcId(), x, y, request, new CaptureUploader.Callback() {
            @Override
            public void onUploaded(final boolean ok) {
                view.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        view.dismissProgressDialog();
                        if (!ok) {
                            view.showToast(R.string.common_fail_et);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void refreshCloudService() {
        view.refreshCloudBanner();
        view.refreshStatus();
    }

    @Override
    public void onOrientationChanged(boolean landscape) {
        showRecordTimes();
        view.refreshSurface();
    }

    /**
     * Fetches the viewer count in the background. Each result goes to the callback on the task's
     * post-execute step.
     */
    private static class CountTask extends AsyncImageTask<Void, Void, String> {
        private LiveContract.Model device;
        private LiveCountModel.Callback callback;

        public CountTask(LiveContract.Model device, LiveCountModel.Callback callback) {
            this.device = device;
            this.callback = callback;
        }

        @Override
        protected String doInBackground(Void... params) {
            return device.getLiveCount();
        }

        @Override
        protected void onPostExecute(String response) {
            if (!TextUtils.isEmpty(response)) {
                LiveCountModel model = JsonUtils.fromJson(response, LiveCountModel.class);
                if (model != null) {
                    // Over the limit only when the sum exceeds Max_count: 3 + 2 = 5 with a maximum
                    // of 4 is over, while a maximum of 5 is not. An empty or unparsable answer
                    // calls nothing.
                    int count = model.P2P_live_count + model.Relay_live_count;
                    if (count > model.Max_count) {//Exceeding maximum number of browsing
                        callback.onCount(true, count);
                    } else {
                        callback.onCount(false, count);
                    }
                }
            }
        }
    }

    /**
     * Resets the relay configuration on the task's background thread; onPlayError starts it and
     * release() cancels it.
     */
    private static class ReleaseTask extends AsyncImageTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            AppConfig2.getInstance().resetRelay();
            return null;
        }
    }
}
