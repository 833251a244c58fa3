/*
 * Declares the two-way contract between the player page and the controls drawn around its video.
 * The page pushes state into the controls through the outer methods: covers, labels, timeline
 * position, status values and banners. The controls report taps, drags and requests back through
 * Callback. A few Callback members are not events but reads and writes of state the page keeps,
 * such as getCurrentEvent and the event-start-time flag, so the controls can query the page
 * without holding that state themselves.
 */
package com.arcsoft.closeli.dhlive;

import android.graphics.Bitmap;

import com.arcsoft.closeli.data.VideoRecord;
import com.arcsoft.closeli.data.EventItem;
import com.arcsoft.closeli.model.TimelineBannerBean;
import com.arcsoft.closeli.snapshot.SnapshotTask;
import com.arcsoft.closeli.widget.LayoutForTouch;
import com.privarex.devicecomponents.status.StatusInfo;
import com.privarex.devicecomponents.upgrade.UpdateStatus;
import com.v2.clsdk.model.EventInfo;

import java.util.List;

/**
 * The controls of the player page around the video: tabs, timeline, buttons, covers, menus and the
 * recent events. The page drives it; user actions come back through Callback.
 */
public interface LivePlayerUi {

    /** User actions on the controls. */
    interface Callback {
        void onEventSelected(VideoRecord record);

        void onLiveSelected();

        void onSleepClicked();

        void onShareClicked();

        void onBackClicked();

        void onSettingsClicked();

        void onRecordClicked();

        /**
         * Called with the record found at the chosen time, which may be absent, together with the
         * exact time, so the page can start playback there.
         */
        void onEventSeek(VideoRecord record, long time);

        /**
         * Reported with true when a timeline drag starts and false when it ends; LivePlayerUiImpl
         * seeks only after the false call.
         */
        void onTimelineDrag(boolean z);

        void onPlaybackClicked();

        void onSnapshotClicked();

        void onMuteClicked();

        void onTalkStart();

        void onTalkStop();

        /**
         * Receives the time to list events from: the selected time from the events button, or the
         * current time from the event list header.
         */
        void onEventsClicked(long time);

        /**
         * Carries the requested state, the opposite of the last one given to setCruiseState; the
         * button label changes only when the page calls setCruiseState.
         */
        void onCruiseToggled(boolean on);

        void onCloudAlbumClicked();

        void onFullscreenClicked();

        void onClipStarted(long time);

        void onUpgradeClicked();

        void onPrivacyClicked();

        void onMenuClosed();

        void onFaceClicked();

        void onPtzResetClicked();

        void onControlsTouched();

        /**
         * By the time this is called, LivePlayerUiImpl has already flipped its own defence label,
         * so the argument is the new state.
         */
        void onDefenceChanged(boolean on);

        void onAlbumClicked();

        void onBannerClicked(TimelineBannerBean banner, int index);

        void onDeleteSharedClicked();

        void onPtzStop();

        void onZoomChanged(float zoom);

        /**
         * Direction codes: 1 right, 2 left, 3 down, 4 up, sent on press; onPtzStop follows on
         * release or cancel.
         */
        void onPtzStart(int direction);

        void onFishEyeModeChanged(int mode);

        void onVideoInfoToggled();

        /**
         * The controls have already advanced and shown the new quality index before this call.
         */
        void onQualitySelected(int quality);

        /**
         * Asks for the next speed index; the label follows only when the page answers through
         * setPlaySpeed.
         */
        void onSpeedSelected(int speed);

        void onTimelineRefresh();

        /**
         * Start and end are milliseconds and end minus start is one minute in LivePlayerUiImpl;
         * the name passed there is empty.
         */
        void onMakeClip(long start, long end, String name);

        void onTabSelected(int tab);

        void onMoreClicked();

        void onLoadEvents(long time);

        /**
         * Requested with the timeline's current start and end whenever the timeline is reloaded,
         * including after a video is deleted.
         */
        void onLoadTimeline(long start, long end);

        VideoRecord getCurrentEvent();

        boolean hasEventStartTime();

        /**
         * LivePlayerUiImpl sets this to true just before onEventSelected when an event is picked
         * from the recent events list.
         */
        void setHasEventStartTime(boolean has);
    }

    void showZoomLimit(float zoom);

    void updateZoom(float zoom);

    void setCruiseState(boolean on);

    void showClipProgress(boolean show);

    VideoRecord findEventInRange(long start, long end);

    /**
     * LivePlayerUiImpl looks up by event id first and falls back to the record covering the time.
     */
    VideoRecord findEvent(long time, String eventId);

    void closeMenus();

    int getFishEyeMode();

    void onFishEyeReady();

    /**
     * The three contains methods take raw screen coordinates and return false for views that are
     * not shown.
     */
    boolean containsVideoPoint(float rawX, float rawY);

    boolean containsSurfacePoint(float rawX, float rawY);

    boolean containsControlPoint(float rawX, float rawY);

    void setPrivacyView(String privacyView, String privacyPtz);

    void onOrientationChanged(boolean landscape, boolean live);

    void setTouchListener(LayoutForTouch.OnDispatchTouchListener listener);

    boolean isTimelineMode();

    void updateLeftDays(int days);

    void release();

    void updateBattery(int battery, int percent);

    void updateSignal(int level);

    void showSleepState(boolean sleeping);

    void showPrivacyState(boolean on);

    void showOfflineState(boolean offline);

    void showDeviceOff();

    void showDeviceUpgrading();

    void showPlayer(boolean liveViewEnabled);

    void showDisconnected();

    void showLoading();

    void showPlaying(boolean live);

    void reloadTimeline();

    void refreshControls();

    void updatePlayProgress(long time, long playTime, boolean live, boolean playing, List<EventInfo.EventType> types, String bitrate);

    /**
     * The current time while live, otherwise the time under the timeline cursor.
     */
    long getSelectedTime();

    void setVideoRatio(int[] ratio);

    void showMessage();

    void updateTimelinePosition(long time, boolean live);

    void onTimelineLoaded();

    void setMute(boolean mute);

    void setTalkState(boolean talking);

    void setTalkEnabled(boolean enabled);

    void scrollTimelineTo(long time);

    void setControlsVisible(boolean visible);

    boolean isControlsVisible();

    void setRecordingState(boolean recording);

    void showRecordThumbnail(Bitmap frame);

    /** Returns true when the result was shown, false when the page should show its own tip. */
    boolean showSnapshotResult(SnapshotTask.Result result);

    void showPtzGuide();

    void hidePtzGuide();

    void toggleControls();

    void setControlsShown(boolean shown);

    void updateTab(int tab);

    void updateStatusInfo(StatusInfo info);

    void onStartLive();

    void onStartTimeline();

    void setDeviceName(String name);

    void refreshDeviceInfo();

    void refreshDeviceStatus();

    void refreshFishEye();

    void setBanners(List<TimelineBannerBean> banners);

    void updateCloudStatus(int status);

    void showDefenceButton(boolean show);

    boolean isDefenceButtonShown();

    void showPrivacyButton(boolean show);

    void showFaceButton(boolean show);

    void showShareButton(boolean show);

    void refreshStatus();

    void onVideoDeleted();

    void setDefenceState(boolean on);

    void updateNightMode(int mode);

    void refreshCloudBanner();

    void setPlaySpeed(int speed, boolean rendering);

    void showUpdateStatus(UpdateStatus status);

    void showUpdateFailed();

    void showUpdateProgress(int percent);

    void setTimelineLoading(boolean loading);

    void showRefreshView(boolean show);

    void showReplayView(boolean show);

    void showSoundWindow();

    void setTimelineAutoUpdate(boolean auto);

    void setLiveMode(boolean live);

    void setRecordTime(long millis);

    void setTalkVolume(int volume);

    void showEvents(List<EventItem> events);

    void setMissedEventCount(int count);

    void showLiveCount(int count);
}
