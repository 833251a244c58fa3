/*
 * Builds the player page's controls from views the activity has already inflated, wires each
 * button to a Callback method, and renders the state the page pushes in. Fields such as live,
 * muted, talking, recording, speed, battery and signal hold the last pushed values;
 * refreshControls rebuilds button labels from them and refreshStatus rebuilds the one-line status
 * text, so most setters store a value and then call one of the two. A single cover over the video
 * shows at most one state at a time; shownCover records which, decides what the cover button does,
 * and keeps a hide request for one state from clearing another. The activity's layout must be set
 * before construction, since every view is looked up in the constructor.
 */
package com.arcsoft.closeli.dhlive;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.arcsoft.closeli.data.EventItem;
import com.arcsoft.closeli.data.VideoRecord;
import com.arcsoft.closeli.dhlive.viewholder.EventListContract;
import com.arcsoft.closeli.dhlive.viewholder.EventListPresenter;
import com.arcsoft.closeli.model.TimelineBannerBean;
import com.arcsoft.closeli.record.RecordManager;
import com.arcsoft.closeli.snapshot.SnapshotTask;
import com.arcsoft.closeli.widget.LayoutForTouch;
import com.arcsoft.closeli.widget.NewTimeline;
import com.pixplus.aws.R;
import com.privarex.devicecomponents.Device;
import com.privarex.devicecomponents.status.StatusInfo;
import com.privarex.devicecomponents.upgrade.UpdateStatus;
import com.v2.clsdk.model.EventInfo;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

/**
 * The controls of the player page, built on the views of R.layout.dh_ref_player: top bar, state
 * cover, tool buttons, timeline, cloud banner, recent events (EventListPresenter), the PTZ
 * panorama panel (PtzOverallViewPresenter) and the face capture panel.
 */
public class LivePlayerUiImpl implements LivePlayerUi {
    /** Timeline positions closer to now than this play live. */
    private static final long LIVE_EDGE = 30000L;
    /** Length of a clip made with the clip button: the minute from the selected time (live: the last minute). */
    private static final long CLIP_LENGTH = 60000L;
    /**
     * Quality indexes cycle 0, 1, 2 and wrap; the index is both the label argument and the value
     * sent to onQualitySelected.
     */
    private static final int QUALITY_COUNT = 3;
    private static final int SPEED_COUNT = 4;
    private static final int FISHEYE_MODE_COUNT = 4;
    /**
     * Labels indexed by speed; refreshControls clamps speed into 0..3 before indexing.
     */
    private static final String[] SPEED_NAMES = {"0.5x", "1x", "2x", "4x"};
    private static final int[] PTZ_BUTTONS = {R.id.live_ptz_turn_left, R.id.live_ptz_turn_right, R.id.live_ptz_turn_up, R.id.live_ptz_turn_down};
    /**
     * Paired by index with PTZ_BUTTONS: left sends 2, right 1, up 4, down 3, so both arrays must
     * keep the same length and order.
     */
    private static final int[] PTZ_DIRECTIONS = {2, 1, 4, 3};

    /**
     * The state the single video cover shows; NONE means the cover is gone. onCoverAction switches
     * on it to pick the cover button's callback.
     */
    private enum Cover { NONE, OFFLINE, SLEEP, PRIVACY, OFF, UPGRADING, RETRY, REFRESH, REPLAY, UPDATE_FAILED }

    private final Activity activity;
    private final LiveDeviceOptions options;
    private final Callback callback;
    private final Device device;

    private final LayoutForTouch root;
    private final View topBar;
    private final TextView title;
    private final View videoContainer;
    private final View playerView;
    private final TextView statusText;
    private final TextView zoomText;
    private final TextView ptzGuide;
    private final View cover;
    private final TextView coverText;
    private final TextView coverButton;
    private final View controls;
    private final TextView tabLive;
    private final TextView tabPlayback;
    private final TextView muteButton;
    private final TextView talkButton;
    private final TextView recordButton;
    private final TextView qualityButton;
    private final TextView speedButton;
    private final TextView defenceButton;
    private final View privacyButton;
    private final View faceButton;
    private final View shareButton;
    private final View upgradeButton;
    private final View deleteShareButton;
    private final TextView eventsButton;
    private final TextView cruiseButton;
    private final TextView fishEyeButton;
    private final View fishEyeBar;
    private final View timelinePanel;
    private final TextView timelineText;
    private final NewTimeline timeline;
    private final ProgressBar timelineLoading;
    private final TextView banner;
    private final ImageView recordThumb;
    private final View privacyMask;
    private final ViewGroup eventContainer;

    private final EventListPresenter eventList;
    private final PtzOverallViewPresenter ptzPanel;
    private final FaceCapturePanel facePanel;

    /**
     * Only showCover writes this; the show...(false) methods compare against it so that hiding one
     * state leaves another state's cover in place.
     */
    private Cover shownCover = Cover.NONE;
    /**
     * True in live view and false in timeline playback; drives tab selection, the speed button's
     * visibility, getSelectedTime and isTimelineMode.
     */
    private boolean live = true;
    private boolean landscape;
    /**
     * While false, updatePlayProgress stops moving the timeline; setLiveMode(true) turns it back
     * on.
     */
    private boolean autoUpdate = true;
    /**
     * True between touch start and stop on the timeline, so playback progress does not move the
     * cursor under the user's finger.
     */
    private boolean dragging;
    private boolean muted;
    private boolean talking;
    private boolean recording;
    private boolean cruising;
    private boolean defenceOn;
    private int quality;
    private int speed = 1;
    private int fishEyeMode;
    /**
     * For battery, batteryPercent, signal, liveCount and recordTime, -1 means nothing reported yet
     * and refreshStatus leaves that part out.
     */
    private int battery = -1;
    private int batteryPercent = -1;
    private int signal = -1;
    private int liveCount = -1;
    private long recordTime = -1;
    private String bitrate = "";
    private String extraStatus = "";
    /**
     * -1 means unknown; refreshCloudBanner treats only 0..7 as the service ending soon.
     */
    private int leftDays = -1;
    private int cloudStatus;
    private List<TimelineBannerBean> banners;
    /**
     * Stays 16:9 until setVideoRatio receives a ratio with two positive parts.
     */
    private int[] videoRatio = {16, 9};

    public LivePlayerUiImpl(Activity activity, LiveDeviceOptions options, Callback callback, FaceCapturePanel.Callback captureCallback) {
        this.activity = activity;
        this.options = options;
        this.callback = callback;
        this.device = options.getDevice();

        // Each lookup relies on the activity's content view holding the id; findViewById returns
        // null otherwise, and that field fails on its first use.
        root = (LayoutForTouch) activity.findViewById(R.id.live_root);
        topBar = activity.findViewById(R.id.live_top_bar);
        title = (TextView) activity.findViewById(R.id.live_title);
        videoContainer = activity.findViewById(R.id.dhplayer_videoviewcontainer);
        playerView = activity.findViewById(R.id.dh_player);
        statusText = (TextView) activity.findViewById(R.id.live_status);
        zoomText = (TextView) activity.findViewById(R.id.live_zoom_text);
        ptzGuide = (TextView) activity.findViewById(R.id.live_ptz_guide);
        cover = activity.findViewById(R.id.live_cover);
        coverText = (TextView) activity.findViewById(R.id.live_cover_text);
        coverButton = (TextView) activity.findViewById(R.id.live_cover_button);
        controls = activity.findViewById(R.id.live_controls);
        tabLive = (TextView) activity.findViewById(R.id.live_tab_live);
        tabPlayback = (TextView) activity.findViewById(R.id.live_tab_playback);
        muteButton = (TextView) activity.findViewById(R.id.live_mute);
        talkButton = (TextView) activity.findViewById(R.id.live_talk);
        recordButton = (TextView) activity.findViewById(R.id.live_record);
        qualityButton = (TextView) activity.findViewById(R.id.live_quality);
        speedButton = (TextView) activity.findViewById(R.id.live_speed);
        defenceButton = (TextView) activity.findViewById(R.id.live_defence);
        privacyButton = activity.findViewById(R.id.live_privacy);
        faceButton = activity.findViewById(R.id.live_face);
        shareButton = activity.findViewById(R.id.live_share);
        upgradeButton = activity.findViewById(R.id.live_upgrade);
        deleteShareButton = activity.findViewById(R.id.live_delete_share);
        eventsButton = (TextView) activity.findViewById(R.id.live_events);
        cruiseButton = (TextView) activity.findViewById(R.id.live_cruise);
        fishEyeButton = (TextView) activity.findViewById(R.id.live_fisheye);
        fishEyeBar = activity.findViewById(R.id.live_fisheye_bar);
        timelinePanel = activity.findViewById(R.id.live_timeline_panel);
        timelineText = (TextView) activity.findViewById(R.id.live_timeline_time);
        timeline = (NewTimeline) activity.findViewById(R.id.live_timeline);
        timelineLoading = (ProgressBar) activity.findViewById(R.id.live_timeline_loading);
        banner = (TextView) activity.findViewById(R.id.live_banner);
        recordThumb = (ImageView) activity.findViewById(R.id.live_record_thumb);
        privacyMask = activity.findViewById(R.id.live_privacy_mask);
        eventContainer = (ViewGroup) activity.findViewById(R.id.live_event_list);

        // A tapped event is resolved to its record by event id; taps on items without event info
        // are ignored. The flag is set before onEventSelected so the page already sees it while
        // handling the selection. The header tap lists events from the current time.
        eventList = new EventListPresenter(eventContainer, device, new EventListContract.EventClickListener() {
            @Override
            public void onEventClick(EventItem event) {
                if (event != null && event.getEventInfo() != null) {
                    VideoRecord record = RecordManager.getInstance().findEvent(event.getEventInfo().getEventId());
                    LivePlayerUiImpl.this.callback.setHasEventStartTime(true);
                    LivePlayerUiImpl.this.callback.onEventSelected(record);
                }
            }

            @Override
            public void onHeadClick() {
                LivePlayerUiImpl.this.callback.onEventsClicked(System.currentTimeMillis());
            }
        });
        // The panorama panel is keyed by the device id; closing it counts as a touch on the
        // controls, so the page can treat it like any other interaction.
        ptzPanel = new PtzOverallViewPresenter(activity.findViewById(R.id.live_ptz_panel), device.getSrcId());
        ptzPanel.setCloseCallback(new PtzOverallViewPresenter.CloseCallback() {
            @Override
            public void onClose() {
                LivePlayerUiImpl.this.callback.onControlsTouched();
            }
        });
        facePanel = new FaceCapturePanel(activity.findViewById(R.id.live_face_panel),
                (ImageView) activity.findViewById(R.id.live_face_image), activity.findViewById(R.id.live_face_confirm),
                activity.findViewById(R.id.live_face_cancel), captureCallback);

        // Listeners are attached before the initial state below, which reads the views and fields
        // assigned above.
        bindButtons();
        bindPtzButtons();
        bindTimeline();
        setDeviceName(device.getName());
        // Private shares get the delete-share button instead of share, privacy and face; AP-mode
        // devices also lose privacy and face.
        showShareButton(!device.isPrivateShare());
        deleteShareButton.setVisibility(device.isPrivateShare() ? View.VISIBLE : View.GONE);
        showPrivacyButton(!device.isPrivateShare() && !device.isApMode());
        showFaceButton(!device.isPrivateShare() && !device.isApMode());
        // Defence shows for a gateway itself or for a device matched to a local IoT gateway;
        // showDefenceButton(true) also loads the gateway's armed state into the label.
        showDefenceButton(options.isGateway() || options.getIotGateway() != null);
        // The panorama, reset and four direction buttons show only for devices that take pan/tilt
        // commands.
        activity.findViewById(R.id.live_ptz_view).setVisibility(options.supportsPtz() ? View.VISIBLE : View.GONE);
        activity.findViewById(R.id.live_ptz_reset).setVisibility(options.supportsPtz() ? View.VISIBLE : View.GONE);
        for (int id : PTZ_BUTTONS) {
            activity.findViewById(id).setVisibility(options.supportsPtz() ? View.VISIBLE : View.GONE);
        }
        refreshFishEye();
        // A pending firmware update is offered on the page.
        upgradeButton.setVisibility(device.getUpdateStatus() == UpdateStatus.HasUpdate && !device.isPrivateShare() ? View.VISIBLE : View.GONE);
        // Live-only devices get neither the timeline panel nor the playback tab.
        timelinePanel.setVisibility(options.isLiveOnly() ? View.GONE : View.VISIBLE);
        tabPlayback.setVisibility(options.isLiveOnly() ? View.GONE : View.VISIBLE);
        // Starts in live mode, which also sets the initial tab selection and button labels through
        // refreshControls.
        setLiveMode(true);
        refreshStatus();
        eventList.updateVisibility();
    }

    // ---------------------------------------------------------------- wiring

    private void click(int id, View.OnClickListener listener) {
        activity.findViewById(id).setOnClickListener(listener);
    }

    private void bindButtons() {
        click(R.id.live_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onBackClicked();
            }
        });
        click(R.id.live_settings, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onSettingsClicked();
            }
        });
        click(R.id.live_share, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onShareClicked();
            }
        });
        click(R.id.live_more, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onMoreClicked();
            }
        });
        click(R.id.live_tab_live, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onTabSelected(0);
                callback.onLiveSelected();
            }
        });
        // Reports the tab, then jumps to the start of the latest record before now; if
        // RecordManager finds none, the page decides through onPlaybackClicked. A record that
        // began within the last 30 seconds makes seekTo pick live instead.
        click(R.id.live_tab_playback, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onTabSelected(1);
                VideoRecord latest = RecordManager.getInstance().findPreviousRecord(System.currentTimeMillis());
                if (latest != null) {
                    seekTo(latest.getStartTime());
                } else {
                    callback.onPlaybackClicked();
                }
            }
        });
        click(R.id.live_mute, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onMuteClicked();
            }
        });
        // The label flips before the page is told, so it changes at once; the page can set it back
        // through setTalkState.
        click(R.id.live_talk, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (talking) {
                    setTalkState(false);
                    callback.onTalkStop();
                } else {
                    setTalkState(true);
                    callback.onTalkStart();
                }
            }
        });
        click(R.id.live_snapshot, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onSnapshotClicked();
            }
        });
        click(R.id.live_record, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onRecordClicked();
            }
        });
        click(R.id.live_fullscreen, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onFullscreenClicked();
            }
        });
        click(R.id.live_quality, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Advances locally and wraps, e.g. 2 becomes 0, and shows the new label without
                // waiting for the page.
                quality = (quality + 1) % QUALITY_COUNT;
                qualityButton.setText(activity.getString(R.string.live_quality_format, quality));
                callback.onQualitySelected(quality);
            }
        });
        click(R.id.live_speed, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only asks for the next index, e.g. 3 wraps to 0; the local speed and label
                // change when the page calls setPlaySpeed.
                callback.onSpeedSelected((speed + 1) % SPEED_COUNT);
            }
        });
        click(R.id.live_face, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onFaceClicked();
                facePanel.show();
            }
        });
        click(R.id.live_defence, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the local state first, so onDefenceChanged receives the new value.
                setDefenceState(!defenceOn);
                callback.onDefenceChanged(defenceOn);
            }
        });
        click(R.id.live_privacy, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onPrivacyClicked();
            }
        });
        click(R.id.live_ptz_view, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ptzPanel.show();
            }
        });
        click(R.id.live_ptz_reset, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onPtzResetClicked();
            }
        });
        click(R.id.live_video_info, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onVideoInfoToggled();
            }
        });
        click(R.id.live_events, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onEventsClicked(getSelectedTime());
            }
        });
        click(R.id.live_cloud_album, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onCloudAlbumClicked();
            }
        });
        click(R.id.live_album, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onAlbumClicked();
            }
        });
        click(R.id.live_clip, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clip ends one minute after the selected time but never after now, and starts
                // one minute before its end. In playback at 10:00:00 that is 10:00:00 to 10:01:00;
                // in live the selected time is now, so the end is now.
                long end = Math.min(getSelectedTime() + CLIP_LENGTH, System.currentTimeMillis());
                callback.onClipStarted(end);
                callback.onMakeClip(end - CLIP_LENGTH, end, "");
            }
        });
        click(R.id.live_delete_share, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onDeleteSharedClicked();
            }
        });
        click(R.id.live_upgrade, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onUpgradeClicked();
            }
        });
        click(R.id.live_cruise, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for the opposite of the last state given to setCruiseState; cruising itself
                // changes only through that method.
                callback.onCruiseToggled(!cruising);
            }
        });
        click(R.id.live_fisheye, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cycles the fisheye mode 0..3 locally and reports it; getFishEyeMode returns this
                // value.
                fishEyeMode = (fishEyeMode + 1) % FISHEYE_MODE_COUNT;
                fishEyeButton.setText(activity.getString(R.string.live_fisheye_format, fishEyeMode));
                callback.onFishEyeModeChanged(fishEyeMode);
            }
        });
        click(R.id.live_banner, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first server banner is passed when there is one, otherwise null, always with
                // index 0.
                callback.onBannerClicked(banners != null && !banners.isEmpty() ? banners.get(0) : null, 0);
            }
        });
        click(R.id.live_timeline_refresh, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onTimelineRefresh();
            }
        });
        // What the cover button does depends on which cover is showing; see onCoverAction.
        coverButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCoverAction();
            }
        });
        recordThumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The thumbnail hides itself before the album opens, so it shows again only for
                // the next record or snapshot.
                recordThumb.setVisibility(View.GONE);
                callback.onAlbumClicked();
            }
        });
        controls.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onControlsTouched();
            }
        });
    }

    /** Held down, a direction button turns the camera (1 right, 2 left, 3 down, 4 up) until let go. */
    private void bindPtzButtons() {
        // Each listener captures its own final direction, so all four buttons share one loop.
        for (int i = 0; i < PTZ_BUTTONS.length; i++) {
            final int direction = PTZ_DIRECTIONS[i];
            activity.findViewById(PTZ_BUTTONS[i]).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning true consumes every event of the gesture, so the button keeps
                    // getting the UP; CANCEL stops the turn too, so a gesture interrupted
                    // elsewhere does not leave the camera moving.
                    if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                        callback.onPtzStart(direction);
                    } else if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                        callback.onPtzStop();
                    }
                    return true;
                }
            });
        }
    }

    private void bindTimeline() {
        timeline.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user rewrite the time text; programmatic setTime calls set the
                // text themselves.
                if (fromUser) {
                    timelineText.setText(formatTime(timeline.timeOf(progress)));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                dragging = true;
                callback.onTimelineDrag(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                dragging = false;
                callback.onTimelineDrag(false);
                // Playback seeks once, on release, to the time under the cursor.
                seekTo(timeline.getTime());
            }
        });
    }

    /** Plays from the time: live near now, else the record there (none shows "no video"). */
    private void seekTo(long time) {
        // With LIVE_EDGE at 30 seconds, a target 20 seconds ago switches to live while one 40
        // seconds ago plays from the record at that time.
        if (time >= System.currentTimeMillis() - LIVE_EDGE) {
            callback.onLiveSelected();
            return;
        }
        timeline.setTime(time);
        timelineText.setText(formatTime(time));
        // The record found at the time is passed as is, together with the exact time.
        callback.onEventSeek(RecordManager.getInstance().findRecordAt(time), time);
    }

    private void onCoverAction() {
        // SLEEP and OFF both wake through onSleepClicked; OFFLINE, RETRY, REFRESH, UPGRADING and
        // NONE fall to the default and ask for live again.
        switch (shownCover) {
            case SLEEP:
            case OFF:
                callback.onSleepClicked();
                break;
            case PRIVACY:
                callback.onPrivacyClicked();
                break;
            case REPLAY:
                callback.onPlaybackClicked();
                break;
            case UPDATE_FAILED:
                callback.onUpgradeClicked();
                break;
            default:
                callback.onLiveSelected();
                break;
        }
    }

    /**
     * A 0 for textRes or buttonRes hides that part; NONE hides the whole cover. shownCover is
     * overwritten on every call, so when several states apply the last caller wins.
     */
    private void showCover(Cover which, int textRes, int buttonRes) {
        shownCover = which;
        cover.setVisibility(which == Cover.NONE ? View.GONE : View.VISIBLE);
        coverText.setText(textRes == 0 ? "" : activity.getString(textRes));
        coverText.setVisibility(textRes == 0 ? View.GONE : View.VISIBLE);
        if (buttonRes == 0) {
            coverButton.setVisibility(View.GONE);
        } else {
            coverButton.setText(buttonRes);
            coverButton.setVisibility(View.VISIBLE);
        }
    }

    private void hideCover() {
        showCover(Cover.NONE, 0, 0);
    }

    /**
     * Uses the phone's default locale and time zone, not the device's.
     */
    private String formatTime(long time) {
        return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM).format(new Date(time));
    }

    /**
     * Hit test in raw screen coordinates: false for a null view, a view not VISIBLE or one with a
     * hidden ancestor, otherwise whether the point, truncated to int, lies in its on-screen
     * bounds.
     */
    private static boolean contains(View view, float rawX, float rawY) {
        if (view == null || view.getVisibility() != View.VISIBLE || !view.isShown()) {
            return false;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        Rect rect = new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
        return rect.contains((int) rawX, (int) rawY);
    }

    // ---------------------------------------------------------------- LivePlayerUi: video area

    @Override
    public void showZoomLimit(float zoom) {
        zoomText.setText(activity.getString(R.string.live_zoom_limit_format, zoom));
        zoomText.setVisibility(View.VISIBLE);
    }

    @Override
    public void updateZoom(float zoom) {
        zoomText.setText(activity.getString(R.string.live_zoom_format, zoom));
        // The zoom text stays only while zoomed in beyond 1x.
        zoomText.setVisibility(zoom > 1.0f ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setCruiseState(boolean on) {
        cruising = on;
        cruiseButton.setText(on ? R.string.live_cruise_stop : R.string.live_cruise);
    }

    @Override
    public void showClipProgress(boolean show) {
        timelineLoading.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public VideoRecord findEventInRange(long start, long end) {
        return RecordManager.getInstance().findEventInRange(start, end);
    }

    @Override
    public VideoRecord findEvent(long time, String eventId) {
        // Prefers a match by event id and falls back to the record covering the time.
        VideoRecord record = RecordManager.getInstance().findEvent(eventId);
        return record != null ? record : RecordManager.getInstance().findRecordAt(time);
    }

    @Override
    public void closeMenus() {
        facePanel.hide();
        if (ptzPanel.isVisible()) {
            ptzPanel.hide();
        }
    }

    @Override
    public int getFishEyeMode() {
        return fishEyeMode;
    }

    @Override
    public void onFishEyeReady() {
        fishEyeBar.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean containsVideoPoint(float rawX, float rawY) {
        return contains(playerView, rawX, rawY);
    }

    @Override
    public boolean containsSurfacePoint(float rawX, float rawY) {
        return contains(videoContainer, rawX, rawY);
    }

    @Override
    public boolean containsControlPoint(float rawX, float rawY) {
        // The cover counts as a control, so a tap on it is not taken as a tap on the video.
        return contains(controls, rawX, rawY) || contains(topBar, rawX, rawY) || contains(timelinePanel, rawX, rawY)
                || contains(cover, rawX, rawY);
    }

    @Override
    public void setPrivacyView(String privacyView, String privacyPtz) {
        // The mask shows whenever privacyView is non-empty.
        privacyMask.setVisibility(TextUtils.isEmpty(privacyView) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onOrientationChanged(boolean landscape, boolean live) {
        this.landscape = landscape;
        // Re-applies the current visibility so the landscape rule in setControlsVisible takes
        // effect for the new orientation.
        setControlsVisible(isControlsVisible());
        int portraitOnly = landscape ? View.GONE : View.VISIBLE;
        topBar.setVisibility(portraitOnly);
        if (landscape) {
            eventContainer.setVisibility(View.GONE);
        } else {
            eventList.updateVisibility();
        }
        // Hidden in landscape; in portrait it keeps its current visibility until
        // refreshCloudBanner runs again.
        banner.setVisibility(landscape ? View.GONE : banner.getVisibility());
        // && binds before ||: hidden on live-only devices, and in landscape only while live, so
        // landscape playback keeps the timeline.
        timelinePanel.setVisibility(options.isLiveOnly() || landscape && live ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setTouchListener(LayoutForTouch.OnDispatchTouchListener listener) {
        root.setOnDispatchTouchListener(listener);
    }

    @Override
    public boolean isTimelineMode() {
        return !live;
    }

    @Override
    public void setVideoRatio(int[] ratio) {
        // Invalid ratios are ignored and the previous one stays.
        if (ratio == null || ratio.length < 2 || ratio[0] <= 0 || ratio[1] <= 0) {
            return;
        }
        videoRatio = ratio;
        ViewGroup.LayoutParams params = playerView.getLayoutParams();
        int width = videoContainer.getWidth();
        // Height follows the container's width, e.g. 1080 px at 16:9 gives 1080*9/16 = 607 px with
        // integer division. Before layout the width is 0, so the player fills its parent instead.
        params.height = width > 0 ? width * ratio[1] / ratio[0] : ViewGroup.LayoutParams.MATCH_PARENT;
        playerView.setLayoutParams(params);
    }

    public int[] getVideoRatio() {
        return videoRatio;
    }

    @Override
    public void release() {
        facePanel.hide();
        ptzPanel.release();
        eventList.hide();
    }

    // ---------------------------------------------------------------- state covers

    @Override
    public void showSleepState(boolean sleeping) {
        // Like the other show...State methods: true always shows this cover, false hides the cover
        // only if it is still this one.
        if (sleeping) {
            showCover(Cover.SLEEP, R.string.live_cover_sleep, R.string.live_cover_wake);
        } else if (shownCover == Cover.SLEEP) {
            hideCover();
        }
    }

    @Override
    public void showPrivacyState(boolean on) {
        if (on) {
            showCover(Cover.PRIVACY, R.string.live_cover_privacy, R.string.live_cover_turn_on);
        } else if (shownCover == Cover.PRIVACY) {
            hideCover();
        }
    }

    @Override
    public void showOfflineState(boolean offline) {
        if (offline) {
            showCover(Cover.OFFLINE, R.string.live_cover_offline, R.string.live_cover_retry);
        } else if (shownCover == Cover.OFFLINE) {
            hideCover();
        }
    }

    @Override
    public void showDeviceOff() {
        showCover(Cover.OFF, R.string.live_cover_off, R.string.live_cover_turn_on);
    }

    @Override
    public void showDeviceUpgrading() {
        showCover(Cover.UPGRADING, R.string.live_cover_upgrading, 0);
    }

    @Override
    public void showPlayer(boolean liveViewEnabled) {
        // A disabled live view shows the same OFF cover as showDeviceOff, whose button wakes the
        // device.
        if (liveViewEnabled) {
            hideCover();
        } else {
            showCover(Cover.OFF, R.string.live_cover_off, R.string.live_cover_turn_on);
        }
    }

    @Override
    public void showDisconnected() {
        // Retry cover without text; its button falls to the default case and asks for live again.
        showCover(Cover.RETRY, 0, R.string.live_cover_retry);
    }

    @Override
    public void showLoading() {
        // Clears every cover, the replay one included.
        hideCover();
        showReplayView(false);
    }

    @Override
    public void showPlaying(boolean live) {
        hideCover();
        // Talking is allowed only in live view.
        setTalkEnabled(live);
    }

    @Override
    public void showMessage() {
        showCover(Cover.RETRY, 0, R.string.live_cover_retry);
    }

    @Override
    public void showUpdateStatus(UpdateStatus status) {
        // The upgrade button shows only while an update is waiting and the device is not a private
        // share.
        upgradeButton.setVisibility(status == UpdateStatus.HasUpdate && !device.isPrivateShare() ? View.VISIBLE : View.GONE);
        if (status == UpdateStatus.Downloading || status == UpdateStatus.Installing || status == UpdateStatus.WaitingUpdate) {
            showDeviceUpgrading();
        } else if (status == UpdateStatus.Failed) {
            showUpdateFailed();
        } else if (shownCover == Cover.UPGRADING || shownCover == Cover.UPDATE_FAILED) {
            hideCover();
        }
    }

    @Override
    public void showUpdateFailed() {
        showCover(Cover.UPDATE_FAILED, R.string.live_cover_update_failed, R.string.live_cover_retry);
    }

    @Override
    public void showUpdateProgress(int percent) {
        showCover(Cover.UPGRADING, R.string.live_cover_upgrading, 0);
        // Reuses the upgrading cover, then replaces its text with the percentage.
        coverText.setText(activity.getString(R.string.live_update_progress_format, percent));
    }

    @Override
    public void showRefreshView(boolean show) {
        if (show) {
            showCover(Cover.REFRESH, R.string.live_cover_refresh, R.string.live_cover_retry);
        } else if (shownCover == Cover.REFRESH) {
            hideCover();
        }
    }

    @Override
    public void showReplayView(boolean show) {
        if (show) {
            showCover(Cover.REPLAY, 0, R.string.live_cover_replay);
        } else if (shownCover == Cover.REPLAY) {
            hideCover();
        }
    }

    @Override
    public void showSoundWindow() {
        // The sound tip takes the single extra status slot, which updatePlayProgress,
        // updateStatusInfo and updateNightMode also write; the last writer wins.
        extraStatus = activity.getString(R.string.live_sound_tip);
        refreshStatus();
    }

    // ---------------------------------------------------------------- timeline

    @Override
    public void reloadTimeline() {
        // Moves the timeline's end up first, then asks the page to load the whole visible range.
        timeline.refreshEnd();
        callback.onLoadTimeline(timeline.getStartTime(), timeline.getEndTime());
    }

    @Override
    public void refreshControls() {
        muteButton.setText(muted ? R.string.live_unmute : R.string.live_mute);
        recordButton.setText(recording ? R.string.live_record_stop : R.string.live_record);
        talkButton.setText(talking ? R.string.live_talk_stop : R.string.live_talk);
        // Clamped, so speed 5 shows "4x" and -1 shows "0.5x".
        speedButton.setText(SPEED_NAMES[Math.max(0, Math.min(SPEED_NAMES.length - 1, speed))]);
        speedButton.setVisibility(live ? View.GONE : View.VISIBLE);
        tabLive.setSelected(live);
        tabPlayback.setSelected(!live);
    }

    @Override
    public void updatePlayProgress(long time, long playTime, boolean live, boolean playing, List<EventInfo.EventType> types, String bitrate) {
        this.bitrate = bitrate != null ? bitrate : "";
        // A playTime of 0 or less is ignored, as is any time while dragging or with auto-update
        // off.
        if (autoUpdate && !dragging && playTime > 0) {
            timeline.setTime(playTime);
            timelineText.setText(formatTime(playTime));
        }
        if (types != null && !types.isEmpty()) {
            // The first event type's name becomes the extra status; an empty or null list keeps
            // the previous one.
            extraStatus = types.get(0).name();
        }
        refreshStatus();
    }

    @Override
    public long getSelectedTime() {
        return live ? System.currentTimeMillis() : timeline.getTime();
    }

    @Override
    public void updateTimelinePosition(long time, boolean live) {
        if (!dragging) {
            timeline.setTime(time);
            // In live the time text shows the live tab's label instead of a date.
            timelineText.setText(live ? activity.getString(R.string.live_tab_live) : formatTime(time));
        }
    }

    @Override
    public void onTimelineLoaded() {
        timelineLoading.setVisibility(View.GONE);
        eventList.updateVisibility();
    }

    @Override
    public void scrollTimelineTo(long time) {
        // Uses the current mode to choose between the live label and a date.
        updateTimelinePosition(time, live);
    }

    @Override
    public void setTimelineLoading(boolean loading) {
        timelineLoading.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setTimelineAutoUpdate(boolean auto) {
        autoUpdate = auto;
    }

    @Override
    public void setLiveMode(boolean live) {
        this.live = live;
        if (live) {
            // Live view always follows playback again.
            autoUpdate = true;
        }
        refreshControls();
    }

    @Override
    public void onStartLive() {
        setLiveMode(true);
        eventList.reset();
        // Resets the event list and puts the cursor at now with the live label.
        updateTimelinePosition(System.currentTimeMillis(), true);
    }

    @Override
    public void onStartTimeline() {
        setLiveMode(false);
        eventList.resume();
    }

    @Override
    public void updateTab(int tab) {
        // Tab 0 is live; any other tab is playback.
        setLiveMode(tab == 0);
    }

    @Override
    public void onVideoDeleted() {
        reloadTimeline();
    }

    @Override
    public void setPlaySpeed(int speed, boolean rendering) {
        this.speed = speed;
        refreshControls();
        // While not rendering, the speed button is disabled.
        speedButton.setEnabled(rendering);
    }

    // ---------------------------------------------------------------- tools

    @Override
    public void setMute(boolean mute) {
        muted = mute;
        refreshControls();
    }

    @Override
    public void setTalkState(boolean talking) {
        this.talking = talking;
        refreshControls();
    }

    @Override
    public void setTalkEnabled(boolean enabled) {
        talkButton.setEnabled(enabled);
    }

    @Override
    public void setTalkVolume(int volume) {
        // Only while talking; the next refreshControls replaces the volume with the talk-stop
        // label.
        if (talking) {
            talkButton.setText(activity.getString(R.string.live_talk_volume_format, volume));
        }
    }

    /** The overlay on the video comes and goes; the tool rows hide only in landscape. */
    @Override
    public void setControlsVisible(boolean visible) {
        statusText.setVisibility(visible ? View.VISIBLE : View.GONE);
        // In portrait the tool rows stay visible even when visible is false; only the status line
        // hides.
        controls.setVisibility(visible || !landscape ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean isControlsVisible() {
        // The status line's visibility is the single record of whether the controls are shown.
        return statusText.getVisibility() == View.VISIBLE;
    }

    @Override
    public void toggleControls() {
        setControlsVisible(!isControlsVisible());
    }

    @Override
    public void setControlsShown(boolean shown) {
        // Only ever shows; false leaves the controls as they are.
        if (shown && !isControlsVisible()) {
            setControlsVisible(true);
        }
    }

    @Override
    public void setRecordingState(boolean recording) {
        this.recording = recording;
        refreshControls();
        // Both refreshes are needed: the button label and the REC prefix of the status line depend
        // on recording.
        refreshStatus();
    }

    @Override
    public void setRecordTime(long millis) {
        recordTime = millis;
        refreshStatus();
    }

    @Override
    public void showRecordThumbnail(Bitmap frame) {
        if (frame != null) {
            recordThumb.setImageBitmap(frame);
            recordThumb.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean showSnapshotResult(SnapshotTask.Result result) {
        // the page shows the "saved" tip; the thumbnail opens the album
        if (result != null && result.code == SnapshotTask.CODE_OK) {
            // decodeFile returns null for an unreadable file, which showRecordThumbnail ignores;
            // false is returned in every case.
            showRecordThumbnail(android.graphics.BitmapFactory.decodeFile(result.path));
        }
        return false;
    }

    @Override
    public void showPtzGuide() {
        ptzGuide.setVisibility(View.VISIBLE);
    }

    @Override
    public void hidePtzGuide() {
        ptzGuide.setVisibility(View.GONE);
    }

    @Override
    public void refreshFishEye() {
        boolean fishEye = options.isFishEye();
        fishEyeBar.setVisibility(fishEye ? View.VISIBLE : View.GONE);
        fishEyeButton.setText(activity.getString(R.string.live_fisheye_format, fishEyeMode));
        // Re-applies the cruise label from the stored state.
        setCruiseState(cruising);
    }

    @Override
    public void showDefenceButton(boolean show) {
        defenceButton.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            // Loads the armed state of the matching gateway; with no match the label shows off.
            setDefenceState(options.isDefenceOn());
        }
    }

    @Override
    public boolean isDefenceButtonShown() {
        return defenceButton.getVisibility() == View.VISIBLE;
    }

    @Override
    public void setDefenceState(boolean on) {
        defenceOn = on;
        defenceButton.setText(on ? R.string.live_defence_on : R.string.live_defence_off);
    }

    @Override
    public void showPrivacyButton(boolean show) {
        privacyButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showFaceButton(boolean show) {
        faceButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showShareButton(boolean show) {
        shareButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    // ---------------------------------------------------------------- status line and banner

    @Override
    public void updateBattery(int battery, int percent) {
        this.battery = battery;
        this.batteryPercent = percent;
        refreshStatus();
    }

    @Override
    public void updateSignal(int level) {
        signal = level;
        refreshStatus();
    }

    @Override
    public void showLiveCount(int count) {
        liveCount = count;
        refreshStatus();
    }

    @Override
    public void setMissedEventCount(int count) {
        eventsButton.setText(count > 0 ? activity.getString(R.string.live_events_missed_format, count) : activity.getString(R.string.live_events));
    }

    @Override
    public void showEvents(List<EventItem> events) {
        eventList.updateVisibility();
    }

    @Override
    public void updateStatusInfo(StatusInfo info) {
        extraStatus = info != null ? info.toString() : "";
        refreshStatus();
    }

    @Override
    public void updateNightMode(int mode) {
        extraStatus = activity.getString(mode != 0 ? R.string.live_night_on : R.string.live_night_off);
        refreshStatus();
    }

    @Override
    public void refreshStatus() {
        StringBuilder sb = new StringBuilder();
        // A known percent takes priority; the low-battery alarm appears only when no percent is
        // known and battery equals 1.
        if (batteryPercent >= 0) {
            sb.append(activity.getString(R.string.live_battery_format, batteryPercent)).append("  ");
        } else if (battery == 1) {
            sb.append(activity.getString(R.string.live_low_battery_alarm)).append("  ");
        }
        if (signal >= 0) {
            sb.append(activity.getString(R.string.live_signal_format, signal)).append("  ");
        }
        if (liveCount >= 0) {
            sb.append(activity.getString(R.string.live_viewers_format, liveCount)).append("  ");
        }
        if (recordTime >= 0) {
            // Example: 125000 ms is 125 s, shown as 02:05, with the REC prefix only while
            // recording.
            long seconds = recordTime / 1000;
            sb.append(recording ? "REC " : "").append(String.format("%02d:%02d", seconds / 60, seconds % 60)).append("  ");
        }
        if (!TextUtils.isEmpty(bitrate)) {
            sb.append(bitrate).append("  ");
        }
        sb.append(extraStatus);
        // trim drops the trailing separator left when extraStatus is empty.
        statusText.setText(sb.toString().trim());
    }

    @Override
    public void setDeviceName(String name) {
        title.setText(name != null ? name : "");
    }

    @Override
    public void refreshDeviceInfo() {
        // Reads the current device by id from DeviceManager and falls back to the name known at
        // construction.
        Device current = com.privarex.devicecomponents.DeviceManager.getInstance().findDevice(null, device.getSrcId());
        setDeviceName(current != null ? current.getName() : device.getName());
    }

    @Override
    public void refreshDeviceStatus() {
        Device current = com.privarex.devicecomponents.DeviceManager.getInstance().findDevice(null, device.getSrcId());
        // When the device is not found, the covers stay unchanged.
        if (current == null) {
            return;
        }
        // Offline is checked first, so an offline device gets the offline cover even if its camera
        // is also off.
        if (!current.isOnline()) {
            showOfflineState(true);
        } else if (!current.isCameraOn()) {
            showDeviceOff();
        } else if (shownCover == Cover.OFFLINE || shownCover == Cover.OFF) {
            hideCover();
        }
    }

    @Override
    public void setBanners(List<TimelineBannerBean> banners) {
        this.banners = banners;
        refreshCloudBanner();
    }

    @Override
    public void updateCloudStatus(int status) {
        cloudStatus = status;
        refreshCloudBanner();
    }

    @Override
    public void updateLeftDays(int days) {
        leftDays = days;
        refreshCloudBanner();
    }

    /** The banner offers the cloud service when it expired or ends within a week. */
    @Override
    public void refreshCloudBanner() {
        // Expired when the cloud status is 2 or the device itself says so.
        boolean expired = cloudStatus == LiveDeviceOptions.CLOUD_EXPIRED || device.isExpired();
        // Example: 5 days left and not expired counts as ending; -1 (unknown) or 8 days does not.
        boolean ending = leftDays >= 0 && leftDays <= 7 && !expired;
        // Private shares never show the banner; otherwise it hides only when the service is
        // neither expired nor ending and there are no server banners.
        if (device.isPrivateShare() || !expired && !ending && (banners == null || banners.isEmpty())) {
            banner.setVisibility(View.GONE);
            return;
        }
        // Text priority: the first server banner's title, then the expired text, then the
        // days-left text.
        if (banners != null && !banners.isEmpty() && !TextUtils.isEmpty(banners.get(0).title)) {
            banner.setText(banners.get(0).title);
        } else if (expired) {
            banner.setText(R.string.live_banner_expired);
        } else {
            banner.setText(activity.getString(R.string.live_banner_days_left, leftDays));
        }
        banner.setVisibility(View.VISIBLE);
    }
}
