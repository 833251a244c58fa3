/*
 * Drives a camera's live and recorded video screen. onCreate resolves the device from the launch
 * intent and builds the session, data model, options and presenter. From then on the presenter
 * steers the screen through the LiveContract.View methods, and user actions flow from the UI
 * callback back into the presenter. The player listener only posts codes 30000 to 30002 to a
 * handler, so onPlayerState, onPlayMessage and onPlayerSize run on the handler's thread rather
 * than the callback's. A touch listener splits single-finger input (taps and PTZ slides) from
 * two-finger pinches inside the video (zoom). The bus subscription, broadcast receiver and
 * listeners registered in onCreate are removed again in onDestroy.
 */
package com.arcsoft.closeli.dhlive;

import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MotionEventCompat;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.arcsoft.closeli.AdvertService;
import com.arcsoft.closeli.AppConfig;
import com.arcsoft.closeli.ApplicationManager;
import com.arcsoft.closeli.IPCamApplication;
import com.arcsoft.closeli.Logger;
import com.arcsoft.closeli.adddevice.report.PlayEventReporter;
import com.arcsoft.closeli.alarm.SoundWarningPlayer;
import com.arcsoft.closeli.aplink.ApCameraManager;
import com.arcsoft.closeli.aplink.helper.ApDeviceHelper;
import com.arcsoft.closeli.cache.ThumbnailCache;
import com.arcsoft.closeli.capture.CaptureUploader;
import com.arcsoft.closeli.cloudalbum.ui.CloudAlbumActivity;
import com.arcsoft.closeli.data.ClipRequest;
import com.arcsoft.closeli.data.EventItem;
import com.arcsoft.closeli.data.VideoRecord;
import com.arcsoft.closeli.dhmain2.ContentActivity;
import com.arcsoft.closeli.dhmain2.item.CameraInfoItem;
import com.arcsoft.closeli.dhsetting.DHSettingActivity;
import com.arcsoft.closeli.event.AppEvent;
import com.arcsoft.closeli.fulllink.CLGPManager;
import com.arcsoft.closeli.fulllink.model.CLGPAudioTalkMessage;
import com.arcsoft.closeli.fulllink.model.CLGPDevice;
import com.arcsoft.closeli.fulllink.model.CLGPTimelineMessage;
import com.arcsoft.closeli.h5.DHWebActivity;
import com.arcsoft.closeli.model.TimeSection;
import com.arcsoft.closeli.model.TimelineBannerBean;
import com.privarex.cljsbridge.NetworkUtils;
import com.arcsoft.closeli.permission.PermissionHelper;
import com.arcsoft.closeli.display.DisplayConfig;
import com.arcsoft.closeli.snapshot.SnapshotTask;
import com.arcsoft.closeli.stats.ShowTimeTracker;
import com.arcsoft.closeli.stats.StatUtils;
import com.arcsoft.closeli.upgrade.FirmwareUpdateHelper;
import com.arcsoft.closeli.utils.CommonDialog;
import com.arcsoft.closeli.utils.CommonUtils;
import com.arcsoft.closeli.utils.DialogBuilder;
import com.arcsoft.closeli.utils.DisplayHelper;
import com.arcsoft.closeli.utils.PermissionDialogs;
import com.arcsoft.closeli.utils.PrefsHelper;
import com.arcsoft.closeli.utils.SafeHandler;
import com.arcsoft.closeli.utils.ScreenUtils;
import com.arcsoft.closeli.utils.TimeUtils;
import com.arcsoft.closeli.utils.TimeZoneUtils;
import com.arcsoft.closeli.utils.WakeLockHelper;
import com.arcsoft.closeli.utils.WebActivityIntents;
import com.arcsoft.closeli.utils.WebIntentHelper;
import com.arcsoft.closeli.widget.LayoutForTouch;
import com.arcsoft.closeli.widget.NewTimeline;
import com.arcsoft.util.FileSizeFormat;
import com.privarex.event.EventBusProvider;
import com.privarex.devicecomponents.Device;
import com.privarex.devicecomponents.DeviceManager;
import com.privarex.devicecomponents.DeviceStatus;
import com.privarex.devicecomponents.status.StatusInfo;
import com.privarex.devicecomponents.upgrade.UpdateStatus;
import com.privarex.task.AsyncImageTask;
import com.pelderex.MediaPlayer.CMMFMediaPlayer;
import com.p2p.client.MessageCenter;
import com.p2p.client.session.SessionEvent;
import com.p2p.client.session.StreamSession;
import com.p2p.client.stats.RttMonitor;
import com.pixplus.aws.R;
import com.v2.cloud.api.TimelineApi;
import com.v2.clhttpclient.AppContext;
import com.v2.clhttpclient.api.callback.ResultCallback;
import com.v2.clhttpclient.api.model.ShareIdToTokenResult;
import com.v2.clsdk.DeviceSession;
import com.v2.clsdk.elk.ProtoLogManager;
import com.v2.clsdk.log.SdkLog;
import com.v2.clsdk.model.EventInfo;
import com.v2.clsdk.player.CLXPlayerView;
import com.v2.clsdk.player.InnerDataSource;
import com.v2.clsdk.player.PlayerController;
import com.v2.clsdk.player.PlayerHandle;
import com.v2.clsdk.player.PlayerListener;
import com.v2.clsdk.player.PlayerViewCallback;
import com.v2.clsdk.player.StreamConfig;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Implements the view side of LiveContract: the presenter created in onCreate calls these methods,
 * and most of them pass straight to uiController after a null check. The fields built in onCreate
 * (device, liveOptions, mp4Recorder, presenter, uiController, playerController) are read without
 * checks in many handlers. Those handlers therefore assume onCreate ran to its end; onCreate
 * finishes early when no device is found.
 */
public class DHRefactorPlayerActivity extends BaseDeviceActivity implements LiveContract.View {
    private static final float[] PLAY_SPEEDS = {0.5f, 1.0f, 2.0f, 4.0f};
    /**
     * Copied from liveOptions.isFishEye in onCreate. It also clears the global
     * AppConfig.cloudEnabled, makes updateDisplaySize use a 1:1 ratio in portrait, and keeps the
     * cached thumbnail hidden in initViews.
     */
    boolean fishEyeEnabled = false;
    /**
     * Set true when the player reports state 9, or state 8 while not suspended, and cleared by
     * stopPlayer and suspendView. It gates pinch zoom, PTZ slides, seek-only timeline playback,
     * the exit snapshot and the stub-status broadcast in stopPlayer.
     */
    boolean isRendering = false;
    /**
     * Raised by stopPlayer before release and lowered again on player states 2, 5 and 6. While it
     * is true, startPlayLiveData rebuilds the player instead of seeking the existing one.
     */
    boolean isReleasing = false;
    /**
     * Last ACTION_DOWN position in view coordinates, written by the touch listener and read by
     * handleSlide to measure how far the finger travelled before ACTION_UP.
     */
    float downX = 0.0f;
    float downY = 0.0f;
    /**
     * Shared with the data model and presenter built in onCreate; for a private share, initViews
     * stores the token fetched for the share id in it under "token".
     */
    private TimelineApi timelineApi = AdvertService.getInstance().getTimelineApi();
    /**
     * Reset to false on every onResume and set from liveOptions.isDoorbell when the settings
     * screen is opened, so the following onPause mutes the player and calls
     * presenter.onPause(true).
     */
    private boolean isGateway = false;
    /**
     * Registered with MessageCenter at the end of onCreate and removed in onDestroy; each callback
     * hands its data to the presenter.
     */
    final MessageCenter.Listener dataListener = new MessageCenter.Listener() {
        @Override
        public void onData(int type, int code, String str, byte[] data) {
            DHRefactorPlayerActivity.this.presenter.onCameraNotification(type, code, str);
        }

        // The message is rewritten into a src id when it is JSON carrying a device id. Channel 0
        // or a missing channel gives the device id itself, and a positive channel asks
        // DeviceManager for that channel's src id. Example: {"deviceid":"D","channelno":2} becomes
        // getChannelSrcId("D", "2"), while {"deviceid":"D"} becomes "D". JSON without "deviceid"
        // becomes the empty string that optString returns.
        @Override
        public void onDeviceMessage(String message, int type) {
            try {
                JSONObject jSONObject = new JSONObject(message);
                String optString = jSONObject.optString("deviceid");
                int optInt = jSONObject.optInt("channelno");
                if (optInt > 0) {
                    message = DeviceManager.getInstance().getChannelSrcId(optString, String.valueOf(optInt));
                } else {
                    message = optString;
                }
            } catch (Exception e) {
                // not a device message in JSON form: pass it on unchanged
            }
            DHRefactorPlayerActivity.this.presenter.onTcpBufferAudioTalkStatusChanged(message, type);
        }

        @Override
        public void onNotify(String message) {
            DHRefactorPlayerActivity.this.presenter.onTcpBufferMessage(message);
        }
    };
    /**
     * At most one is kept; showProgressDialog dismisses the previous one before creating the next,
     * and dismissProgressDialog clears the field.
     */
    private ProgressDialog progressDialog;
    /**
     * Frame grabbed when recording starts; onRecordFinished shows it as the record thumbnail in
     * portrait, and onDestroy drops the reference.
     */
    private Bitmap lastFrame;
    /**
     * Taken from the player view after preparePlayer in startPlayLiveData and handed to
     * startAudioTalk; it stays null until live playback has been started once.
     */
    StreamSession streamSession;
    private LivePlayerUi uiController;
    private LiveContract.Presenter presenter;
    private LiveDeviceOptions liveOptions;
    private Device device;
    private String srcId;
    private long startTimeMillis;
    private String playId;
    private CLXPlayerView playerView;
    private PlayerController playerController;
    private ViewGroup videoContainer;
    private TextView msgText;
    private ProgressBar loadingBar;
    private TextView tipsText;
    private View coverView;
    private ImageView firstImage;
    /**
     * Both stay 0 until the first size callback; updateDisplaySize uses the video size only when
     * both are non-zero.
     */
    private int videoWidth;
    private int videoHeight;
    private GestureDetector gestureDetector;
    private DisplayHelper displayHelper;
    /**
     * Starts as the edition's aspect ratio and is rewritten by updateDisplaySize; updateLayout
     * hands it to the UI only in landscape and passes {1, 1} in portrait.
     */
    private int[] displaySize = AppConfig.edition.getAspectRatio();
    /**
     * Filled once in onCreate by CommonUtils.getScreenSize; read for the thumbnail height, the
     * container height, the landscape scale ratio and the PTZ step size.
     */
    private int[] screenSize = new int[2];
    /**
     * Last seen record mode; notifyDeviceChange compares it with the new device value and asks the
     * presenter to reload timeline settings only when it differs.
     */
    private int playRecordMode;
    /**
     * Last seen fisheye install position; a change reported through notifyDeviceChange reapplies
     * the UI's fisheye mode to the player.
     */
    private String fishEyePos;
    /**
     * Thumbnail height-to-width ratio folded to at most 1. It stays 0 when no thumbnail was shown,
     * and updateFirstImageHeight then leaves the image height alone.
     */
    private float imageAspect = 0.0f;
    /**
     * Set when a second finger lands and cleared on the next first-finger down, so handleSlide
     * never takes a pinch as a PTZ slide.
     */
    private boolean doubleFingerZoom = false;
    /**
     * True when the last ACTION_DOWN landed in the video area; handleSlide requires it and
     * ACTION_UP clears it.
     */
    private boolean touchDownInSurface = false;
    /**
     * Finger distance when the second finger went down; each later two-finger move compares
     * against it to tell pinching in from spreading out.
     */
    private float pinchStartDistance;
    private Dialog mobileDataDialog = null;
    private Dialog updateDialog = null;
    private Dialog deleteDialog = null;
    /**
     * Key passed with every seekTimeline call; it is set at the start of each playTimeline.
     */
    private String timelineKey;
    private boolean enabled = true;
    /**
     * Makes the low-battery alarm appear at most once for the life of this activity.
     */
    private boolean lowBatteryShown = false;
    /**
     * Passed to seekTimeline; it is not reassigned anywhere in this class.
     */
    private StreamConfig.PlayType playMode = StreamConfig.PlayType.TYPE_NORMAL;
    /**
     * Non-null while the fatal dialog is up, which keeps showFatalDialog from stacking a second
     * one; the OK button clears it.
     */
    private Dialog errorDialog;
    /**
     * The LiveDataModel built in onCreate. This class reads the record handle, mute state, talk
     * availability and clip time sections from it.
     */
    private LiveDataModel mp4Recorder;
    /**
     * Codes the player listener posts. The handler switch tests the same values as literals, so
     * the two must stay equal.
     */
    private final int msgPlayerState = 30000;
    private final int msgPlayerEvent = 30001;
    private final int msgPlayerSize = 30002;
    /**
     * Runs on the handler's thread. Code 20 hides the tip, and code 21 is the AP timeout queued 30
     * s after onCreate for AP devices. Codes 30000 to 30002 carry player state, message and size
     * in arg1 and arg2. Every case returns false.
     */
    private Handler.Callback handlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 20:
                    DHRefactorPlayerActivity.this.hideTipsAnimated();
                    return false;
                case 21:
                    Logger.debug("DHPlayerActivity", "playState is ap timeout ");
                    DHRefactorPlayerActivity.this.showApFailDialog();
                    return false;
                case 30000:
                    DHRefactorPlayerActivity.this.onPlayerState(message.arg1, message.arg2);
                    return false;
                case 30001:
                    DHRefactorPlayerActivity.this.onPlayMessage(message.arg1, message.arg2);
                    return false;
                case 30002:
                    DHRefactorPlayerActivity.this.onPlayerSize(message.arg1, message.arg2);
                    return false;
                default:
                    return false;
            }
        }
    };
    /**
     * Created during field initialisation, before onCreate runs, around the callback above.
     */
    private Handler handler = new SafeHandler(this.handlerCallback);
    private CommonDialog apFailDialog;
    /**
     * True when the launch intent carried .EventStartTime; the UI reads and changes it through the
     * callback.
     */
    private boolean hasEventStart;
    /**
     * Round-trip info fetched at each live start and printed by InfoTicker.
     */
    private RttMonitor.RttInfo rttInfo;
    /**
     * Installed on the controller in initViews. Each callback only copies its two ints into a
     * handler message, so all handling happens in onPlayerState, onPlayMessage and onPlayerSize on
     * the handler's thread. onPlayerEvent is ignored.
     */
    PlayerListener playerListener = new PlayerListener() {
        @Override
        public void onStateChanged(int state, int code) {
            Message obtainMessage = DHRefactorPlayerActivity.this.handler.obtainMessage();
            obtainMessage.what = 30000;
            obtainMessage.arg1 = state;
            obtainMessage.arg2 = code;
            DHRefactorPlayerActivity.this.handler.sendMessage(obtainMessage);
        }

        @Override
        public void onMessage(int msg, int arg) {
            Message obtainMessage = DHRefactorPlayerActivity.this.handler.obtainMessage();
            obtainMessage.what = 30001;
            obtainMessage.arg1 = msg;
            obtainMessage.arg2 = arg;
            DHRefactorPlayerActivity.this.handler.sendMessage(obtainMessage);
        }

        @Override
        public void onVideoSizeChanged(PlayerHandle playerHandle, int width, int height) {
            Logger.info("DHPlayerActivity", String.format("player width = [%s], height = [%s]", Integer.valueOf(width), Integer.valueOf(height)));
            Message obtainMessage = DHRefactorPlayerActivity.this.handler.obtainMessage();
            obtainMessage.what = 30002;
            obtainMessage.arg1 = width;
            obtainMessage.arg2 = height;
            DHRefactorPlayerActivity.this.handler.sendMessage(obtainMessage);
        }

        @Override
        public void onPlayerEvent(CMMFMediaPlayer player, String event, String data) {
        }
    };
    private Dialog lowBatteryDialog = null;
    /**
     * Set before each runtime permission request. onPause and onResume then skip their normal work
     * once, so the system permission dialog does not pause and resume playback; onResume clears
     * it.
     */
    private boolean waitingPermission = false;
    /**
     * Attached through uiController.setTouchListener in initGestureDetector, and sees every event
     * dispatched to that layout, including touches on the controls.
     */
    private LayoutForTouch.OnDispatchTouchListener touchListener = new LayoutForTouch.OnDispatchTouchListener() {
        @Override
        public void onDispatchTouchEvent(MotionEvent motionEvent) {
            // action & 255 is the masked action, 0 being ACTION_DOWN. downInControls is decided
            // only here, so a gesture that starts on the controls stays withheld from the player
            // view until the next down.
            if ((motionEvent.getAction() & 255) == 0) {
                Logger.info("TouchListener", "TouchListener Down Event");
                DHRefactorPlayerActivity.this.downX = motionEvent.getX();
                DHRefactorPlayerActivity.this.downY = motionEvent.getY();
                DHRefactorPlayerActivity.this.downInControls = DHRefactorPlayerActivity.this.isInControlArea(motionEvent.getRawX(), motionEvent.getRawY());
            }
            // The player view gets events only inside both the surface and the video area.
            if (!DHRefactorPlayerActivity.this.downInControls && DHRefactorPlayerActivity.this.isInSurface(motionEvent.getRawX(), motionEvent.getRawY()) && DHRefactorPlayerActivity.this.isInVideoArea(motionEvent.getRawX(), motionEvent.getRawY())) {
                DHRefactorPlayerActivity.this.playerView.dispatchTouchEvent(motionEvent);
            }
            if (!DHRefactorPlayerActivity.this.isRendering) {
                Logger.debug("DHPlayerActivity", "player is not rendering");
            }
            // The gesture detector gets the same filtered events; its confirmed single tap toggles
            // the record-time overlay through the presenter.
            if (DHRefactorPlayerActivity.this.isInVideoArea(motionEvent.getRawX(), motionEvent.getRawY()) && DHRefactorPlayerActivity.this.isInSurface(motionEvent.getRawX(), motionEvent.getRawY())) {
                Logger.debug("DHPlayerActivity", "touch player area, action:" + motionEvent.getActionMasked());
                DHRefactorPlayerActivity.this.gestureDetector.onTouchEvent(motionEvent);
            }
            int action = motionEvent.getAction();
            // The single-finger branch runs unless exactly two pointers sit inside the video area
            // of a non-fisheye device. Fisheye pinches therefore never reach the zoom code below
            // and are left to the player view.
            if (motionEvent.getPointerCount() != 2 || !DHRefactorPlayerActivity.this.isInVideoArea(motionEvent.getRawX(), motionEvent.getRawY()) || DHRefactorPlayerActivity.this.liveOptions.isFishEye()) {
                switch (action & 255) {
                    // On ACTION_DOWN a new gesture starts: the pinch flag is cleared, and a down
                    // on the surface but outside the video area restarts the timer that hides the
                    // record times.
                    case 0:
                        DHRefactorPlayerActivity.this.downX = motionEvent.getX();
                        DHRefactorPlayerActivity.this.downY = motionEvent.getY();
                        if (DHRefactorPlayerActivity.this.isInVideoArea(motionEvent.getRawX(), motionEvent.getRawY())) {
                            DHRefactorPlayerActivity.this.touchDownInSurface = true;
                            Logger.debug("DHPlayerActivity", "touch player area down, mPointerCount == 1");
                        }
                        DHRefactorPlayerActivity.this.doubleFingerZoom = false;
                        if (DHRefactorPlayerActivity.this.isInSurface(motionEvent.getRawX(), motionEvent.getRawY()) && !DHRefactorPlayerActivity.this.isInVideoArea(motionEvent.getRawX(), motionEvent.getRawY())) {
                            DHRefactorPlayerActivity.this.presenter.scheduleHideRecordTimes();
                        }
                        break;
                    // On ACTION_UP the finger's travel since the down is checked as a possible PTZ
                    // slide before the down flag is cleared.
                    case 1:
                        Logger.debug("DHPlayerActivity", "touch player area up, mPointerCount == 1");
                        if (DHRefactorPlayerActivity.this.isInVideoArea(motionEvent.getRawX(), motionEvent.getRawY()) && DHRefactorPlayerActivity.this.isInSurface(motionEvent.getRawX(), motionEvent.getRawY())) {
                            DHRefactorPlayerActivity.this.handleSlide(motionEvent);
                        }
                        DHRefactorPlayerActivity.this.touchDownInSurface = false;
                        // While playing, every lift restarts the hide timer, so the overlay stays
                        // up as long as the user keeps touching.
                        if (DHRefactorPlayerActivity.this.isPlaying()) {
                            DHRefactorPlayerActivity.this.presenter.scheduleHideRecordTimes();
                        }
                        if (DHRefactorPlayerActivity.this.isInSurface(motionEvent.getRawX(), motionEvent.getRawY()) && !DHRefactorPlayerActivity.this.isInVideoArea(motionEvent.getRawX(), motionEvent.getRawY())) {
                            DHRefactorPlayerActivity.this.presenter.scheduleHideRecordTimes();
                        }
                        break;
                    // ACTION_MOVE only restarts the hide timer, and only for moves on the surface
                    // outside the video.
                    case 2:
                        Logger.debug("DHPlayerActivity", "touch player area move, mPointerCount == 1");
                        if (DHRefactorPlayerActivity.this.isInSurface(motionEvent.getRawX(), motionEvent.getRawY()) && !DHRefactorPlayerActivity.this.isInVideoArea(motionEvent.getRawX(), motionEvent.getRawY())) {
                            DHRefactorPlayerActivity.this.presenter.scheduleHideRecordTimes();
                        }
                        break;
                    default:
                        break;
                }
            } else {
                switch (action & 255) {
                    // The controller reports zoom in percent, so 150 becomes 1.5. Pinching in at
                    // 1.0 or below shows the lower limit and holds 1.0, and spreading at or above
                    // the device maximum holds that maximum. Example with maximum 4: zoom 400 and
                    // a growing distance give 4.0 plus the limit hint, while zoom 250 passes 2.5
                    // unchanged to updateZoom.
                    case 2:
                        if (DHRefactorPlayerActivity.this.playerController != null && DHRefactorPlayerActivity.this.isRendering) {
                            float displayZoom = DHRefactorPlayerActivity.this.playerController.getDisplayZoom() / 100.0f;
                            Logger.debug("onDispatchTouchEvent1", "touch player area, scale:" + displayZoom);
                            float pinchDistance = DHRefactorPlayerActivity.this.getPinchDistance(motionEvent);
                            if (displayZoom <= 1.0f && pinchDistance < DHRefactorPlayerActivity.this.pinchStartDistance) {
                                DHRefactorPlayerActivity.this.uiController.showZoomLimit(1.0f);
                                displayZoom = 1.0f;
                            } else if (displayZoom >= DHRefactorPlayerActivity.this.device.getMaxZoom() && pinchDistance > DHRefactorPlayerActivity.this.pinchStartDistance) {
                                displayZoom = DHRefactorPlayerActivity.this.device.getMaxZoom();
                                DHRefactorPlayerActivity.this.uiController.showZoomLimit(displayZoom);
                            }
                            DHRefactorPlayerActivity.this.uiController.updateZoom(displayZoom);
                        }
                        break;
                    // 5 is ACTION_POINTER_DOWN: the second finger fixes the start distance and
                    // marks the gesture as a pinch.
                    case 5:
                        DHRefactorPlayerActivity.this.doubleFingerZoom = true;
                        DHRefactorPlayerActivity.this.pinchStartDistance = DHRefactorPlayerActivity.this.getPinchDistance(motionEvent);
                        break;
                    default:
                        break;
                }
            }
        }
    };
    private boolean downInControls;
    /**
     * Receives every user action from the UI. Most entries forward to the presenter; a few start
     * activities or request permissions first.
     */
    private LivePlayerUi.Callback liveCallback = new LivePlayerUi.Callback() {
        @Override
        public void onEventSelected(VideoRecord record) {
            DHRefactorPlayerActivity.this.presenter.onPlayEvent(true, record, 0L);
        }

        // Going live resets speed to 1.0 and restores full volume unless the LivePreviewMute
        // preference is true, in which case the volume is left as it was.
        @Override
        public void onLiveSelected() {
            DHRefactorPlayerActivity.this.presenter.onGotoLivePressed();
            DHRefactorPlayerActivity.this.playerController.setPlaySpeed(1.0);
            if (!PrefsHelper.getInstance(DHRefactorPlayerActivity.this.getApplicationContext(), "GeneralInfo").getBoolean("LivePreviewMute", false)) {
                DHRefactorPlayerActivity.this.playerController.setVolume(1.0f);
            }
        }

        @Override
        public void onSleepClicked() {
            DHRefactorPlayerActivity.this.presenter.turnOnDevice(true);
        }

        @Override
        public void onShareClicked() {
            DHRefactorPlayerActivity.this.presenter.onShareClicked();
        }

        @Override
        public void onBackClicked() {
            DHRefactorPlayerActivity.this.onBackPressed();
        }

        // AP devices open ContentActivity with fragment type 7. Other devices log the event first.
        // DH devices then get DHSettingActivity with channel and parent MAC, and the rest a hybrid
        // web intent built with the access token. Every non-AP path starts for result with request
        // code 1 and records the doorbell flag in isGateway for the coming onPause.
        @Override
        public void onSettingsClicked() {
            if (DHRefactorPlayerActivity.this.device.isApMode()) {
                Intent intent = new Intent();
                intent.putExtra(".fragmentType", 7);
                intent.putExtra(".src", DHRefactorPlayerActivity.this.getSrcId());
                intent.setClass(DHRefactorPlayerActivity.this, ContentActivity.class);
                DHRefactorPlayerActivity.this.startActivity(intent);
                return;
            }
            EventBusProvider.getInstance().logEvent(DHRefactorPlayerActivity.this, "1_Video_CameraSettings");
            Intent settingsIntent = new Intent();
            settingsIntent.putExtra(".src", DHRefactorPlayerActivity.this.device.getSrcId());
            settingsIntent.putExtra(".isGateway", DHRefactorPlayerActivity.this.liveOptions.isGateway());
            DHRefactorPlayerActivity.this.isGateway = DHRefactorPlayerActivity.this.liveOptions.isDoorbell();
            String channelId = String.valueOf(DHRefactorPlayerActivity.this.liveOptions.getChannelId());
            String parentMac = DHRefactorPlayerActivity.this.device.getParentMac();
            if (DHRefactorPlayerActivity.this.device.isDhDevice()) {
                settingsIntent.setClass(DHRefactorPlayerActivity.this, DHSettingActivity.class);
                settingsIntent.putExtra(".CHANNEL_ID", channelId);
                settingsIntent.putExtra(".PARENT_MAC", parentMac);
            } else {
                settingsIntent = WebActivityIntents.createHybridWebIntent(DHRefactorPlayerActivity.this, DHRefactorPlayerActivity.this.liveOptions.getDeviceId(), AppContext.getInstance().getAccessToken(), channelId, parentMac);
            }
            DHRefactorPlayerActivity.this.startActivityForResult(settingsIntent, 1);
            StatUtils.onEvent("0_Go_Setting_Page_Count");
        }

        // With storage permission the record click goes through at once. Otherwise
        // waitingPermission is set so the dialog's pause and resume are skipped, and the click
        // runs only after the grant.
        @Override
        public void onRecordClicked() {
            if (DHRefactorPlayerActivity.this.hasPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"})) {
                DHRefactorPlayerActivity.this.presenter.onRecordClick();
                return;
            }
            DHRefactorPlayerActivity.this.waitingPermission = true;
            DHRefactorPlayerActivity.this.requestPermissionsWithCallback(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, new PermissionHelper.Callback() {
                @Override
                public void onGranted() {
                    DHRefactorPlayerActivity.this.presenter.onRecordClick();
                }

                @Override
                public void onDenied(List<String> permissions) {
                    PermissionDialogs.showDeniedDialog(DHRefactorPlayerActivity.this, 1);
                }
            });
        }

        @Override
        public void onEventSeek(VideoRecord record, long time) {
            DHRefactorPlayerActivity.this.presenter.onTimelineRecordSelected(record, time);
        }

        @Override
        public void onTimelineDrag(boolean dragging) {
            if (dragging) {
                DHRefactorPlayerActivity.this.presenter.onTimelineScrollStart();
            }
        }

        @Override
        public void onPlaybackClicked() {
            DHRefactorPlayerActivity.this.presenter.replayEvent();
        }

        // Each snapshot gets a fresh path kept in snapshotPath, and the presenter captures the
        // frame from playerController into it. A denied request shows the controls again before
        // the denial dialog.
        @Override
        public void onSnapshotClicked() {
            if (DHRefactorPlayerActivity.this.hasPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"})) {
                EventBusProvider.getInstance().logEvent(DHRefactorPlayerActivity.this, "1_Video_Snapshot");
                DHRefactorPlayerActivity.this.snapshotPath = MediaPathHelper.newSnapshotPath(DHRefactorPlayerActivity.this);
                DHRefactorPlayerActivity.this.presenter.captureFrame(DHRefactorPlayerActivity.this, DHRefactorPlayerActivity.this.playerController, DHRefactorPlayerActivity.this.snapshotPath);
                return;
            }
            DHRefactorPlayerActivity.this.waitingPermission = true;
            DHRefactorPlayerActivity.this.requestPermissionsWithCallback(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, new PermissionHelper.Callback() {
                @Override
                public void onGranted() {
                    EventBusProvider.getInstance().logEvent(DHRefactorPlayerActivity.this, "1_Video_Snapshot");
                    DHRefactorPlayerActivity.this.snapshotPath = MediaPathHelper.newSnapshotPath(DHRefactorPlayerActivity.this);
                    DHRefactorPlayerActivity.this.presenter.captureFrame(DHRefactorPlayerActivity.this, DHRefactorPlayerActivity.this.playerController, DHRefactorPlayerActivity.this.snapshotPath);
                }

                @Override
                public void onDenied(List<String> permissions) {
                    DHRefactorPlayerActivity.this.setControlsVisible(true);
                    PermissionDialogs.showDeniedDialog(DHRefactorPlayerActivity.this, 1);
                }
            });
        }

        @Override
        public void onMuteClicked() {
            DHRefactorPlayerActivity.this.presenter.onMuteClick();
        }

        // The talk-start report is filed before the permission check, so a denial closes it with
        // status -1. For full-duplex devices with a player view, the player's audio output pointer
        // goes to the presenter with the stream session; otherwise 0 is passed.
        @Override
        public void onTalkStart() {
            reportTalkStart(DHRefactorPlayerActivity.this.liveOptions.getDeviceId());
            if (DHRefactorPlayerActivity.this.hasPermissions(new String[]{"android.permission.RECORD_AUDIO"})) {
                long audioOutputPointer = DHRefactorPlayerActivity.this.liveOptions.isFullDuplex() && DHRefactorPlayerActivity.this.playerView != null
                        ? DHRefactorPlayerActivity.this.playerController.getAudioOutputPointer() : 0L;
                DHRefactorPlayerActivity.this.presenter.startAudioTalk(DHRefactorPlayerActivity.this.streamSession, audioOutputPointer);
                return;
            }
            DHRefactorPlayerActivity.this.waitingPermission = true;
            DHRefactorPlayerActivity.this.requestPermissionsWithCallback(new String[]{"android.permission.RECORD_AUDIO"}, new PermissionHelper.Callback() {
                @Override
                public void onGranted() {
                    long audioOutputPointer = DHRefactorPlayerActivity.this.liveOptions.isFullDuplex() && DHRefactorPlayerActivity.this.playerView != null
                            ? DHRefactorPlayerActivity.this.playerController.getAudioOutputPointer() : 0L;
                    DHRefactorPlayerActivity.this.presenter.startAudioTalk(DHRefactorPlayerActivity.this.streamSession, audioOutputPointer);
                }

                // Denial ends the report, stops any talk in the presenter and puts the talk button
                // back to off.
                @Override
                public void onDenied(List<String> permissions) {
                    reportTalkEnd(-1);
                    PermissionDialogs.showDeniedDialog(DHRefactorPlayerActivity.this, 3);
                    DHRefactorPlayerActivity.this.presenter.stopAudioTalk();
                    DHRefactorPlayerActivity.this.setTalkState(false);
                }
            });
        }

        @Override
        public void onTalkStop() {
            reportTalkEnd(0);
            DHRefactorPlayerActivity.this.presenter.stopAudioTalk();
        }

        // Stamps the current time as clack time, plus the request id constant and the device id,
        // on the message obtained for event "70019".
        private void reportTalkStart(String deviceId) {
            CLGPAudioTalkMessage cLGPAudioTalkMessage = CLGPManager.getInstance().getEventMsg("70019", CLGPAudioTalkMessage.class);
            cLGPAudioTalkMessage.setClackTime(System.currentTimeMillis());
            cLGPAudioTalkMessage.setRequestID(CLGPManager.REQUEST_ID);
            CLGPDevice cLGPDevice = new CLGPDevice();
            cLGPDevice.setDeviceId(deviceId);
            cLGPAudioTalkMessage.setDevice(cLGPDevice);
        }

        // Used time is end time minus the message's clack time; for example, 5000 ms end and 2000
        // ms clack give 3000. The event is then sent with the current player requestId.
        private void reportTalkEnd(int statusCode) {
            CLGPAudioTalkMessage cLGPAudioTalkMessage = CLGPManager.getInstance().getEventMsg("70019", CLGPAudioTalkMessage.class);
            cLGPAudioTalkMessage.setEndTime(System.currentTimeMillis());
            cLGPAudioTalkMessage.setStatusCode(statusCode);
            cLGPAudioTalkMessage.setUsedTime(cLGPAudioTalkMessage.getEndTime() - cLGPAudioTalkMessage.getClackTime());
            CLGPManager.getInstance().onEvent(IPCamApplication.getAppContext(), "70019", cLGPAudioTalkMessage, DHRefactorPlayerActivity.this.requestId);
        }

        @Override
        public void onEventsClicked(long time) {
            DHRefactorPlayerActivity.this.openEvents(time);
        }

        // The second argument to setFishEyeCruiseStatus is fixed at 1.0, and the UI state follows
        // the requested value; player message 13 also sets this UI state.
        @Override
        public void onCruiseToggled(boolean on) {
            DHRefactorPlayerActivity.this.playerController.setFishEyeCruiseStatus(on, 1.0f);
            DHRefactorPlayerActivity.this.uiController.setCruiseState(on);
        }

        // isFastClick filters rapid repeat taps so one album screen opens.
        @Override
        public void onCloudAlbumClicked() {
            if (!CommonUtils.isFastClick()) {
                DHRefactorPlayerActivity.this.openCloudAlbum();
            }
        }

        // Portrait (orientation 1) asks for landscape, and any other orientation asks for
        // portrait.
        @Override
        public void onFullscreenClicked() {
            DHRefactorPlayerActivity.this.setLandscape(DHRefactorPlayerActivity.this.getResources().getConfiguration().orientation == 1);
        }

        @Override
        public void onClipStarted(long time) {
            DHRefactorPlayerActivity.this.uiController.showClipProgress(true);
        }

        @Override
        public void onUpgradeClicked() {
            if (DHRefactorPlayerActivity.this.presenter != null) {
                DHRefactorPlayerActivity.this.presenter.checkUpdate();
            }
        }

        @Override
        public void onPrivacyClicked() {
            DHRefactorPlayerActivity.this.presenter.turnOnDevice(true);
        }

        @Override
        public void onMenuClosed() {
            DHRefactorPlayerActivity.this.uiController.closeMenus();
        }

        @Override
        public void onFaceClicked() {
            DHRefactorPlayerActivity.this.presenter.onFaceClicked();
        }

        @Override
        public void onPtzResetClicked() {
            DHRefactorPlayerActivity.this.presenter.resetControlValue();
        }

        @Override
        public void onControlsTouched() {
            DHRefactorPlayerActivity.this.presenter.scheduleHideRecordTimes();
        }

        @Override
        public void onDefenceChanged(boolean on) {
            DHRefactorPlayerActivity.this.presenter.onDefenceChanged(on);
        }

        @Override
        public void onAlbumClicked() {
            DHRefactorPlayerActivity.this.startActivity(new Intent(DHRefactorPlayerActivity.this, CloudAlbumActivity.class).putExtra(".ALBUM_TYPE", 902));
        }

        @Override
        public void onBannerClicked(TimelineBannerBean banner, int index) {
            // Cloud status 2 logs the remaining days with the click. A "default" URL opens
            // redirect 0, an empty URL does nothing, and a null banner opens redirect index.
            if (DHRefactorPlayerActivity.this.liveOptions.getCloudStatus() == 2) {
                AppConfig.defaultNetworkId = "1";
                EventBusProvider.getInstance().logEventParam(DHRefactorPlayerActivity.this.getApplicationContext(), "4_LIVE_AD_CLICK_DAY", "leftDay", "" + DHRefactorPlayerActivity.this.liveOptions.getLeftDays());
            }
            EventBusProvider.getInstance().logEvent(DHRefactorPlayerActivity.this.getApplicationContext(), "1_Click_Timeline_Ads");
            if (banner != null) {
                Logger.info("DHPlayerActivity", String.format("TimelineBannerBean redirectUrl = [%s]", banner.redirectUrl));
                if ("default".equalsIgnoreCase(banner.redirectUrl)) {
                    DHRefactorPlayerActivity.this.openRedirect(0);
                } else if (!TextUtils.isEmpty(banner.redirectUrl)) {
                    Intent intent = new Intent(DHRefactorPlayerActivity.this, DHWebActivity.class);
                    intent.putExtra("..url", banner.redirectUrl);
                    DHRefactorPlayerActivity.this.startActivity(intent);
                }
            } else {
                DHRefactorPlayerActivity.this.openRedirect(index);
            }
        }

        // An open delete dialog is dismissed and replaced. Continuing sets userDeleting before
        // cancelShare, so the later onDeviceRemoved for this camera shows no second dialog.
        @Override
        public void onDeleteSharedClicked() {
            if (DHRefactorPlayerActivity.this.isFinishing()) {
                return;
            }
            if (DHRefactorPlayerActivity.this.deleteDialog != null && DHRefactorPlayerActivity.this.deleteDialog.isShowing()) {
                DHRefactorPlayerActivity.this.deleteDialog.dismiss();
                DHRefactorPlayerActivity.this.deleteDialog = null;
            }
            DHRefactorPlayerActivity.this.deleteDialog = DialogBuilder.with(DHRefactorPlayerActivity.this)
                    .setTitle(DHRefactorPlayerActivity.this.getResources().getString(R.string.common_careful))
                    .setMessage(DHRefactorPlayerActivity.this.getResources().getString(R.string.live_delete_shared_camera_ed))
                    .setPositiveButton(DHRefactorPlayerActivity.this.getResources().getString(R.string.common_btn_continue), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialogInterface.dismiss();
                            DHRefactorPlayerActivity.this.userDeleting = true;
                            DHRefactorPlayerActivity.this.presenter.cancelShare();
                        }
                    }).setNegativeButton(DHRefactorPlayerActivity.this.getResources().getString(R.string.common_btn_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialogInterface.dismiss();
                        }
                    }).build();
            DHRefactorPlayerActivity.this.deleteDialog.show();
        }

        // PTZ start and stop reach the presenter only while the player reports playing.
        @Override
        public void onPtzStop() {
            if (DHRefactorPlayerActivity.this.playerView != null && DHRefactorPlayerActivity.this.isPlaying()) {
                DHRefactorPlayerActivity.this.presenter.resetControlValue();
            }
        }

        // The device maximum is set as the scale limit before each ratio, then the UI zoom label
        // follows.
        @Override
        public void onZoomChanged(float zoom) {
            if (DHRefactorPlayerActivity.this.playerController != null && DHRefactorPlayerActivity.this.device != null) {
                DHRefactorPlayerActivity.this.playerController.setMaxScale(DHRefactorPlayerActivity.this.device.getMaxZoom());
                DHRefactorPlayerActivity.this.playerController.setScaleRation(zoom);
                if (DHRefactorPlayerActivity.this.uiController != null) {
                    DHRefactorPlayerActivity.this.uiController.updateZoom(zoom);
                }
            }
        }

        @Override
        public void onPtzStart(int direction) {
            if (DHRefactorPlayerActivity.this.playerView != null && DHRefactorPlayerActivity.this.isPlaying()) {
                DHRefactorPlayerActivity.this.presenter.sendControlValue(direction, 0);
            }
        }

        @Override
        public void onFishEyeModeChanged(int mode) {
            if (DHRefactorPlayerActivity.this.playerView != null) {
                DHRefactorPlayerActivity.this.playerController.setFishEyeMode(mode);
            }
        }

        // Visibility 0 is VISIBLE and 8 is GONE. Hiding stops the ticker; showing creates it on
        // first use and restarts it.
        @Override
        public void onVideoInfoToggled() {
            TextView textView = (TextView) DHRefactorPlayerActivity.this.findViewById(R.id.dhplayer_tv_video_info);
            if (textView.getVisibility() == 0) {
                textView.setVisibility(8);
                if (DHRefactorPlayerActivity.this.infoTicker != null) {
                    DHRefactorPlayerActivity.this.infoTicker.stop();
                }
            } else {
                textView.setVisibility(0);
                if (DHRefactorPlayerActivity.this.infoTicker == null) {
                    DHRefactorPlayerActivity.this.infoTicker = new InfoTicker(textView);
                }
                DHRefactorPlayerActivity.this.infoTicker.start();
            }
        }

        @Override
        public void onQualitySelected(int quality) {
            DHRefactorPlayerActivity.this.presenter.setProfile(quality);
        }

        @Override
        public void onSpeedSelected(int speed) {
            DHRefactorPlayerActivity.this.presenter.setTimelineScale(speed);
        }

        @Override
        public void onTimelineRefresh() {
            DHRefactorPlayerActivity.this.presenter.reloadTimeline(System.currentTimeMillis());
        }

        // Only ranges with start before end and at most 600000 ms are accepted; others are dropped
        // without feedback. Example: 60000 to 660000 spans exactly 600000 and passes, while 60000
        // to 660001 does not. Each time section becomes a clip request when an event lies in the
        // whole range, and an empty name falls back to the formatted start time.
        @Override
        public void onMakeClip(long start, long end, String name) {
            if (start < end && end - start <= 600000L) {
                ArrayList<TimeSection> sections = DHRefactorPlayerActivity.this.mp4Recorder.getTimeSections(start, end);
                // With no recorded sections, the selected range itself is the one section.
                if (sections == null || sections.size() == 0) {
                    sections = new ArrayList<>();
                    sections.add(new TimeSection(start, end, DHRefactorPlayerActivity.this.device.getRegion()));
                }
                for (int i = 0; i < sections.size(); i++) {
                    VideoRecord record = DHRefactorPlayerActivity.this.uiController.findEventInRange(start, end);
                    if (record != null) {
                        ClipRequest clipRequest = new ClipRequest(DHRefactorPlayerActivity.this.liveOptions.getDeviceId(), sections.get(i).start, sections.get(i).end, name, record.getEventId(), sections.get(i).region);
                        CommonUtils.showProgress(DHRefactorPlayerActivity.this, DHRefactorPlayerActivity.this.getString(R.string.common_connecting_msg));
                        String startTimeText = TimeUtils.formatDateTime(DHRefactorPlayerActivity.this, clipRequest.getStartTime());
                        if (clipRequest.getName() == null || clipRequest.getName().equals("")) {
                            clipRequest.setName(startTimeText);
                        }
                        DHRefactorPlayerActivity.this.presenter.makeClip(clipRequest);
                    }
                }
            }
        }

        // Tab 0 requests live; any other tab requests playback.
        @Override
        public void onTabSelected(int tab) {
            DHRefactorPlayerActivity.this.presenter.onLiveRequested(tab == 0);
        }

        @Override
        public void onMoreClicked() {
            DHRefactorPlayerActivity.this.presenter.showMore(DHRefactorPlayerActivity.this);
        }

        @Override
        public void onLoadEvents(long time) {
            if (DHRefactorPlayerActivity.this.presenter != null) {
                DHRefactorPlayerActivity.this.presenter.loadEvents(time);
            }
        }

        // Only the start of the range reaches the presenter.
        @Override
        public void onLoadTimeline(long start, long end) {
            if (DHRefactorPlayerActivity.this.presenter != null) {
                DHRefactorPlayerActivity.this.presenter.reloadTimeline(start);
            }
        }

        @Override
        public VideoRecord getCurrentEvent() {
            return DHRefactorPlayerActivity.this.presenter.getCurrentRecord();
        }

        @Override
        public boolean hasEventStartTime() {
            return DHRefactorPlayerActivity.this.hasEventStart;
        }

        @Override
        public void setHasEventStartTime(boolean has) {
            DHRefactorPlayerActivity.this.hasEventStart = has;
        }
    };
    private boolean userDeleting;
    /**
     * Registered on the local broadcast manager in onCreate for seven actions, and ignores
     * everything once finishing. Screen-on and user-present only log, and only while this activity
     * is listed as running.
     */
    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (DHRefactorPlayerActivity.this.isFinishing()) {
                return;
            }
            if ("android.intent.action.SCREEN_ON".equalsIgnoreCase(intent.getAction())) {
                Logger.info("DHPlayerActivity", "Current action: " + intent.getAction());
                if (!CommonUtils.getRunningActivities(DHRefactorPlayerActivity.this).contains(DHRefactorPlayerActivity.class.getName())) {
                    return;
                }
                KeyguardManager keyguardManager = (KeyguardManager) DHRefactorPlayerActivity.this.getSystemService("keyguard");
                if (keyguardManager != null) {
                    if (keyguardManager.inKeyguardRestrictedInputMode()) {
                        Logger.info("DHPlayerActivity", "Current action keyguard on" + intent.getAction());
                    } else {
                        Logger.info("DHPlayerActivity", "Current action keyguard off" + intent.getAction());
                    }
                }
            } else if ("android.intent.action.USER_PRESENT".equalsIgnoreCase(intent.getAction())) {
                Logger.info("DHPlayerActivity", "Current action: " + intent.getAction());
                if (!CommonUtils.getRunningActivities(DHRefactorPlayerActivity.this).contains(DHRefactorPlayerActivity.class.getName())) {
                    return;
                }
            } else if (".DeleteCamera".equalsIgnoreCase(intent.getAction())) {
                // Deletion or a firmware update of this same camera (src compared
                // case-insensitively) closes the screen.
                if (DHRefactorPlayerActivity.this.getSrcId().equalsIgnoreCase(intent.getStringExtra(".src"))) {
                    DHRefactorPlayerActivity.this.finish();
                }
            } else if (".close.activities".equalsIgnoreCase(intent.getAction())) {
                Logger.info("DHPlayerActivity", "receiver close activity broadcast");
            } else if (".UpdateCameraFirmware".equalsIgnoreCase(intent.getAction())) {
                if (DHRefactorPlayerActivity.this.getSrcId().equalsIgnoreCase(intent.getStringExtra(".src"))) {
                    DHRefactorPlayerActivity.this.finish();
                }
            } else {
                ".updatefaceimprove".equalsIgnoreCase(intent.getAction());
            }
        }
    };
    private InfoTicker infoTicker;
    /**
     * Added in onCreate and removed in onDestroy; when the whole app goes to background, playback
     * stops through the presenter.
     */
    private ApplicationManager.ForegroundListener appBackgroundListener = new ApplicationManager.ForegroundListener() {
        @Override
        public void onSuspended() {
            Logger.info("DHPlayerActivity", "on app suspended");
            DHRefactorPlayerActivity.this.presenter.stopPlayback();
        }

        @Override
        public void onActivated() {
            Logger.info("DHPlayerActivity", "on app activated");
        }
    };
    /**
     * Used by the face capture panel. Frames come from the player controller (null with no player
     * view), and uploads go through the presenter when it exists.
     */
    private FaceCapturePanel.Callback captureCallback = new FaceCapturePanel.Callback() {
        @Override
        public Bitmap captureFrame() {
            if (DHRefactorPlayerActivity.this.playerView != null) {
                return DHRefactorPlayerActivity.this.playerController.captureFrame();
            }
            return null;
        }

        @Override
        public void onCapture(CaptureUploader.Request request) {
            if (DHRefactorPlayerActivity.this.presenter != null) {
                DHRefactorPlayerActivity.this.presenter.uploadCapture(request);
            }
        }

        @Override
        public void onCaptureAt(int x, int y, CaptureUploader.Request request) {
            if (DHRefactorPlayerActivity.this.presenter != null) {
                DHRefactorPlayerActivity.this.presenter.uploadCaptureRegion(x, y, request);
            }
        }
    };
    private String snapshotPath;
    /**
     * Acquired in playTimeline and released in stopPlayer and suspendView.
     */
    private WakeLockHelper keepAwake;
    /**
     * Created on the first sound-warning reply and stopped in onDestroy.
     */
    private SoundWarningPlayer soundWarningHelper;
    /**
     * Created in onCreate and told about every player state and message, plus 1001 at each new
     * request and 1002 when the player stops; released in onDestroy.
     */
    private PlayEventReporter eventReporter;
    /**
     * Regenerated by startPlayerRequest for each start or seek; the player's data source and the
     * talk-end report read the current value.
     */
    private String requestId;
    /**
     * Built from the device in onCreate with the device's priority access list; onDestroy closes
     * its stream session if one exists.
     */
    private DeviceSession clSession;

    /**
     * Runs on the handler. The reporter is told first, even while finishing; when finishing, only
     * state 0 acts, by releasing the MP4 mux. Otherwise states map to presenter calls: 0 stopped,
     * 2 error, 7 stop record timer, 8 and 9 play success, 11 time check. States 5 and 6 only
     * adjust the player. Any other state only logs.
     */
    private void onPlayerState(int state, int code) {
        if (this.eventReporter != null) {
            this.eventReporter.report(state, code, this.playId, this.presenter != null && this.presenter.isLive(), CommonUtils.getPlayerInfo(this.playerController, this.playerView, this.device));
        }
        if (isFinishing()) {
            Logger.info("DHPlayerActivity", "skip process player rendering because activity is finishing.");
            if (state == 0) {
                Logger.debug("DHPlayerActivity", "releaseMP4Mux, receive player STATE_STOPPED");
                this.presenter.releaseMp4Mux();
                Logger.debug("DHPlayerActivity", "releaseMP4Mux End");
            }
            return;
        }
        Logger.debug("DHPlayerActivity", String.format("playState=[%s], code=[%s] ", Integer.valueOf(state), Integer.valueOf(code)));
        switch (state) {
            case 0:
                this.presenter.onPlayStopped();
                break;
            // Failure also cancels the pending AP timeout and, for AP devices, shows the AP dialog
            // at once.
            case 2:
                this.isReleasing = false;
                this.handler.removeMessages(21);
                if (this.device.isApMode()) {
                    showApFailDialog();
                }
                onPlayFailed();
                this.presenter.onPlayError(code);
                break;
            case 5:
                this.isReleasing = false;
                this.playerController.enableStatisticInfo(true);
                break;
            // Volume follows the model's mute flag, 0 when muted and 1 otherwise, and state 9
            // applies the same rule.
            case 6:
                this.isReleasing = false;
                if (this.playerController != null) {
                    this.playerController.setVolume(this.mp4Recorder.isMuted() ? 0.0f : 1.0f);
                }
                if (this.uiController != null && this.playerController != null && this.liveOptions.isFishEye()) {
                    this.playerController.setFishEyeMode(this.uiController.getFishEyeMode());
                }
                break;
            case 7:
                this.presenter.stopRecordTimer();
                break;
            // State 8 counts as success only while the player is not suspended (status 10). State
            // 9 counts every time, and also sets the zoom limit and signals fisheye readiness.
            case 8:
                if (!isPlayerSuspended()) {
                    this.isRendering = true;
                    this.presenter.onPlaySuccess(false);
                }
                break;
            case 9:
                this.playerController.enableStatisticInfo(true);
                this.handler.removeMessages(21);
                this.isRendering = true;
                if (this.device.supportsZoom()) {
                    this.playerController.setMaxScale(this.device.getMaxZoom());
                }
                if (this.uiController != null && this.device.isFishEyeCamera()) {
                    this.uiController.onFishEyeReady();
                }
                if (this.playerController != null) {
                    this.playerController.setVolume(this.mp4Recorder.isMuted() ? 0.0f : 1.0f);
                }
                this.presenter.onPlaySuccess(false);
                break;
            case 11:
                this.presenter.scheduleCheckTime();
                break;
            default:
                break;
        }
    }

    /**
     * Message 12 tells the presenter the timeline is near its end, 13 sets the cruise button from
     * value (1 on, anything else off), and 14 reports completion. Like state changes, each one is
     * reported before the finishing check.
     */
    private void onPlayMessage(int msg, int value) {
        if (this.eventReporter != null) {
            this.eventReporter.report(msg, 0, this.playId, this.presenter != null && this.presenter.isLive(), CommonUtils.getPlayerInfo(this.playerController, this.playerView, this.device));
        }
        if (isFinishing()) {
            Logger.info("DHPlayerActivity", "skip process onPlayMessage because activity is finishing.");
            return;
        }
        if (msg == 12) {
            Logger.debug("DHPlayerActivity", "receive MESSAGE_TIMELINE_NEAR_END");
            this.presenter.onPlayTimelineNearEnd();
            return;
        }
        if (msg == 13) {
            this.uiController.setCruiseState(value == 1);
            return;
        }
        if (msg == 14) {
            this.presenter.onPlayCompleted();
        }
    }

    /**
     * Stores the video size and redoes the layout so the display ratio follows the stream.
     */
    private void onPlayerSize(int width, int height) {
        Logger.info("DHPlayerActivity", String.format("player width = [%s], height = [%s]", Integer.valueOf(width), Integer.valueOf(height)));
        this.videoWidth = width;
        this.videoHeight = height;
        updateLayout();
    }

    /**
     * Order matters here. The device must be found before the session, data model, options and
     * presenter are built. The presenter must exist before startTimeline, and the UI controller
     * before initViews attaches touch handling to it. A missing AP camera or device finishes the
     * activity early.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenUtils.setStatusBarColor(this, R.color.clr_black);
        Logger.debug("DHPlayerActivity", "test live onCreate, start : " + System.currentTimeMillis());
        this.srcId = getIntent().getStringExtra(".src");
        Logger.info("DHPlayerActivity", "DHPlayerActivity onCreate srcId : " + this.srcId);
        EventBus.getDefault().register(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(".NetworkStateChanged");
        intentFilter.addAction("android.intent.action.SCREEN_ON");
        intentFilter.addAction("android.intent.action.USER_PRESENT");
        intentFilter.addAction(".DeleteCamera");
        intentFilter.addAction(".close.activities");
        intentFilter.addAction(".UpdateCameraFirmware");
        intentFilter.addAction(".updatefaceimprove");
        LocalBroadcastManager.getInstance(this).registerReceiver(this.screenReceiver, intentFilter);
        // A non-empty AP key means the camera is reached directly: the device is converted from
        // the AP camera list and set as current. Otherwise DeviceManager finds it by src id.
        String apKey = getIntent().getStringExtra(".AP_KEY3");
        if (!TextUtils.isEmpty(apKey)) {
            CameraInfoItem apCamera = ApCameraManager.getInstance().findCamera(this.srcId);
            if (apCamera == null) {
                finish();
                return;
            }
            StatUtils.onEvent("0_Live_AP_Tool_click");
            this.device = ApDeviceHelper.convertToDevice(apCamera);
            this.device.setApKey3(apKey);
            ApDeviceHelper.setCurrentDevice(this.device);
        } else {
            this.device = DeviceManager.getInstance().findDevice(null, getSrcId());
        }
        if (this.device == null) {
            Logger.info("DHPlayerActivity", String.format("Activity finished because no cameara info found for %s", getSrcId()));
            finish();
            return;
        }
        // AP devices get a 30 s timeout (handler code 21) that shows the AP failure dialog unless
        // playback succeeds or fails first.
        if (this.device.isApMode()) {
            StatUtils.onEventStart("0_LIVE_AP_duration");
            this.handler.sendEmptyMessageDelayed(21, 30000L);
        }
        // The theme is chosen before setContentView so the layout inflates with it.
        if (this.device.isDhDevice()) {
            setTheme(R.style.aniTheme_Dark);
        } else {
            setTheme(R.style.aniTheme_Light);
        }
        // The activity start time doubles as the play id, shared through the static
        // CLGPTimelineMessage.playId and cleared in onDestroy.
        this.startTimeMillis = System.currentTimeMillis();
        this.eventReporter = new PlayEventReporter(0, this.device);
        this.playId = String.valueOf(this.startTimeMillis);
        CLGPTimelineMessage.playId = this.playId;
        PrefsHelper prefs = PrefsHelper.getInstance(this, "GeneralInfo");
        String recordDir = MediaPathHelper.getRecordDir(this);
        Logger.debug("DHPlayerActivity", "init save mp4 path:" + recordDir);
        this.clSession = new DeviceSession(this.device);
        int[] priorityAccess = this.device.getPriorityAccess();
        if (priorityAccess != null) {
            Logger.debug("updatePriorityAccess", "updatePriorityAccess" + priorityAccess);
            this.clSession.setPriorityAccess(priorityAccess);
        }
        this.mp4Recorder = new LiveDataModel(this.timelineApi, this.device, this.clSession, prefs, recordDir);
        this.liveOptions = new LiveDeviceOptions(this.device, this.clSession);
        this.presenter = new LivePresenter(this.timelineApi, this.mp4Recorder, this.liveOptions, this);
        this.fishEyeEnabled = this.liveOptions.isFishEye();
        // Sets a global flag: cloud is marked disabled whenever a fisheye camera is opened here.
        AppConfig.cloudEnabled = !this.fishEyeEnabled;
        // The window pixel format depends on the platform level reported by the edition.
        if (!AppConfig.edition.isLollipopOrAbove()) {
            getWindow().getAttributes().format = 17;
        } else {
            getWindow().getAttributes().format = 1;
        }
        // DH devices woken from a doorbell or launched with .startresult 1 open in landscape (0);
        // all others open in user portrait (12).
        boolean doorbellWakeup = getIntent().getBooleanExtra(".OpenDoorbellWakeup", false);
        boolean startResultIsOne = getIntent().getIntExtra(".startresult", -1) == 1;
        if (this.device.isDhDevice() && (doorbellWakeup || startResultIsOne)) {
            setRequestedOrientation(0);
        } else {
            setRequestedOrientation(12);
        }
        setContentView(R.layout.dh_ref_player);
        this.keepAwake = new WakeLockHelper(getApplicationContext());
        Intent intent = getIntent();
        // startTime stays -1 for live-only or SD-card playback. Otherwise it is the intent's event
        // start, which is also -1 when absent. So an event start T on a cloud device starts the
        // timeline at T.
        long startTime = -1L;
        long eventStartTime = intent.getLongExtra(".EventStartTime", -1L);
        this.hasEventStart = -1L != eventStartTime;
        if (!this.liveOptions.isLiveOnly() && !this.liveOptions.isSdCardPlayback()) {
            startTime = eventStartTime;
        }
        if (this.presenter == null) {
            finish();
            Logger.error("DHPlayerActivity", "livePresenter is null");
        }
        this.presenter.startTimeline(startTime);
        // Time formatting uses the device's time zone and the phone's 12- or 24-hour setting.
        TimeUtils.init(TimeZone.getTimeZone(TimeZoneUtils.getTimeZoneId(this.liveOptions.getTimeZone())), TimeZoneUtils.getTimeZoneName(this, TimeZoneUtils.getTimeZoneId(this.liveOptions.getTimeZone())), CommonUtils.is24HourFormat(this));
        ApplicationManager.getInstance().addListener(this.appBackgroundListener);
        CommonUtils.getScreenSize(this, this.screenSize);
        initUiController();
        initViews();
        this.playRecordMode = this.device.getPlayRecordMode();
        this.fishEyePos = this.liveOptions.getFisheyeInstallPos();
        this.displayHelper = new DisplayHelper(this);
        // Orientation 2 is landscape; the first layout is applied the same way as a later
        // configuration change.
        applyOrientation(getResources().getConfiguration().orientation == 2);
        Logger.debug("DHPlayerActivity", "test live onCreate, end : " + System.currentTimeMillis());
        if (this.device.isPrivateShare()) {
            bindPrivateView();
        }
        MessageCenter.getInstance().addListener(this.dataListener);
        // Plays the sound warning if the launch came from that notification reply.
        handleNotificationReply(false);
    }

    private void initUiController() {
        this.uiController = new LivePlayerUiImpl(this, this.liveOptions, this.liveCallback, this.captureCallback);
    }

    private void initViews() {
        Logger.debug("DHPlayerActivity", "test live onCreate, initViews start : " + System.currentTimeMillis());
        this.playerView = (CLXPlayerView) findViewById(R.id.dh_player);
        // initPlayer receives the fisheye flag, display config, device and hardware-decoder choice
        // before any controller call.
        this.playerView.initPlayer(this.device.isFishEyeCamera(), DisplayConfig.get(), this.device, this.device.useHardwareDecoder());
        if (this.device.isPrivateShare()) {
            // The token request runs asynchronously. A result with code 0 feeds both the timeline
            // API and the player; any other result leaves them untouched.
            AdvertService.getInstance().getTokenByShareId(this.device.getShareId(), new ResultCallback<ShareIdToTokenResult>() {
                @Override
                public void onResult(ShareIdToTokenResult shareIdToTokenResult) {
                    if (shareIdToTokenResult != null && shareIdToTokenResult.getCode() == 0) {
                        DHRefactorPlayerActivity.this.timelineApi.putValue("token", shareIdToTokenResult.getToken());
                        DHRefactorPlayerActivity.this.playerView.setShareToken(shareIdToTokenResult.getToken());
                    }
                }
            });
        }
        // Gives the player a record handle from the data model for the device's audio format (0
        // with no model), an empty timestamp list, and SD-card playback as local playback.
        this.playerView.setPlayerViewCallback(new PlayerViewCallback() {
            @Override
            public boolean isEnabled() {
                return true;
            }

            @Override
            public long getRecordHandle() {
                long recordHandle = 0;
                if (DHRefactorPlayerActivity.this.mp4Recorder != null) {
                    recordHandle = DHRefactorPlayerActivity.this.mp4Recorder.getRecordHandle(DHRefactorPlayerActivity.this.device.getAudioFormat());
                }
                SdkLog.d("DHPlayerActivity", "record handler:" + recordHandle);
                return recordHandle;
            }

            @Override
            public long[] getTimestamps() {
                return new long[0];
            }

            @Override
            public boolean isLocalPlayback() {
                return DHRefactorPlayerActivity.this.liveOptions.isSdCardPlayback();
            }
        });
        this.playerController = this.playerView.getPlayerController();
        this.playerController.setPlayerListener(this.playerListener);
        this.videoContainer = (ViewGroup) findViewById(R.id.dhplayer_videoviewcontainer);
        this.msgText = (TextView) findViewById(R.id.dhplayerbar_text_msg);
        this.msgText.setVisibility(8);
        this.loadingBar = (ProgressBar) findViewById(R.id.dhplayerbar_progressbar);
        this.tipsText = (TextView) findViewById(R.id.dhplayerbar_tv_tips);
        this.coverView = findViewById(R.id.v_player_cover);
        this.firstImage = (ImageView) findViewById(R.id.dhplayer_first_show_image);
        // The cached thumbnail bridges the wait for video only when the device is online, the
        // camera is on and a thumbnail exists; otherwise the loading bar shows instead.
        boolean isOnline = this.device.isOnline();
        boolean cameraOn = this.device.isCameraOn();
        Bitmap thumbnail = ThumbnailCache.getInstance().get(this.device.getSrcId());
        if (!isOnline || !cameraOn || thumbnail == null) {
            this.firstImage.setVisibility(8);
            this.loadingBar.setVisibility(0);
        } else {
            this.firstImage.setImageBitmap(thumbnail);
            if (!this.fishEyeEnabled) {
                ViewGroup.LayoutParams layoutParams = this.firstImage.getLayoutParams();
                // Example: a 1280x720 thumbnail gives ratio 0.5625 and an inverse of about 1.78,
                // so imageAspect is 0.5625. A 720x1280 one gives the same value. The image height
                // becomes screenSize[1] times that.
                float ratio = thumbnail.getHeight() * 1.0f / thumbnail.getWidth();
                this.imageAspect = Math.min(ratio, 1.0f / ratio);
                layoutParams.height = (int) (this.screenSize[1] * this.imageAspect);
                this.firstImage.setVisibility(0);
            } else {
                this.firstImage.setVisibility(8);
            }
            this.loadingBar.setVisibility(8);
        }
        updateLayout();
        initGestureDetector();
        Logger.debug("DHPlayerActivity", "test live onCreate, initViews end : " + System.currentTimeMillis());
    }

    /**
     * Landscape gives both views MATCH_PARENT (-1) and returns. Portrait sizes the image by
     * imageAspect when known and sets the container height to screenSize[1].
     */
    private void updateFirstImageHeight() {
        if (this.firstImage != null && this.videoContainer != null) {
            ViewGroup.LayoutParams layoutParams = this.firstImage.getLayoutParams();
            ViewGroup.LayoutParams containerParams = this.videoContainer.getLayoutParams();
            if (isLandscape()) {
                layoutParams.height = -1;
                containerParams.height = -1;
                return;
            }
            if (this.imageAspect != 0.0f) {
                layoutParams.height = (int) (this.screenSize[1] * this.imageAspect);
            }
            int displayWidth = this.displaySize[0];
            int displayHeight = this.displaySize[1];
            containerParams.height = this.screenSize[1];
        }
    }

    private void bindPrivateView() {
        if (this.uiController != null) {
            this.uiController.setPrivacyView(this.device.getPrivView(), this.device.getPrivPTZ());
        }
    }

    /**
     * With the restart flag, a different or empty src relaunches the screen with the flag cleared
     * on the intent. The same src switches to live if needed, restarts the sound warning and picks
     * the orientation. Without the flag, the intent names an event to play at its start time.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        Logger.info("DHPlayerActivity", "DHPlayerActivity onNewIntent");
        super.onNewIntent(intent);
        setIntent(intent);
        if (intent.getBooleanExtra(".RestartActicity", false)) {
            String newSrcId = intent.getStringExtra(".src");
            if (TextUtils.isEmpty(newSrcId) || !newSrcId.equalsIgnoreCase(this.srcId)) {
                intent.putExtra(".RestartActicity", false);
                finish();
                startActivity(intent);
            } else {
                if (!this.presenter.isLive()) {
                    this.presenter.onGotoLivePressed();
                } else {
                    Logger.debug("DHPlayerActivity", "skip onNewIntent, because live is playing");
                }
                handleNotificationReply(true);
                boolean doorbellWakeup = intent.getBooleanExtra(".OpenDoorbellWakeup", false);
                boolean startResultIsOne = intent.getIntExtra(".startresult", -1) == 1;
                // Landscape (0) only for a doorbell device woken or launched with .startresult 1;
                // portrait (1) otherwise.
                if ((!doorbellWakeup && !startResultIsOne) || !this.liveOptions.isDoorbell()) {
                    setRequestedOrientation(1);
                } else {
                    setRequestedOrientation(0);
                }
            }
        } else {
            // A missing start time defaults to now. The event found may be null, and the presenter
            // gets the time either way.
            long eventStartTime = intent.getLongExtra(".EventStartTime", System.currentTimeMillis());
            String eventId = intent.getStringExtra(".EVENTID");
            VideoRecord record = this.uiController.findEvent(eventStartTime, eventId);
            if (record != null) {
                EventBusProvider.getInstance().logEvent(this, "clips_played_from_events_screen");
            }
            this.presenter.onPlayEvent(false, record, eventStartTime);
            handleNotificationReply(true);
        }
    }

    /**
     * The layout is redone before the framework's own handling of the change.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        Logger.debug("DHPlayerActivity", "onConfigurationChanged");
        applyOrientation(configuration.orientation == 2);
        super.onConfigurationChanged(configuration);
    }

    /**
     * landscape is true for landscape. The UI and presenter are told only once both exist.
     */
    private void applyOrientation(boolean landscape) {
        setWindowFlags(landscape);
        updateLayoutAfterChange();
        if (this.uiController != null && this.presenter != null) {
            this.uiController.onOrientationChanged(landscape, this.presenter.isLive());
            this.presenter.onOrientationChanged(landscape);
        }
    }

    /**
     * 1024 is FLAG_FULLSCREEN and 2048 is FLAG_FORCE_NOT_FULLSCREEN. Landscape hides the status
     * bar and portrait forces it back, and each path clears the opposite flag.
     */
    private void setWindowFlags(boolean landscape) {
        if (landscape) {
            getWindow().addFlags(1024);
            getWindow().clearFlags(2048);
            return;
        }
        getWindow().clearFlags(1024);
        getWindow().addFlags(2048);
    }

    /**
     * Hit tests take raw screen coordinates and delegate to the UI, which holds the bounds of the
     * video, surface and controls.
     */
    private boolean isInVideoArea(float rawX, float rawY) {
        Logger.debug("DHPlayerActivity", "touchVideoSpace input x is " + rawX + ", input y is " + rawY);
        return this.uiController.containsVideoPoint(rawX, rawY);
    }

    private boolean isInSurface(float rawX, float rawY) {
        return this.uiController.containsSurfacePoint(rawX, rawY);
    }

    private boolean isInControlArea(float rawX, float rawY) {
        return this.uiController.containsControlPoint(rawX, rawY);
    }

    /**
     * Straight-line distance between pointers 0 and 1, or 0 with a single pointer. Example: (100,
     * 100) and (400, 500) give sqrt(300² + 400²) = 500.
     */
    private float getPinchDistance(MotionEvent motionEvent) {
        if (MotionEventCompat.getPointerCount(motionEvent) > 1) {
            float x = motionEvent.getX(1) - motionEvent.getX(0);
            float y = motionEvent.getY(1) - motionEvent.getY(0);
            return (float) Math.sqrt(x * x + y * y);
        }
        return 0.0f;
    }

    /**
     * Only confirmed single taps are handled, so a double tap does not toggle the record times.
     */
    private void initGestureDetector() {
        this.gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
                DHRefactorPlayerActivity.this.presenter.toggleRecordTimes();
                return super.onSingleTapConfirmed(motionEvent);
            }
        });
        if (this.uiController != null) {
            this.uiController.setTouchListener(this.touchListener);
        }
    }

    /**
     * Releases the wake lock and reports 1002 before touching the player. When a device without
     * full relay was rendering, a broadcast sets its stub status to 0. The flags change before
     * release so later callbacks see the player as released. Exceptions from the player are
     * printed and not rethrown.
     */
    @Override
    public void stopPlayer() {
        Logger.info("DHPlayerActivity", "Stop video player: start");
        this.keepAwake.release();
        String srcId = "";
        if (this.device != null) {
            srcId = this.device.getSrcId();
        }
        if (this.eventReporter != null) {
            this.eventReporter.report(1002, 0, this.playId, this.presenter != null && this.presenter.isLive(), "");
        }
        if (this.playerView != null) {
            Logger.info("DHPlayerActivity", "Stop video player: invoke thread to stop player, player = " + this.playerView);
            try {
                if (this.device != null && !this.device.allowFullRelay() && this.isRendering) {
                    Intent intent = new Intent(".UpdateCameraStubStatus");
                    intent.putExtra(".src", srcId);
                    intent.putExtra(".CameraStubStatus", 0);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                }
                this.isReleasing = true;
                this.isRendering = false;
                this.playerController.setVolume(0.0f);
                this.playerController.setMP4MuxHandle(0L);
                this.playerController.release();
                Logger.debug("DHPlayerActivity", "set surface null");
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                Logger.info("DHPlayerActivity", "Stop video player: thread to stop player end, player = " + this.playerView);
            }
        } else {
            Logger.info("DHPlayerActivity", "Stop video player: player == null");
        }
        Logger.info("DHPlayerActivity", "Stop video player: end");
    }

    /**
     * A prepared player (status 5 or above) is paused; an unprepared one is fully stopped through
     * stopPlayer. The loading bar is hidden either way.
     */
    @Override
    public void suspendView() {
        Logger.info("DHPlayerActivity", "Pause video player: start");
        this.keepAwake.release();
        if (this.playerView != null) {
            Logger.info("DHPlayerActivity", "Pause video player start, player = " + this.playerView);
            try {
                this.isRendering = false;
                if (isPlayerPrepared()) {
                    Logger.info("DHPlayerActivity", "Pause video player: player = " + this.playerView);
                    this.playerController.pause();
                } else {
                    Logger.info("DHPlayerActivity", "Stop video player because the player is not prepared");
                    stopPlayer();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                Logger.info("DHPlayerActivity", "Pause video player end, player = " + this.playerView);
            }
        } else {
            Logger.info("DHPlayerActivity", "Pause video player: player == null");
        }
        this.loadingBar.setVisibility(8);
        Logger.info("DHPlayerActivity", "Pause video player: end");
    }

    @Override
    public void refreshSurface() {
        if (this.playerView != null) {
            this.playerController.refreshSurface();
        }
        if (isLandscape()) {
            // toggling the margin forces the container to lay out again
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) this.videoContainer.getLayoutParams();
            if (marginLayoutParams.bottomMargin == 0) {
                marginLayoutParams.bottomMargin = 1;
            } else {
                marginLayoutParams.bottomMargin = 0;
            }
            this.videoContainer.setLayoutParams(marginLayoutParams);
        }
    }

    /**
     * Relies on status values rising through the player's life: 5 and above count as prepared, 9
     * as playing and 10 as suspended.
     */
    public boolean isPlayerPrepared() {
        return this.playerController != null && this.playerController.getPlayStatus() >= 5;
    }

    @Override
    public boolean isPlaying() {
        return this.playerController != null && 9 == this.playerController.getPlayStatus();
    }

    public boolean isPlayerSuspended() {
        return this.playerController != null && 10 == this.playerController.getPlayStatus();
    }

    /**
     * Returns 0 when there is no controller or when reading the status throws.
     */
    @Override
    public int getPlayerState() {
        try {
            if (this.playerController != null) {
                return this.playerController.getPlayStatus();
            }
        } catch (Exception e) {
        }
        return 0;
    }

    @Override
    public boolean isRendering() {
        return this.isRendering;
    }

    /**
     * Foreground is signalled before super, and isGateway is reset before any early return.
     * Returning from a permission dialog skips the resume once, and a missing presenter finishes.
     * The presenter learns whether the UI is in timeline mode, then the left days are refreshed.
     */
    @Override
    protected void onResume() {
        ApplicationManager.getInstance().onEnterForeground();
        super.onResume();
        boolean timelineMode = false;
        this.isGateway = false;
        Logger.debug("DHPlayerActivity", "test live onResume, start : " + System.currentTimeMillis());
        if (this.waitingPermission) {
            this.waitingPermission = false;
            return;
        }
        if (this.presenter == null) {
            Logger.debug("DHPlayerActivity", "livePresenter is null");
            finish();
            return;
        }
        if (this.uiController != null && this.uiController.isTimelineMode()) {
            timelineMode = true;
        }
        this.presenter.onResume(timelineMode);
        if (this.uiController != null) {
            this.uiController.updateLeftDays(this.liveOptions.getLeftDays());
        }
        Logger.debug("DHPlayerActivity", "test live onResume, end : " + System.currentTimeMillis());
    }

    /**
     * Plays the sound warning only when the intent is a sound-warning reply. With restart true an
     * existing player is stopped first, so the sound restarts rather than overlapping.
     */
    private void handleNotificationReply(boolean restart) {
        if ("media_notification_sound_warning".equals(getIntent().getStringExtra("common_notification_reply_type"))) {
            if (restart && this.soundWarningHelper != null) {
                this.soundWarningHelper.stop();
            }
            if (this.soundWarningHelper == null) {
                this.soundWarningHelper = new SoundWarningPlayer(this, this.device);
            }
            this.soundWarningHelper.play();
        }
    }

    /**
     * Dialogs that must not outlive the screen are dismissed first. While a permission request is
     * pending, the app is marked as background and the presenter is not paused. Otherwise a trip
     * to doorbell settings mutes the player before the presenter pauses.
     */
    @Override
    protected void onPause() {
        if (this.waitingPermission) {
            ApplicationManager.getInstance().onEnterBackground();
        }
        if (this.apFailDialog != null) {
            this.apFailDialog.dismiss();
        }
        if (this.updateDialog != null) {
            this.updateDialog.dismiss();
        }
        super.onPause();
        if (this.waitingPermission) {
            return;
        }
        if (this.presenter == null) {
            return;
        }
        if (this.isGateway) {
            this.playerController.setVolume(0.0f);
        }
        this.presenter.onPause(this.isGateway);
    }

    /**
     * Teardown mirrors onCreate. The bus, broadcast receiver, app listener and message listener
     * are removed. The stream session is closed, the AP timer cancelled and its duration stat
     * ended. The ticker, presenter and UI are released and the shared play id is cleared.
     * Orientation is set back to portrait last.
     */
    @Override
    protected void onDestroy() {
        this.lastFrame = null;
        if (this.eventReporter != null) {
            this.eventReporter.release();
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (this.clSession != null) {
            StreamSession session = this.clSession.getStreamSession(false, false, false);
            if (session != null) {
                session.close();
            }
        }
        this.handler.removeMessages(21);
        if (this.device != null && this.device.isApMode()) {
            StatUtils.onEventEnd("0_LIVE_AP_duration");
        }
        if (this.infoTicker != null) {
            this.infoTicker.stop();
            this.infoTicker = null;
        }
        if (this.presenter != null) {
            this.presenter.onDestroy();
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.screenReceiver);
        if (this.uiController != null) {
            this.uiController.release();
        }
        ApplicationManager.getInstance().removeListener(this.appBackgroundListener);
        CLGPTimelineMessage.playId = null;
        if (this.lowBatteryDialog != null) {
            this.lowBatteryDialog.dismiss();
            this.lowBatteryDialog = null;
        }
        super.onDestroy();
        MessageCenter.getInstance().removeListener(this.dataListener);
        if (this.soundWarningHelper != null) {
            this.soundWarningHelper.stop();
        }
        setRequestedOrientation(1);
    }

    /**
     * In landscape, back only returns to portrait. In portrait the presenter may consume it;
     * otherwise a live, rendering stream leaves a snapshot as the camera's thumbnail before the
     * screen closes.
     */
    @Override
    public void onBackPressed() {
        if (getResources().getConfiguration().orientation == 2) {
            setLandscape(false);
        } else if (!this.presenter.onBackPressed()) {
            if (this.presenter.isLive() && this.isRendering) {
                saveSnapshotOnExit();
            }
            super.onBackPressed();
        }
    }

    /**
     * The frame goes into the memory cache right away, so the next open of this camera can show
     * it. A background task then writes it as JPEG at quality 100 to the thumbnail path, and write
     * errors are only printed. A null frame skips both steps.
     */
    private void saveSnapshotOnExit() {
        final Bitmap captureFrame = this.playerController.captureFrame();
        if (captureFrame == null) {
            Logger.debug("DHPlayerActivity", "getFramePlayerNotHardware bitmap is null");
            return;
        }
        ThumbnailCache.getInstance().put(this.device.getSrcId(), captureFrame);
        new AsyncImageTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voidArr) {
                BufferedOutputStream bufferedOutputStream = null;
                try {
                    File file = new File(CommonUtils.getThumbnailPath(DHRefactorPlayerActivity.this.device.getSrcId()));
                    bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(file));
                    captureFrame.compress(Bitmap.CompressFormat.JPEG, 100, bufferedOutputStream);
                    bufferedOutputStream.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (bufferedOutputStream != null) {
                        try {
                            bufferedOutputStream.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                return null;
            }
        }.execute(new Void[0]);
    }

    @Override
    public String getSrcId() {
        return this.srcId;
    }

    /**
     * Battery level 1 raises the low-battery alarm, at most once per activity through
     * lowBatteryShown.
     */
    @Override
    public void updateBattery(int battery, int percent) {
        if (isFinishing()) {
            return;
        }
        this.uiController.updateBattery(battery, percent);
        if (battery == 1 && !this.lowBatteryShown) {
            this.lowBatteryShown = true;
            showLowBatteryAlarm();
        }
    }

    @Override
    public void updateSignal(int level) {
        if (isFinishing()) {
            return;
        }
        this.uiController.updateSignal(level);
    }

    @Override
    public void showSleepState(boolean sleeping) {
        if (sleeping) {
            this.loadingBar.setVisibility(8);
            this.msgText.setVisibility(8);
        }
        this.uiController.showSleepState(sleeping);
    }

    @Override
    public void showPrivacyState(boolean on) {
        if (on) {
            this.loadingBar.setVisibility(8);
            this.msgText.setVisibility(8);
        }
        this.uiController.showPrivacyState(on);
    }

    /**
     * The dialog is not cancelable, and the key listener consumes the first back press (key code
     * 4, repeat count 0), so back does nothing while it is shown.
     */
    @Override
    public void showProgressDialog(String title, int messageRes) {
        if (isFinishing()) {
            return;
        }
        dismissProgressDialog();
        this.progressDialog = ProgressDialog.show(this, title, getResources().getString(messageRes), true, true);
        this.progressDialog.setCancelable(false);
        this.progressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.loading_anim_large));
        this.progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                return keyCode == 4 && keyEvent.getRepeatCount() == 0;
            }
        });
    }

    /**
     * Skipped once finishing; errors from dismiss are logged rather than thrown.
     */
    @Override
    public void dismissProgressDialog() {
        if (isFinishing()) {
            return;
        }
        try {
            if (this.progressDialog != null) {
                this.progressDialog.dismiss();
                this.progressDialog = null;
            }
        } catch (Exception e) {
            Logger.info("DHPlayerActivity", "dismiss progress circle occur unexpected error: " + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void showToast(int res) {
        CommonUtils.showToast(this, res);
    }

    /**
     * A reconnect resumes through the presenter. Losing the network stops playback, and for AP
     * connections it also closes the screen.
     */
    @Override
    public void onNetworkChanged(boolean connected) {
        if (connected) {
            if (this.presenter != null) {
                this.presenter.onNetworkReconnect();
            }
        } else {
            if (this.presenter != null) {
                this.presenter.stopPlayback();
            }
            if (this.liveOptions.isApConnection()) {
                finish();
            }
        }
    }

    @Override
    public void showOfflineState(boolean offline) {
        if (offline) {
            if (this.msgText != null) {
                this.msgText.setVisibility(8);
            }
            this.loadingBar.setVisibility(8);
        }
        this.uiController.showOfflineState(offline);
    }

    @Override
    public void showDeviceOff() {
        this.playerView.setVisibility(8);
        this.uiController.showDeviceOff();
        this.loadingBar.setVisibility(8);
        this.msgText.setVisibility(8);
    }

    @Override
    public void showUpdatingView() {
        this.playerView.setVisibility(8);
        this.uiController.showDeviceUpgrading();
        this.loadingBar.setVisibility(8);
        this.msgText.setVisibility(8);
    }

    @Override
    public void refreshDeviceOff() {
        this.uiController.showDeviceOff();
    }

    @Override
    public void showPlayer(boolean liveViewEnabled) {
        this.playerView.setVisibility(0);
        this.msgText.setVisibility(8);
        if (this.uiController != null) {
            this.uiController.showPlayer(liveViewEnabled);
        }
    }

    @Override
    public void showConnectionLost() {
        this.playerView.setVisibility(8);
        this.uiController.showDisconnected();
        this.loadingBar.setVisibility(8);
        this.msgText.setText(R.string.live_camera_lost_connection);
        this.msgText.setVisibility(0);
    }

    /**
     * Unlike showConnectionLost, the player is stopped before the message appears.
     */
    @Override
    public void showMaxConnection() {
        stopPlayer();
        this.playerView.setVisibility(8);
        this.uiController.showDisconnected();
        this.loadingBar.setVisibility(8);
        this.msgText.setText(R.string.live_device_reach_max_connection_count);
        this.msgText.setVisibility(0);
    }

    @Override
    public void showLoading() {
        this.playerView.setVisibility(0);
        this.loadingBar.setVisibility(0);
        this.msgText.setVisibility(8);
        if (this.uiController != null) {
            this.uiController.showLoading();
        }
    }

    /**
     * A one-touch-call launch starts talk on the first rendered frame. The extras are cleared
     * first so a later first frame does not start it again. Talk starts only when live is true, talk
     * is available and no talk is running.
     */
    @Override
    public void onFirstFrameRendered(boolean live) {
        hideFirstImageDelayed();
        this.coverView.setVisibility(8);
        this.playerView.setVisibility(0);
        this.loadingBar.setVisibility(8);
        this.msgText.setVisibility(8);
        if (this.uiController != null) {
            this.uiController.showPlaying(live);
        }
        if (getIntent().getBooleanExtra("cam_call", false) || "media_notification_one_touch_call".equals(getIntent().getStringExtra("common_notification_reply_type"))) {
            getIntent().putExtra("cam_call", false);
            getIntent().putExtra("common_notification_reply_type", "");
            if (this.presenter.isAudioTalking()) {
                CommonUtils.showToastMessage(this, getString(R.string.one_button_call_busy));
            } else if (live && this.uiController != null && this.mp4Recorder.isTalkAvailable()) {
                this.uiController.setTalkState(true);
                this.liveCallback.onTalkStart();
            }
        }
    }

    @Override
    public void onTimelineChanged(boolean cleared) {
        if (this.uiController != null) {
            this.uiController.reloadTimeline();
        }
    }

    /**
     * The play id goes back to the activity start time; restart is not used.
     */
    @Override
    public void resetPlayId(boolean restart) {
        this.playId = String.valueOf(this.startTimeMillis);
        CLGPTimelineMessage.playId = this.playId;
    }

    @Override
    public void refreshControls() {
        if (this.uiController != null) {
            this.uiController.refreshControls();
        }
    }

    /**
     * playing is true when a player view exists and its state is above 0 or it is rendering. Only
     * then is the download bitrate formatted with "/s" appended; otherwise the text is empty. The
     * current time comes from getPlayTime.
     */
    @Override
    public void updatePlayProgress(long time) {
        long currentPlayTime = getPlayTime();
        boolean playing = this.playerView != null && (getPlayerState() > 0 || this.isRendering);
        List<EventInfo.EventType> eventTypes = this.presenter.getEventTypes(currentPlayTime);
        String bitrate = playing ? FileSizeFormat.formatFileSize(this.playerController.getDownloadBitrate()) + "/s" : "";
        if (this.uiController != null) {
            this.uiController.updatePlayProgress(time, currentPlayTime, this.presenter.isLive(), playing, eventTypes, bitrate);
        }
    }

    @Override
    public long getSelectedTime() {
        if (this.uiController != null) {
            return this.uiController.getSelectedTime();
        }
        return 0L;
    }

    /**
     * Delivered on the main thread. Type 7 reports a formatted SD card, 8 only logs, 10 stops the
     * player unless finishing, 11 finishes, 12 updates gateway defence and 13 refreshes cloud
     * service.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AppEvent event) {
        switch (event.getType()) {
            case 7:
                Logger.info("DHPlayerActivity", "receive eventbus: format sd card success");
                this.presenter.onSdCardFormatted();
                break;
            case 8:
                Logger.info("DHPlayerActivity", "receive eventbus : wake door bell");
                break;
            case 10:
                Logger.info("DHPlayerActivity", "receive eventbus : EVENT_CLOSE_PLAYER, isFinishing:" + isFinishing());
                if (!isFinishing()) {
                    stopPlayer();
                }
                break;
            case 11:
                Logger.info("DHPlayerActivity", "receive eventbus : EVENT_CLOSE_PLAYER_ACTIVITY");
                finish();
                break;
            // The gateway id matches when the device id ends with it, so device "AB12" and id "12"
            // match. String.valueOf turns a null payload into "null", which matches only an id
            // ending in "null".
            case 12: {
                String gatewayId = String.valueOf(event.getData());
                boolean isMySelf = !TextUtils.isEmpty(gatewayId) && this.liveOptions.getDeviceId().endsWith(gatewayId);
                Logger.info("DHPlayerActivity", String.format("receive eventbus: change gateway:%s,defence:%s,isMySelf:%s", gatewayId,
                        Boolean.valueOf(this.liveOptions.isDefenceOn()), Boolean.valueOf(isMySelf)));
                if (isMySelf) {
                    setDefenceState(this.liveOptions.isDefenceOn());
                }
                break;
            }
            case 13:
                this.presenter.refreshCloudService();
                break;
            default:
                break;
        }
    }

    /**
     * Display size comes first, then heights, then the ratio handed to the UI, since each later
     * step reads what the earlier ones wrote.
     */
    private void updateLayout() {
        updateDisplaySize();
        updateFirstImageHeight();
        if (this.uiController != null) {
            this.uiController.setVideoRatio(isLandscape() ? this.displaySize : new int[]{1, 1});
        }
    }

    /**
     * Same steps as updateLayout, called after orientation changes.
     */
    private void updateLayoutAfterChange() {
        updateDisplaySize();
        updateFirstImageHeight();
        if (this.uiController != null) {
            this.uiController.setVideoRatio(isLandscape() ? this.displaySize : new int[]{1, 1});
        }
    }

    /**
     * Landscape fills the screen and scales the video with ratio screenSize[0] × videoHeight /
     * screenSize[1] / videoWidth. Example: screenSize {2400, 1080} and a 1920x1080 video give 2400
     * × 1080 / 1080 / 1920 = 1.25. Portrait resets the scale to 1 and takes the ratio from, in
     * order: fisheye 1:1, the reported video size, the player's own ratio while playing, or 16:9.
     */
    private void updateDisplaySize() {
        if (isLandscape()) {
            this.displaySize = new int[]{this.screenSize[0], this.screenSize[1]};
            if (this.videoWidth != 0 && this.videoHeight != 0) {
                this.playerController.setScaleRation((float) this.screenSize[0] * this.videoHeight / this.screenSize[1] / this.videoWidth);
            }
        } else {
            if (this.playerView != null) {
                this.playerController.setScaleRation(1.0f);
            }
            if (this.fishEyeEnabled) {
                this.displaySize = new int[]{1, 1};
            } else if (this.videoWidth != 0 && this.videoHeight != 0) {
                this.displaySize[0] = this.videoWidth;
                this.displaySize[1] = this.videoHeight;
            } else if (this.playerView != null && isPlaying()) {
                this.playerController.getAspectRatio(this.displaySize);
            } else {
                this.displaySize = new int[]{16, 9};
            }
        }
    }

    /**
     * False while finishing, so layout code treats a closing screen as portrait.
     */
    private boolean isLandscape() {
        return !isFinishing() && getResources().getConfiguration().orientation == 2;
    }

    /**
     * Posted to the handler so the thumbnail disappears after the current message, once the first
     * frame is shown; skipped when already gone, or when finishing by the time it runs.
     */
    private void hideFirstImageDelayed() {
        Logger.info("DHPlayerActivity", "post delay to hide image");
        if (this.firstImage.getVisibility() != 8) {
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!DHRefactorPlayerActivity.this.isFinishing()) {
                        DHRefactorPlayerActivity.this.firstImage.setVisibility(8);
                    }
                }
            });
        }
    }

    /**
     * The cover hides the player while the message text carries the reason.
     */
    @Override
    public void showNoVideo(int messageRes) {
        hideFirstImageDelayed();
        this.coverView.setVisibility(0);
        this.uiController.showMessage();
        this.loadingBar.setVisibility(8);
        this.msgText.setVisibility(0);
        this.msgText.setText(getString(messageRes));
    }

    @Override
    public void setTimelinePosition(long time, boolean live) {
        this.uiController.updateTimelinePosition(time, live);
    }

    @Override
    public void onTimelineLoaded() {
        this.uiController.onTimelineLoaded();
    }

    /**
     * Hiding the spinner goes through onTimelineLoaded, so the UI also gets its loaded notice.
     */
    @Override
    public void setSpinner(boolean show) {
        if (show) {
            this.uiController.setTimelineLoading(true);
        } else {
            onTimelineLoaded();
        }
    }

    /**
     * Only one fatal dialog at a time; it cannot be cancelled, and OK closes the screen.
     */
    @Override
    public void showFatalDialog(int messageRes) {
        if (!isFinishing() && this.errorDialog == null) {
            this.errorDialog = DialogBuilder.with(this).setTitle(getResources().getString(R.string.common_info_title)).setMessage(getString(messageRes))
                    .setPositiveButton(getResources().getString(R.string.common_btn_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialogInterface.dismiss();
                            DHRefactorPlayerActivity.this.errorDialog = null;
                            DHRefactorPlayerActivity.this.finish();
                        }
                    }).build();
            this.errorDialog.setCancelable(false);
            this.errorDialog.show();
        }
    }

    @Override
    public void onInvalidToken() {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(".InvalidToken"));
    }

    @Override
    public void setMuteState(boolean mute) {
        if (this.playerController != null) {
            this.playerController.setVolume(mute ? 0.0f : 1.0f);
        }
        if (this.uiController != null) {
            this.uiController.setMute(mute);
        }
    }

    @Override
    public void setTalkState(boolean talking) {
        if (this.uiController != null) {
            this.uiController.setTalkState(talking);
        }
    }

    @Override
    public void setAudioTalkEnabled(boolean talkEnabled) {
        if (this.uiController != null) {
            this.uiController.setTalkEnabled(talkEnabled);
        }
    }

    @Override
    public void scrollTimelineTo(long time) {
        if (this.uiController != null) {
            this.uiController.scrollTimelineTo(time);
        }
    }

    public void setControlsVisible(boolean visible) {
        if (this.uiController != null) {
            this.uiController.setControlsVisible(visible);
        }
    }

    /**
     * The frame is grabbed at the start of recording, for the portrait thumbnail shown when it
     * ends.
     */
    @Override
    public void setRecording(boolean recording) {
        if (recording && this.playerController != null) {
            this.lastFrame = this.playerController.captureFrame();
        }
        if (this.uiController != null) {
            this.uiController.setRecordingState(recording);
        }
    }

    /**
     * A saved file is announced to the media scanner, and a SecurityException there is only
     * printed. Landscape shows a toast and portrait the thumbnail. The record button is reset in
     * every case.
     */
    @Override
    public void onRecordFinished(boolean ok, String path, boolean fullScreen) {
        if (ok) {
            try {
                sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(new File(path))));
            } catch (SecurityException e) {
                e.printStackTrace();
            }
            if (isLandscape()) {
                CommonUtils.showToast(this, R.string.live_record_success);
            } else {
                this.uiController.showRecordThumbnail(this.lastFrame);
            }
        } else {
            CommonUtils.showToastMessage(this, getString(R.string.common_setting_failed));
        }
        this.uiController.setRecordingState(false);
    }

    /**
     * A saved snapshot (code 0 with a path) shows the saved-tip when the UI does not show the
     * result itself; low memory (code 2) and failures show their own tips.
     */
    @Override
    public void onSnapshotResult(SnapshotTask.Result result) {
        if (result != null) {
            Logger.debug("DHPlayerActivity", "snapshot result path:" + result.path);
            if (result.code == 0 && !TextUtils.isEmpty(result.path)) {
                if (this.uiController != null && !this.uiController.showSnapshotResult(result)) {
                    showTip(String.format(getString(R.string.live_capture_saved), result.fileName));
                }
            } else if (2 == result.code) {
                showTip(getString(R.string.live_capture_low_memory));
            } else {
                showTip(getString(R.string.common_fail_et));
            }
        }
    }

    /**
     * Shows the controls so the tip is visible, then fades it in; it hides itself after 4 s.
     */
    private void showTip(String tip) {
        setControlsVisible(true);
        this.tipsText.setText(tip);
        showTipsAnimated();
    }

    @Override
    public void showPtzGuide() {
        this.uiController.showPtzGuide();
    }

    @Override
    public void hidePtzGuide() {
        this.uiController.hidePtzGuide();
    }

    @Override
    public void onSingleTapped() {
        this.uiController.toggleControls();
        this.uiController.setControlsShown(true);
    }

    @Override
    public void updateTab(int tab) {
        this.uiController.updateTab(tab);
    }

    @Override
    public void updateStatusInfo(StatusInfo statusInfo) {
        this.uiController.updateStatusInfo(statusInfo);
    }

    /**
     * Nothing happens once finishing. A player above status 5 that is not releasing is reused by
     * seeking with {1, 0, 0}. Otherwise any old media player is released and a new one prepared.
     * Its stream session is kept for talk, the fisheye mode applied, and it is started under a new
     * request id.
     */
    @Override
    public void startPlayLiveData() {
        Logger.info("DHPlayerActivity", "startPlayLiveData start, CLPlayer status:" + (this.playerView != null ? this.playerController.getPlayStatus() : -1));
        if (isFinishing()) {
            return;
        }
        if (this.uiController != null) {
            this.uiController.onStartLive();
        }
        Logger.info("DHPlayerActivity", "startPlayLiveData start, CLPlayer bReleasing:" + this.isReleasing);
        if (!this.isReleasing && this.playerController.getPlayStatus() > 5) {
            this.playerController.seek(0, new long[]{1L, 0L, 0L});
            Logger.info("DHPlayerActivity", "startPlayLiveData start, CLPlayer seek");
            return;
        }
        Logger.info("DHPlayerActivity", "startPlayLiveData start, CLPlayer preparePlayer");
        if (this.playerController.getMediaPlayer() != null) {
            Logger.info("DHPlayerActivity", "startPlayLiveData getMediaPlayer not null, release");
            this.playerController.release();
        }
        this.rttInfo = RttMonitor.getInstance().getRttInfo(getSrcId());
        this.playerController.preparePlayer();
        Logger.info("DHPlayerActivity", "startPlayLiveData start, CLPlayer status:" + (this.playerView != null ? this.playerController.getPlayStatus() : -1));
        this.streamSession = this.playerView.getStreamSession();
        if (this.uiController != null && this.liveOptions.isFishEye()) {
            this.playerController.setFishEyeMode(this.uiController.getFishEyeMode());
        }
        this.playerController.start();
        startPlayerRequest();
        Logger.info("DHPlayerActivity", "startPlayLiveData start, CLPlayer status:" + (this.playerView != null ? this.playerController.getPlayStatus() : -1));
        Logger.info("DHPlayerActivity", "startPlayLiveData end");
    }

    /**
     * Each call keeps the screen awake and opens a new request. If playback (not live) is already
     * rendering on a non-NVR channel, a plain seek suffices; otherwise the timeline is sought with
     * the key and play mode. A suspended player is started first, and talk and recording stop
     * before the seek.
     */
    @Override
    public void playTimeline(long[] timelineInfo, String key, boolean seekFromTimeline) {
        Logger.info("DHPlayerActivity", "startPlayTimelineData start, CLPlayer status:" + (this.playerView != null ? this.playerController.getPlayStatus() : -1));
        this.keepAwake.acquire();
        startPlayerRequest();
        this.timelineKey = key;
        boolean seekOnly = !this.presenter.isLive() && this.isRendering && !this.liveOptions.isNvrChannel();
        if (isPlayerSuspended()) {
            this.playerController.start();
        }
        this.presenter.stopTalkAndRecord();
        if (seekOnly) {
            this.playerController.seek(0, timelineInfo);
        } else {
            this.playerController.seekTimeline(0, timelineInfo, this.timelineKey, this.playMode, null);
        }
        ShowTimeTracker.startTrack(ShowTimeTracker.ShowTimePoint.RenderTimeline);
        EventBusProvider.getInstance().logEvent(this, "playing_timeline");
        Logger.info("DHPlayerActivity", "startPlayTimelineData end ");
        if (this.uiController != null) {
            this.uiController.onStartTimeline();
        }
    }

    /**
     * Live with time source 1 uses the phone clock; other live sources and all playback use the
     * player position.
     */
    public long getPlayTime() {
        return this.presenter.isLive() ? this.liveOptions.getTimeSource() == 1 ? System.currentTimeMillis() : this.playerController.getCurrentPosition() : this.playerController.getCurrentPosition();
    }

    /**
     * 6 is sensor landscape and 1 is portrait.
     */
    public void setLandscape(boolean landscape) {
        setRequestedOrientation(landscape ? 6 : 1);
    }

    /**
     * Device callbacks reach the presenter only while the screen is in the foreground, after the
     * base class has handled them.
     */
    @Override
    public void onDeviceOnline(Device cameraInfo, Object data) {
        super.onDeviceOnline(cameraInfo, data);
        if (this.isForeground) {
            Logger.debug("DHPlayerActivity", "onLineDevice cameraInfo srcId is " + cameraInfo.getSrcId());
            this.presenter.onDeviceOnline();
        }
    }

    @Override
    public void onDeviceOffline(Device cameraInfo, boolean callback) {
        Logger.debug("DHPlayerActivity", "offLineDevice cameraInfo srcId is " + cameraInfo.getSrcId());
        super.onDeviceOffline(cameraInfo, callback);
        if (this.isForeground) {
            this.presenter.onDeviceOffline();
        }
    }

    @Override
    public void onDeviceTurnedOn(Device cameraInfo) {
        super.onDeviceTurnedOn(cameraInfo);
        Logger.debug("DHPlayerActivity", "turnOnDevice cameraInfo srcId is " + cameraInfo.getSrcId());
        if (this.isForeground) {
            this.presenter.onTurnOnOff(true);
        }
    }

    @Override
    public void onDeviceTurnedOff(Device cameraInfo) {
        super.onDeviceTurnedOff(cameraInfo);
        Logger.debug("DHPlayerActivity", "turnOffDevice cameraInfo srcId is " + cameraInfo.getSrcId());
        if (this.isForeground) {
            this.presenter.onTurnOnOff(false);
        }
    }

    @Override
    public void onDeviceRemoved(String removedSrcId, String token, boolean needNotify) {
        Logger.debug("DHPlayerActivity", "removeDevice cameraInfo srcId is " + removedSrcId);
        super.onDeviceRemoved(removedSrcId, token, needNotify);
        // The removal dialog is shown only in the foreground when needNotify is set and the removal was not
        // started by the delete button here.
        if (this.isForeground && needNotify && !this.userDeleting) {
            DialogBuilder.with(this).setMessageRes(R.string.share_device_delete).setPositiveButtonRes(R.string.common_btn_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialogInterface.dismiss();
                    DHRefactorPlayerActivity.this.finish();
                }
            }).build().show();
        }
    }

    /**
     * The raw update status goes to the presenter together with the device.
     */
    @Override
    public void onDeviceUpdating(Device cameraInfo, int status) {
        super.onDeviceUpdating(cameraInfo, status);
        if (this.isForeground) {
            Logger.debug("DHPlayerActivity", "updatingStatus src is " + cameraInfo.getSrcId() + " value is " + status);
            this.presenter.onDeviceStateChanged(cameraInfo, status);
        }
    }

    @Override
    public void onDeviceInfoUpdated(Device cameraInfo) {
        super.onDeviceInfoUpdated(cameraInfo);
        // Only the live-view flag of the updated device is applied here.
        if (this.isForeground) {
            showPlayer(cameraInfo.isLiveViewEnabled());
        }
    }

    /**
     * AP connections ignore list changes. A NOTEXIST status, or a list whose first element is
     * null, closes the screen. A single updated device from a non-DB source replaces the current
     * one and refreshes name, info, status, record mode and fisheye. If its camera is now off, the
     * player stops and the cover shows.
     */
    @Override
    public void notifyDeviceChange(List<Device> list, DeviceStatus deviceStatus) {
        if (this.liveOptions.isApConnection()) {
            return;
        }
        if (deviceStatus == DeviceStatus.NOTEXIST || (list != null && list.size() > 0 && list.get(0) == null)) {
            finish();
            return;
        }
        if (this.uiController != null && list != null && list.size() == 1 && DeviceStatus.DB != deviceStatus) {
            this.device = list.get(0);
            if (this.eventReporter != null) {
                this.eventReporter.setDevice(this.device);
            }
            this.uiController.setDeviceName(this.device.getName());
            this.uiController.refreshDeviceInfo();
            this.uiController.refreshDeviceStatus();
            Logger.debug("DHPlayerActivity", String.format("notifyDeviceChange lastMode:%s, currentMode:%s", Integer.valueOf(this.playRecordMode), Integer.valueOf(this.device.getPlayRecordMode())));
            if (this.playRecordMode != this.device.getPlayRecordMode()) {
                this.playRecordMode = this.device.getPlayRecordMode();
                this.presenter.onTimelineSettingsChanged();
            }
            if (this.liveOptions.isFishEye() && !this.fishEyePos.equalsIgnoreCase(this.liveOptions.getFisheyeInstallPos())) {
                this.fishEyePos = this.liveOptions.getFisheyeInstallPos();
                if (this.playerView != null) {
                    this.playerController.setFishEyeMode(this.uiController.getFishEyeMode());
                }
            }
            this.uiController.refreshFishEye();
            if (!this.device.isCameraOn()) {
                stopPlayer();
                this.firstImage.setVisibility(8);
                this.coverView.setVisibility(0);
            }
        }
    }

    @Override
    public void setBanners(List<TimelineBannerBean> banners) {
        if (this.uiController != null) {
            this.uiController.setBanners(banners);
        }
    }

    @Override
    public void updateCloudStatus(int status) {
        if (this.uiController != null) {
            this.uiController.updateCloudStatus(status);
        }
    }

    @Override
    public void updateLeftDays(int days) {
        if (this.uiController != null) {
            this.uiController.updateLeftDays(days);
        }
    }

    @Override
    public void showDefenceButton(boolean show) {
        if (this.uiController != null) {
            this.uiController.showDefenceButton(show);
        }
    }

    @Override
    public boolean isDefenceButtonShown() {
        if (this.uiController != null) {
            return this.uiController.isDefenceButtonShown();
        }
        return false;
    }

    @Override
    public void showPrivacyButton(boolean show) {
        if (this.uiController != null) {
            this.uiController.showPrivacyButton(show);
        }
    }

    @Override
    public void showFaceButton(boolean show) {
        if (this.uiController != null) {
            this.uiController.showFaceButton(show);
        }
    }

    @Override
    public boolean isMobileNetwork() {
        return NetworkUtils.isMobileNetwork(getApplicationContext());
    }

    /**
     * Any open instance is replaced. OK passes the checkbox state to onRetryPlay, and the dialog
     * cannot be cancelled any other way.
     */
    @Override
    public void showMobileNetworkDialog() {
        if (isFinishing()) {
            return;
        }
        if (this.mobileDataDialog != null && this.mobileDataDialog.isShowing()) {
            this.mobileDataDialog.dismiss();
            this.mobileDataDialog = null;
        }
        View inflate = LayoutInflater.from(this).inflate(R.layout.warnning_change_to_3g_network_dialog, null);
        final CheckBox checkBox = (CheckBox) inflate.findViewById(R.id.warnning_change_to_3g_network_dialog_cb);
        this.mobileDataDialog = DialogBuilder.with(this).setView(inflate).setTitle(getString(R.string.change_wifi_3g_title_ed)).setPositiveButton(getString(R.string.common_btn_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                DHRefactorPlayerActivity.this.presenter.onRetryPlay(checkBox.isChecked());
                dialogInterface.dismiss();
            }
        }).build();
        this.mobileDataDialog.setCancelable(false);
        this.mobileDataDialog.show();
    }

    @Override
    public void showShareButton(boolean show) {
        if (this.uiController != null) {
            this.uiController.showShareButton(show);
        }
    }

    @Override
    public void refreshStatus() {
        this.uiController.refreshStatus();
    }

    /**
     * Closing after the shared camera was removed hands its src back, so the camera list drops
     * it.
     */
    @Override
    public void closePage() {
        setResult(RESULT_OK, new Intent().putExtra(".src", getSrcId()));
        finish();
    }

    /**
     * Both buttons dismiss and clear the field, and only the update button starts the check. The
     * helper is marked as prompted as soon as the dialog shows.
     */
    @Override
    public void showUpgradeDialog() {
        if (isFinishing()) {
            return;
        }
        if (this.updateDialog != null) {
            this.updateDialog.dismiss();
            this.updateDialog = null;
        }
        this.updateDialog = DialogBuilder.with(this).setMessage(FirmwareUpdateHelper.getUpdateMessage(this)).setNegativeButtonRes(R.string.homepage_update_dialog_later, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                if (DHRefactorPlayerActivity.this.updateDialog != null) {
                    DHRefactorPlayerActivity.this.updateDialog.dismiss();
                    DHRefactorPlayerActivity.this.updateDialog = null;
                }
            }
        }).setPositiveButtonRes(R.string.homepage_dialog_update_this_device, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                if (DHRefactorPlayerActivity.this.updateDialog != null) {
                    DHRefactorPlayerActivity.this.updateDialog.dismiss();
                    DHRefactorPlayerActivity.this.updateDialog = null;
                }
                if (DHRefactorPlayerActivity.this.presenter != null) {
                    DHRefactorPlayerActivity.this.presenter.checkUpdate();
                }
            }
        }).setCancelable(false).build();
        this.updateDialog.show();
        FirmwareUpdateHelper.setPrompted(true);
    }

    private void openRedirect(int entryId) {
        startActivity(WebIntentHelper.newWebIntent(this, this.device.getSrcId(), entryId));
    }

    /**
     * Channel devices open events under the parent MAC with their channel number, others under
     * their own src. Fragment type 5 selects the events page.
     */
    public void openEvents(long time) {
        EventBusProvider.getInstance().logEvent(this, "1_Video_Events");
        Map<String, String> hashMap = new HashMap<>();
        EventBusProvider.getInstance().logEvent(this, "tap_on_events");
        hashMap.put("from", "PhonePlayer");
        EventBusProvider.getInstance().logEventParams(this, "View_events_screen", hashMap);
        Intent intent = new Intent();
        intent.putExtra(".src", this.device.isChannel() ? this.device.getParentMac() : this.device.getSrcId());
        intent.putExtra(".fragmentType", 5);
        intent.putExtra(".CHANNEL_ID", this.device.getChannelNo());
        intent.setClass(this, ContentActivity.class);
        startActivity(intent);
    }

    /**
     * Uses album type 901, while the album button in the UI callback opens type 902 without a src.
     */
    private void openCloudAlbum() {
        Intent intent = new Intent();
        intent.putExtra(".src", this.device.isChannel() ? this.device.getParentMac() : this.device.getSrcId());
        intent.putExtra(".ALBUM_TYPE", 901);
        intent.setClass(this, CloudAlbumActivity.class);
        startActivity(intent);
    }

    /**
     * Fades in over 500 ms, then hides after 4000 ms. When the tip is already visible, only the 4
     * s timer restarts, so new text extends its stay.
     */
    private void showTipsAnimated() {
        if (this.tipsText != null && this.tipsText.getVisibility() != 0) {
            AnimationSet animationSet = new AnimationSet(true);
            AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
            alphaAnimation.setDuration(500L);
            alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    DHRefactorPlayerActivity.this.handler.sendEmptyMessageDelayed(20, 4000L);
                }
            });
            animationSet.addAnimation(alphaAnimation);
            this.handler.removeMessages(20);
            this.tipsText.setVisibility(0);
            this.tipsText.startAnimation(alphaAnimation);
            return;
        }
        this.handler.removeMessages(20);
        this.handler.sendEmptyMessageDelayed(20, 4000L);
    }

    /**
     * Fades out over 500 ms and sets the view to GONE when the animation ends.
     */
    private void hideTipsAnimated() {
        if (this.tipsText != null && this.tipsText.getVisibility() != 8) {
            AnimationSet animationSet = new AnimationSet(true);
            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
            alphaAnimation.setDuration(500L);
            alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    DHRefactorPlayerActivity.this.tipsText.setVisibility(8);
                }
            });
            animationSet.addAnimation(alphaAnimation);
            this.tipsText.startAnimation(alphaAnimation);
        }
    }

    /**
     * NVR channels take slides only in PTZ mode 1. A slide counts when it started in the video,
     * PTZ is supported, live is rendering at zoom 100, no pinch happened and it moved more than 5
     * px on some axis. The larger axis wins, and ties go vertical. Positive dx sends 1, negative
     * 2; positive dy sends 3, otherwise 4.
     */
    private void handleSlide(MotionEvent motionEvent) {
        if (this.liveOptions.isNvrChannel() && this.liveOptions.getPtzMode() != 1) {
            return;
        }
        float x = motionEvent.getX();
        float y = motionEvent.getY();
        int dx = (int) (x - this.downX);
        int dy = (int) (y - this.downY);
        int displayZoom;
        if (this.isRendering) {
            displayZoom = this.playerController.getDisplayZoom();
        } else {
            displayZoom = 0;
        }
        Logger.info("SLIDEPTZ", String.format("x=%s,y=%s,dtx=%s,dty=%s,isDownInSurface=%s,isRendering=%s,zoom=%s,isDoubleFinger:%s",
                Float.valueOf(x), Float.valueOf(y), Integer.valueOf(dx), Integer.valueOf(dy), Boolean.valueOf(this.touchDownInSurface),
                Boolean.valueOf(this.isRendering), Integer.valueOf(displayZoom), Boolean.valueOf(this.doubleFingerZoom)));
        if (this.touchDownInSurface && this.liveOptions.supportsPtz() && this.presenter.isLive() && displayZoom == 100 && !this.doubleFingerZoom && this.isRendering && (Math.abs(dx) > 5 || Math.abs(dy) > 5)) {
            if (Math.abs(dx) > Math.abs(dy)) {
                // step is the slide distance relative to the screen side, scaled to 1e6
                int step = (int) ((double) Math.abs(dx) / (isLandscape() ? this.screenSize[0] : this.screenSize[1]) * 1E06);
                Logger.info("SLIDEPTZ", String.format("dtx = %s, screenSize = %s, step = %s", Integer.valueOf(Math.abs(dx)),
                        Integer.valueOf(isLandscape() ? this.screenSize[0] : this.screenSize[1]), Integer.valueOf(step)));
                // Example: dx = 270 in landscape with screenSize[0] = 2400 gives 270 / 2400 × 1e6
                // = 112500 as the step.
                if (dx > 0) {
                    this.presenter.sendControlValue(1, step);
                } else {
                    this.presenter.sendControlValue(2, step);
                }
            } else {
                int step = (int) ((double) Math.abs(dy) / (isLandscape() ? this.screenSize[1] : this.screenSize[0]) * 1E06);
                Logger.info("SLIDEPTZ", String.format("dtx = %s, screenSize = %s, step = %s", Integer.valueOf(Math.abs(dy)),
                        Integer.valueOf(isLandscape() ? this.screenSize[1] : this.screenSize[0]), Integer.valueOf(step)));
                if (dy > 0) {
                    this.presenter.sendControlValue(3, step);
                } else {
                    this.presenter.sendControlValue(4, step);
                }
            }
        }
    }

    /**
     * A new request id per start or seek. The player's data source returns the field's current
     * value, and the presenter and the reporter (code 1001) are told about it.
     */
    private void startPlayerRequest() {
        this.requestId = ProtoLogManager.generateRequestId();
        this.playerView.setInnerDataSource(new InnerDataSource() {
            @Override
            public String getRequestId() {
                return DHRefactorPlayerActivity.this.requestId;
            }
        });
        this.presenter.setSessionId(this.requestId);
        if (this.eventReporter != null) {
            this.eventReporter.report(1001, 0, this.playId, this.presenter != null && this.presenter.isLive(), CommonUtils.getPlayerInfo(this.playerController, this.playerView, this.device));
        }
    }

    /**
     * Code 20041 with failure shows the save-failed text, code 0 shows success with the clip name,
     * and anything else a generic failure. The clip progress is hidden in every case.
     */
    @Override
    public void onClipResult(boolean ok, int code, String name) {
        CommonUtils.dismissProgress();
        if (!ok && code == 20041) {
            CommonUtils.showToast(this, R.string.live_save_record_failed_ed);
        } else if (code == 0) {
            CommonUtils.showToastMessage(this, String.format(getResources().getString(R.string.live_make_clip_success), name, getResources().getString(R.string.mine_cloudalbum)));
        } else {
            CommonUtils.showToast(this, R.string.ios_save_failed);
        }
        this.uiController.showClipProgress(false);
    }

    /**
     * Success reloads the timeline before the toast; both outcomes hide the clip progress and tell
     * the UI.
     */
    @Override
    public void onDeleteVideoResult(boolean ok, int code) {
        if (isFinishing()) {
            return;
        }
        if (ok) {
            if (this.uiController != null) {
                this.uiController.reloadTimeline();
            }
            CommonUtils.showToastMessage(this, getString(R.string.live_timeline_deleted));
        } else {
            CommonUtils.showToastMessage(this, getString(R.string.live_video_delete_failed_et));
        }
        this.uiController.showClipProgress(false);
        this.uiController.onVideoDeleted();
    }

    public void setDefenceState(boolean on) {
        this.uiController.setDefenceState(on);
    }

    @Override
    public void updateNightMode(int mode) {
        this.uiController.updateNightMode(mode);
    }

    @Override
    public void refreshCloudBanner() {
        this.uiController.refreshCloudBanner();
    }

    /**
     * speed indexes PLAY_SPEEDS, so 0 to 3 give 0.5x to 4x. Any other index throws.
     */
    @Override
    public void setPlaySpeed(int speed) {
        this.playerController.setPlaySpeed(PLAY_SPEEDS[speed]);
        this.uiController.setPlaySpeed(speed, this.isRendering);
    }

    @Override
    public void runOnMainThread(Runnable runnable) {
        runOnUiThread(runnable);
    }

    @Override
    public void showUpdateStatus(UpdateStatus status) {
        if (this.uiController != null) {
            this.uiController.showUpdateStatus(status);
        }
    }

    @Override
    public void showUpdateFailed() {
        this.uiController.showUpdateFailed();
    }

    @Override
    public void showUpdateProgress(int percent) {
        this.uiController.showUpdateProgress(percent);
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        this.uiController.setTimelineLoading(refreshing);
    }

    /**
     * The refresh cover replaces the video after the viewing time ran out, until the user taps it.
     */
    @Override
    public void showRefreshPlayView(boolean show) {
        if (show) {
            this.loadingBar.setVisibility(8);
            this.msgText.setVisibility(8);
        }
        this.uiController.showRefreshView(show);
    }

    @Override
    public void showRefreshPanel(boolean show) {
        this.uiController.showRefreshView(show);
    }

    @Override
    public void showPlayerPanel(boolean show) {
        if (show) {
            this.uiController.setControlsShown(true);
        } else {
            this.uiController.closeMenus();
        }
    }

    @Override
    public void showReplayView(boolean show) {
        if (show) {
            this.loadingBar.setVisibility(8);
        }
        this.uiController.showReplayView(show);
    }

    @Override
    public void showSoundWindow() {
        this.uiController.showSoundWindow();
    }

    @Override
    public void setTimelineAutoUpdate(boolean auto) {
        this.uiController.setTimelineAutoUpdate(auto);
    }

    @Override
    public void setLiveMode(boolean live) {
        if (this.uiController != null) {
            this.uiController.setLiveMode(live);
        }
    }

    @Override
    public void setRecordTime(long millis) {
        if (this.uiController != null) {
            this.uiController.setRecordTime(millis);
        }
    }

    @Override
    public boolean isRecordTimesShown() {
        return this.uiController != null && this.uiController.isControlsVisible();
    }

    @Override
    public void setVolume(int volume) {
        this.uiController.setTalkVolume(volume);
    }

    @Override
    public void showEvents(List<EventItem> events) {
        this.uiController.showEvents(events);
    }

    @Override
    public void setMissedEventCount(int count) {
        this.uiController.setMissedEventCount(count);
    }

    /**
     * Uses the same UI counter as setMissedEventCount.
     */
    @Override
    public void showEventCount(int count) {
        this.uiController.setMissedEventCount(count);
    }

    @Override
    public void showLiveCount(int count) {
        this.uiController.showLiveCount(count);
    }

    /**
     * Only one AP failure dialog at a time; re-adding opens the AP link add flow.
     */
    private void showApFailDialog() {
        if (this.apFailDialog != null && this.apFailDialog.isShowing()) {
            return;
        }
        this.apFailDialog = DialogBuilder.with(this).setTitleRes(R.string.ap_play_fail_title).setMessage(getResources().getString(R.string.ap_play_fail)).setPositiveButtonRes(R.string.ap_readd, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                DHRefactorPlayerActivity.this.startActivity(WebActivityIntents.createApLinkAddIntent(DHRefactorPlayerActivity.this));
                dialogInterface.dismiss();
            }
        }).setNegativeButtonRes(R.string.common_cancel, null).build();
        this.apFailDialog.show();
    }

    /**
     * Replaces any open alarm. The dialog is not cancelable, and OK only dismisses it.
     */
    private void showLowBatteryAlarm() {
        if (this.lowBatteryDialog != null) {
            this.lowBatteryDialog.dismiss();
            this.lowBatteryDialog = null;
        }
        this.lowBatteryDialog = DialogBuilder.with(this).setMessage(getString(R.string.live_low_battery_alarm)).setPositiveButton(getResources().getString(R.string.common_btn_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();
            }
        }).build();
        this.lowBatteryDialog.setCancelable(false);
        this.lowBatteryDialog.show();
    }

    @Override
    public void onSessionEvent(SessionEvent.Type eventType, Object data, Map<String, String> extras) {
    }

    @Override
    public void onDeviceAdded(Device cameraInfo) {
    }

    public void onPlayFailed() {
    }

    /**
     * Debug overlay ticker. A background task publishes once per second until cancelled, and each
     * update rebuilds the player info text on the UI thread.
     */
    class InfoTicker {
        private AsyncImageTask<?, ?, ?> task;
        private TextView text;

        InfoTicker(TextView textView) {
            this.text = textView;
        }

        public void start() {
            // Stopping first ensures two loops never run for one ticker.
            stop();
            this.task = new AsyncImageTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voidArr) {
                    while (!isCancelled()) {
                        publishProgress(new Void[0]);
                        SystemClock.sleep(1000L);
                    }
                    return null;
                }

                @Override
                protected void onProgressUpdate(Void... voidArr) {
                    super.onProgressUpdate(voidArr);
                    StringBuilder sb = new StringBuilder(CommonUtils.getPlayerDebugInfo(DHRefactorPlayerActivity.this.playerController, DHRefactorPlayerActivity.this.playerView, DHRefactorPlayerActivity.this.device, true));
                    if (DHRefactorPlayerActivity.this.rttInfo != null) {
                        sb.append(String.format("rtt: %s", Integer.valueOf(DHRefactorPlayerActivity.this.rttInfo.getRtt())));
                    }
                    int[] priorityAccess = DHRefactorPlayerActivity.this.device.getPriorityAccess();
                    if (priorityAccess != null) {
                        sb.append(" [");
                        // Values are appended without separators, so {1, 2} shows as " [12]".
                        for (int access : priorityAccess) {
                            sb.append(Integer.valueOf(access));
                        }
                        sb.append("]");
                    }
                    InfoTicker.this.text.setText(sb.toString());
                }
            }.execute(new Void[0]);
        }

        /**
         * Turns player statistics off before cancelling; a stopped ticker can be started again.
         */
        public void stop() {
            if (this.task != null) {
                if (DHRefactorPlayerActivity.this.playerView != null) {
                    DHRefactorPlayerActivity.this.playerController.enableStatisticInfo(false);
                }
                this.task.cancel(true);
                this.task = null;
            }
        }
    }
}
