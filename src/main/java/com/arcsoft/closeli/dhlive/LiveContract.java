/*
 * Declares the interfaces that split the live page into a player view, a presenter, a device and
 * timeline model, and page settings, plus a generic result callback. Presenter extends
 * RecordManager.Listener, and Model's addListener and removeListener take that type, so a
 * presenter can register itself with the model. Presenter's attachContext, setSessionId,
 * setSequence, requestControl, releaseSession, releaseMp4Mux and checkUpdate have the same
 * signatures as Model's, and View takes library types such as UpdateStatus and StatusInfo for
 * display.
 */
package com.arcsoft.closeli.dhlive;

import android.content.Context;
import android.content.Intent;

import com.arcsoft.closeli.control.DeviceControl;
import com.arcsoft.closeli.data.ClipRequest;
import com.arcsoft.closeli.data.VideoRecord;
import com.arcsoft.closeli.data.EventItem;
import com.arcsoft.closeli.event.EventLoader;
import com.arcsoft.closeli.model.TimelineBannerBean;
import com.arcsoft.closeli.record.RecordManager;
import com.arcsoft.closeli.snapshot.SnapshotTask;
import com.h.a.session.TcpSession;
import com.privarex.devicecomponents.status.StatusInfo;
import com.privarex.devicecomponents.upgrade.ProgressListener;
import com.privarex.devicecomponents.upgrade.UpdateStatus;
import com.v2.clhttpclient.api.callback.ResultCallback;
import com.v2.clhttpclient.api.model.BellWakeUpResult;
import com.v2.clhttpclient.api.model.DeviceUpdateInfo;
import com.v2.clhttpclient.api.model.EsdRequestResult;
import com.v2.clhttpclient.api.model.GetMissedEventCountResult;
import com.v2.clsdk.model.EventInfo;
import com.v2.clsdk.player.VideoPlayer;
import com.v2.clsdk.record.RecordController;

import java.util.List;

/**
 * The live page: the player page (View), its presenter (Presenter), the camera and timeline data
 * behind it (Model) and the page's device options (Settings).
 */
public interface LiveContract {

    /**
     * Only requestWakeUp uses this type; getMissedEventCount and the callback form of
     * sendDataPoint take the HTTP library's ResultCallback instead.
     */
    interface Callback<T> {
        /** skip is true when the request was not sent (nothing to do). */
        void onResult(T result, boolean skip);
    }

    interface Settings {
        boolean isLivePage();
    }

    /** Firmware update state of the device shown. */
    interface UpdateState {
        /**
         * Returns the same UpdateStatus type that View.showUpdateStatus accepts, so the state can
         * be passed straight to the page.
         */
        UpdateStatus getStatus();
    }

    /**
     * Listener registration comes in add and remove pairs that take the same type.
     */
    interface Model {
        void addListener(RecordManager.Listener listener);

        void removeListener(RecordManager.Listener listener);

        /**
         * Takes the upgrade package's ProgressListener, from the same package as the UpdateStatus
         * behind getUpdateState.
         */
        void addProgressListener(ProgressListener listener);

        void removeProgressListener(ProgressListener listener);

        void attachContext(Context context);

        void checkUpdate();

        void clearTimeline();

        void openTimelineSession();

        void closeTimelineSession();

        void requestTimeline(long start, boolean reconnect);

        /**
         * Presenter.getEventTypes has the same parameter and return type.
         */
        List<EventInfo.EventType> getEventTypes(long time);

        /**
         * Events come back through EventLoader.Callback; View.showEvents takes a list of
         * EventItem.
         */
        void loadEvents(EventLoader.Callback callback);

        void getMissedEventCount(ResultCallback<GetMissedEventCountResult> callback);

        boolean supportsMissedEvents();

        boolean hasEventCount();

        int getEventCount();

        String getLiveCount();

        boolean isLiveCountDisabled();

        String getBatteryInfo();

        String getWifiInfo();

        int getCaptureVolume();

        int getChannel();

        String getDeviceKey();

        String getIpcId();

        boolean isIpc();

        int getLiveChannel();

        String getName();

        String getSrcId();

        int getServiceStatus();

        int getPowerState();

        void setPowerState(int state);

        boolean isPowerOn();

        UpdateState getUpdateState();

        void setUpdateInfo(DeviceUpdateInfo info);

        boolean hasUpdateResult();

        boolean isInUpdate();

        boolean isUpgrading();

        boolean isShowingUpdate();

        boolean isWaitingUpdate();

        boolean isDoorbell();

        boolean isOnline();

        boolean isLowLatency();

        void setLowLatency(boolean lowLatency);

        boolean isNewP2P();

        boolean isRelayMode();

        boolean isDirectConnected();

        boolean isStreamActive();

        boolean isLocalPlayback();

        boolean isSdCardMode();

        boolean isFullDuplex();

        boolean isMute();

        void setMute(boolean mute);

        boolean usesLocalVolume();

        void setLocalVolume(int volume);

        void setVolume(int volume);

        boolean isRecordTimesPinned();

        boolean shouldShowSoundWindow();

        void sendDataPoint(int id, Object value);

        /**
         * One overload takes no callback; this one reports an EsdRequestResult.
         */
        void sendDataPoint(int id, Object value, ResultCallback<EsdRequestResult> callback);

        void setSequence(int seq);

        void requestControl(DeviceControl.Callback callback);

        /**
         * Takes a value and step pair, the same pair that Presenter.sendControlValue receives.
         */
        void requestControl(int value, int step, DeviceControl.Callback callback);

        void setForceReconnect(boolean force);

        void startRecord(RecordController.Listener listener);

        void stopRecord();

        void releaseMp4Mux();

        /**
         * Has the same parameter shape as Presenter.startAudioTalk, a TcpSession followed by a
         * long.
         */
        void startAudioCapture(TcpSession session, long audioOutput);

        void stopAudioCapture();

        /**
         * The skip flag in Callback separates a real result from a request that was never sent.
         */
        void requestWakeUp(Callback<BellWakeUpResult> callback);

        void wakeUp();

        void syncStatus();

        void resume();

        void pause();

        void releaseSession();

        void unregister();

        void setSessionId(String sessionId);
    }

    /** The player page. */
    interface View {
        void stopPlayer();

        void suspendView();

        void refreshSurface();

        boolean isPlaying();

        int getPlayerState();

        boolean isRendering();

        long getPlayTime();

        String getSrcId();

        void updateBattery(int battery, int percent);

        void updateSignal(int level);

        void showSleepState(boolean sleeping);

        void showPrivacyState(boolean on);

        void showProgressDialog(String title, int messageRes);

        void dismissProgressDialog();

        void showToast(int res);

        void onNetworkChanged(boolean connected);

        void showOfflineState(boolean offline);

        void showDeviceOff();

        void showUpdatingView();

        void refreshDeviceOff();

        void showPlayer(boolean liveViewEnabled);

        void showConnectionLost();

        void showMaxConnection();

        void showLoading();

        /** live is true when the first frame is of live video. */
        void onFirstFrameRendered(boolean live);

        void onTimelineChanged(boolean cleared);

        void resetPlayId(boolean restart);

        void refreshControls();

        void updatePlayProgress(long time);

        long getSelectedTime();

        void showNoVideo(int messageRes);

        void setTimelinePosition(long time, boolean live);

        void onTimelineLoaded();

        /** The timeline's loading spinner; once it goes, the page shows what was loaded. */
        void setSpinner(boolean show);

        void showFatalDialog(int messageRes);

        void onInvalidToken();

        void setMuteState(boolean mute);

        void setTalkState(boolean talking);

        void setAudioTalkEnabled(boolean enabled);

        void scrollTimelineTo(long time);

        void setControlsVisible(boolean visible);

        void setRecording(boolean recording);

        void onRecordFinished(boolean ok, String path, boolean fullScreen);

        void onSnapshotResult(SnapshotTask.Result result);

        void showPtzGuide();

        void hidePtzGuide();

        void onSingleTapped();

        void updateTab(int tab);

        void updateStatusInfo(StatusInfo info);

        void startPlayLiveData();

        void playTimeline(long[] timelineInfo, String key, boolean seekFromTimeline);

        void setBanners(List<TimelineBannerBean> banners);

        void updateCloudStatus(int status);

        void updateLeftDays(int days);

        void showDefenceButton(boolean show);

        boolean isDefenceButtonShown();

        void showPrivacyButton(boolean show);

        void showFaceButton(boolean show);

        boolean isMobileNetwork();

        void showMobileNetworkDialog();

        void showShareButton(boolean show);

        /** Opens another page over this one. */
        void startActivity(Intent intent);

        void refreshStatus();

        void closePage();

        void showUpgradeDialog();

        void onClipResult(boolean ok, int code, String name);

        void onDeleteVideoResult(boolean ok, int code);

        void updateNightMode(int mode);

        void refreshCloudBanner();

        void setPlaySpeed(int speed);

        /**
         * Lets a caller that holds only the View, such as a presenter, hand it a Runnable to run
         * on the page's main thread.
         */
        void runOnMainThread(Runnable runnable);

        void showUpdateStatus(UpdateStatus status);

        void showUpdateFailed();

        void showUpdateProgress(int percent);

        void setRefreshing(boolean refreshing);

        void showRefreshPlayView(boolean show);

        void showRefreshPanel(boolean show);

        void showPlayerPanel(boolean show);

        void showReplayView(boolean show);

        void showSoundWindow();

        void setTimelineAutoUpdate(boolean auto);

        void setLiveMode(boolean live);

        void setRecordTime(long millis);

        boolean isRecordTimesShown();

        void setVolume(int volume);

        void showEvents(List<EventItem> events);

        void setMissedEventCount(int count);

        void showEventCount(int count);

        void showLiveCount(int count);
    }

    interface Presenter extends RecordManager.Listener {
        boolean isLive();

        boolean isPlaySDCard();

        void stopPlayback();

        void onNetworkReconnect();

        /**
         * The returned VideoRecord has a null event for a plain section, so isEvent should be
         * checked before getEvent is used.
         */
        VideoRecord getCurrentRecord();

        List<EventInfo.EventType> getEventTypes(long start);

        void startTimeline(long start);

        void onResume(boolean lastIsSDCard);

        void onWindowFocusChanged(boolean hasFocus);

        void onPause(boolean toSetting);

        void onDestroy();

        void onTimelineScrollStart();

        /**
         * VideoRecord.contains tests a time against the span from startTime up to but not
         * including startTime + duration. Example: a record at 1000 lasting 500 contains 1000 and
         * 1499 but not 1500.
         */
        void onTimelineRecordSelected(VideoRecord record, long seekTimeStamp);

        /**
         * VideoRecord.isEvent can also tell from the record alone whether it carries an event.
         */
        void onPlayEvent(boolean isEventPlay, VideoRecord record, long seekTimeStamp);

        void onGotoLivePressed();

        void onLiveRequested(boolean isLive);

        void stopAudioTalkIfHalfDuplex();

        void onPlaySuccess(boolean timelineReady);

        void onPlayError(int errorCode);

        void onPlayCompleted();

        void onPlayTimelineNearEnd();

        void onPlayVCodec();

        void onPlayStopped();

        void onRecordClick();

        void stopRecordTimer();

        void releaseMp4Mux();

        void resetControlValue();

        void setProfile(int profile);

        void sendControlValue(int value, int step);

        void setSequence(int seq);

        void requestControl(DeviceControl.Callback callback);

        void requestControl(int value, int step, DeviceControl.Callback callback);

        void onRetryPlay(boolean clicked);

        void cancelShare();

        void setVolume(int value);

        void refreshRecordTime();

        void scheduleHideRecordTimes();

        void pauseTimeline();

        void onMuteClick();

        boolean isAudioTalking();

        /**
         * The TcpSession and long here match Model.startAudioCapture's parameters.
         */
        void startAudioTalk(TcpSession session, long ticktime);

        void stopAudioTalk();

        void releaseSession();

        /**
         * Takes the SDK's VideoPlayer and a target file name as a String.
         */
        void captureFrame(Context context, VideoPlayer videoPlayer, String file);

        void checkUpdate();

        boolean onBackPressed();

        void replayEvent();

        void seekToRecordEnd();

        void onRefreshClick();

        void turnOnDevice(boolean play);

        void onTurnOnOff(boolean turnOn);

        void onDeviceOnline();

        void onDeviceOffline();

        void scheduleCheckTime();

        void onWakeUpDoorBellClick(boolean start);

        void toggleRecordTimes();

        void setTimelineScale(int scale);

        void makeClip(ClipRequest req);

        void saveToCloud(long start, long end);

        void attachContext(Context context);

        void reloadTimeline(long start);

        void setSessionId(String sessionId);

        void stopTalkAndRecord();

        void loadEvents(long start);

        void onFaceClicked();

        void onShareClicked();

        void onDefenceChanged(boolean on);

        void showMore(android.app.Activity activity);

        /**
         * Gets the same request that FaceCapturePanel.Callback.onCapture receives, which holds the
         * grabbed frame.
         */
        void uploadCapture(com.arcsoft.closeli.capture.CaptureUploader.Request request);

        /**
         * x and y are the tap scaled into frame pixels by FaceCapturePanel. Example: a tap at 100
         * on a 400-wide view over a 1280-wide frame gives 100 * 1280 / 400 = 320.
         */
        void uploadCaptureRegion(int x, int y, com.arcsoft.closeli.capture.CaptureUploader.Request request);

        void refreshCloudService();

        void onOrientationChanged(boolean landscape);
    }
}
