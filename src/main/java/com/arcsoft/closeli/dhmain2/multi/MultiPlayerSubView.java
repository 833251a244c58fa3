/*
 * A recycled grid cell that shows one device's live video, or a status message in its place.
 * Device and player callbacks post message codes to a handler, and most of them end in updateView,
 * which checks the device state in a fixed order and either shows a message or starts live preview
 * through createPlayer. closePlayer does the controller close on a background task; the closing
 * flag and the playerGeneration counter, shared with createPlayer under the object's monitor, keep
 * a queued close from stopping a newer player. Preview starts only while pageShown is set, and
 * once playback reaches state 9 a clock overlay task and, for devices that are not local-only, a
 * live-count check begin. release undoes the registrations made in the constructor and onBind.
 */
package com.arcsoft.closeli.dhmain2.multi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.arcsoft.closeli.Logger;
import com.arcsoft.closeli.adapter.BaseItemView;
import com.arcsoft.closeli.cache.ThumbnailCache;
import com.arcsoft.closeli.dhlive.LiveCountModel;
import com.arcsoft.closeli.network.ForegroundRestorer;
import com.arcsoft.closeli.display.DisplayConfig;
import com.arcsoft.closeli.purchase.DoorbellWakeup;
import com.v2.clhttpclient.utils.JsonUtils;
import com.arcsoft.closeli.utils.TimeUtils;
import com.privarex.task.AsyncImageTask;
import com.privarex.common.DateFormatUtils;
import com.privarex.devicecomponents.Device;
import com.privarex.devicecomponents.DeviceEvents;
import com.pelderex.MediaPlayer.CMMFMediaPlayer;
import com.pixplus.aws.R;
import com.tcpbuffer.core.request.PeerId;
import com.h.a.session.TcpSession;
import com.v2.clhttpclient.api.callback.ResultCallback;
import com.v2.clhttpclient.api.model.BellWakeUpResult;
import com.v2.clsdk.DeviceSession;
import com.v2.clsdk.player.PlayerConstants;
import com.v2.clsdk.player.PlayerController;
import com.v2.clsdk.player.PlayerListener;
import com.v2.clsdk.player.VideoInfo;
import com.v2.clsdk.player.CLXPlayerView;

import java.util.Date;

/**
 * Registered with ForegroundRestorer from construction until release.
 */
public class MultiPlayerSubView
        extends BaseItemView<Device>
        implements ForegroundRestorer.Listener {
    private Device device;
    private TimeOsdTask timeOsdTask;
    private CLXPlayerView playerView;

    private PlayerController playerController;
    private Bitmap placeholderBitmap;

    /**
     * Set by onVideoSizeChanged and used with viewSize to compute the scale ratio at play state 9;
     * zero until the first size callback.
     */
    private int videoWidth;
    private int videoHeight;

    private DeviceSession deviceSession;
    private LiveCountTask liveCountTask;
    /**
     * Cleared by createPlayer and set when the current player reaches state 9.
     */
    private boolean playing;
    private boolean playerCreated;

    // UI components
    private View itemView;
    private TextView nameView;
    private RelativeLayout statusBarContainer;
    private ImageView thumbnailView;
    private ImageView maskView;
    private TextView messageView;
    private TextView timeView;
    private TextView tipView;
    private ProgressBar loadingBar;
    private ProgressBar updateProgressBar;


    /**
     * Gates every path in updateView that starts live preview; showPage sets it and hidePage and
     * release clear it.
     */
    private boolean pageShown = false;
    /**
     * Starts muted and is reapplied after each createPlayer and at state 9, so a fresh player
     * picks up the current setting.
     */
    private boolean muted = true;

    private final String timeFormat;
    private SrcIdMatcher lookup;
    private Context context;
    /**
     * True from play state 8 or 9 until closePlayer; onReceiveOnline leaves a rendering stream
     * alone.
     */
    private boolean rendering;
    /**
     * Volatile because the background close clears it while the handler thread reads it.
     */
    private volatile boolean closing;
    /**
     * Bumped by createPlayer; a queued close captures it and gives up if it has changed by the
     * time it runs.
     */
    private volatile int playerGeneration;

    /**
     * Set when codec status 14 closes the player, so the stop event that follows (state 0)
     * restarts preview once.
     */
    boolean switching;
    /**
     * The pending wake-up request; a new wake-up and release both cancel it.
     */
    private DoorbellWakeup purchaseTask;
    /**
     * Two values filled by TimeUtils.measureViewSize and combined with the video size in the scale
     * ratio.
     */
    private int[] viewSize;
    /**
     * Handles the codes posted from the callbacks: 1 is a delayed retry, 2 closes the player, 100
     * and 102 re-run updateView, 101 carries update progress in arg1.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler;
    private Button wakeupButton;

    public MultiPlayerSubView(View itemView) {
        super(itemView);
        timeFormat = "HH:mm:ss";
        rendering = false;
        switching = false;
        purchaseTask = null;
        viewSize = new int[2];
        playerCreated = false;
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // The retry posted 5 s after play state 2 or 30 s after wakeUp; states 8 and 9
                    // remove it, as do hidePage, release, reload and restart.
                    case 1:
                        hideLoading();
                        if (pageShown) {
                            updateView(pageShown);
                        } else {
                            Logger.info("MultiPlayerSubView111", "skip start live preview, page is not shown.");
                        }
                        break;
                    case 2:
                        closePlayer();
                        break;
                    case 100:
                        updateView(pageShown);
                        break;
                    case 101:
                        int progress = msg.arg1;
                        // updateView hides the update bar and shows it again only while
                        // downloading or installing, so the progress is set after it.
                        updateView(pageShown);
                        updateProgressBar.setProgress(progress);
                        break;
                    case 102:
                        updateView(pageShown);
                        break;
                }
            }
        };
        // Every callback only posts to the handler, so the view work runs on the handler's looper
        // thread rather than the caller's.
        deviceListener = new DeviceEvents.DeviceListener() {
            @Override
            public void onStateChanged(String srcId, int state) {
            }

            @Override
            public void onReady(String srcId) {
                handler.sendEmptyMessage(100);
            }

            @Override
            public void onRefresh(String srcId) {
                handler.sendEmptyMessage(100);
            }

            @Override
            public void onProgress(String srcId, int progress) {
                // The progress travels in arg1; arg2 is unused.
                Message msg = handler.obtainMessage(101, progress, 0);
                handler.sendMessage(msg);
            }

            @Override
            public void onError(String srcId) {
                handler.sendEmptyMessage(102);
            }

            @Override
            public void onStatus(String srcId, int status, String onlineStatus, String reason) {

            }
        };
        // Context is needed before bindViews, which uses it to measure viewSize.
        context = itemView.getContext();
        bindViews(itemView);
        ForegroundRestorer.register(this);
    }

    @Override
    public void onBind(int position, Device data) {
        super.onBind(position, data);
        // Without this the previous device would keep posting updates into this reused cell.
        if (device != null) {
            device.removeListener(deviceListener);
        }
        device = data;
        deviceSession = new DeviceSession(device);
        nameView.setText(device.getName());

        Logger.info("MultiPlayerSubView111", "onBind:" + data.getSrcId() + ":" + lookup.matches(device.getSrcId()));
        playerView.setup(device.isFishEyeCamera(), DisplayConfig.get(), device, true);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A sample size of 4 decodes a quarter of the width and height, so an 800x600 image
        // becomes 200x150, stored at two bytes per pixel in RGB_565.
        options.inSampleSize = 4;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        placeholderBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.equipment_defaultimg_n, options);
        device.addListener(deviceListener);

        playerController = playerView.getPlayerController();
        playerController.setListener(new PlayerListener() {
            @Override
            public void onPlayStateChanged(int playState, int code) {
                Logger.info("MultiPlayerSubView111", String.format("onPlayStateChanged, name=[%s], mac=[%s], playState=[%s], code=[%s]", device.getName(), device.getSrcId(), playState, code));
                switch (playState) {
                    // Closes the player and schedules one retry 5 s later; the hasMessages check
                    // keeps repeated state 2 reports from queuing extra retries.
                    case 2:
                        handler.sendEmptyMessage(2);
                        if (!handler.hasMessages(1)) {
                            handler.sendEmptyMessageDelayed(1, 5000);
                        }
                        break;
                    case 7:
                        showLoading();
                        break;
                    case 8:
                        rendering = true;
                        handler.removeMessages(1);
                        hideLoading();
                        break;
                    // Playback has started, so the retry is cancelled and, only while the page is
                    // shown, the clock overlay and live-count check begin.
                    case 9:
                        rendering = true;
                        playing = true;
                        setMuted(muted);
                        handler.removeMessages(1);
                        thumbnailView.setVisibility(View.GONE);
                        if (pageShown) {
                            thumbnailView.setVisibility(View.GONE);
                            hideLoading();
                            resetState();
                            startTimeOsd();
                            if (!device.isLocalOnly()) {
                                startLiveCountTask();
                            }
                        }
                        // Ratio is (viewSize[0] * videoHeight) / (viewSize[1] * videoWidth); for
                        // viewSize {1080, 608} and 1920x1080 video that is 1166400 / 1167360,
                        // about 0.999.
                        playerController.setScaleRation((float) viewSize[0] * videoHeight / viewSize[1] / videoWidth);
                        break;
                    case 0:
                        Logger.debug("MultiPlayerSubView111", "onPlayStopped, bSwitch:" + switching);
                        // Only a stop that follows the codec switch restarts preview; other stops
                        // are just logged.
                        if (switching) {
                            switching = false;
                            stopPlayer();
                            startLivePreview();
                        }
                        break;
                }
            }

            @Override
            public void onPlayVCodec(int status, int reason) {
                // Status 14 closes the player with switching set; the player's stop callback
                // (state 0) then rebuilds it.
                if (status == 14) {
                    Logger.debug("MultiPlayerSubView111", "onPlayVCodec");
                    switching = true;
                    closePlayer();
                }
            }

            @Override
            public void onVideoSizeChanged(VideoInfo videoInfo, int width, int height) {
                // Stored for the scale ratio computed when playback reaches state 9.
                videoWidth = width;
                videoHeight = height;
            }


            @Override
            public void onMediaPlayerEvent(CMMFMediaPlayer player, String event, String data) {
            }
        });

        refresh();

        // With no lookup set the page stays hidden until showPage is called.
        if (lookup != null && lookup.matches(device.getSrcId())) {
            showPage();
        }
    }

    private void startLiveCountTask() {
        // Only the reached flag is used; the count is dropped.
        liveCountTask = new LiveCountTask((reached, count) -> showMaxConnectionTip(reached));
        liveCountTask.execute();

    }

    /**
     * True closes the player and shows the connection-limit tip; false only hides the tip.
     */
    private void showMaxConnectionTip(boolean show) {
        Logger.debug("MultiPlayerSubView111", "handleMaxDeviceLiveCountView:" + show);
        if (show) {
            closePlayer();
            tipView.setVisibility(View.VISIBLE);
            tipView.setText(R.string.live_device_reach_max_connection_count);
        } else {
            tipView.setVisibility(View.GONE);
        }
    }

    public void setLookup(SrcIdMatcher lookup) {
        this.lookup = lookup;
    }

    private void bindViews(View itemView) {
        // Measured once per view, not per bind.
        TimeUtils.measureViewSize(context, viewSize);
        this.itemView = itemView;
        playerView = (CLXPlayerView) itemView.findViewById(R.id.player_clvp_video);
        // Stays hidden until createPlayer makes it visible.
        playerView.setVisibility(View.GONE);

        tipView = (TextView) itemView.findViewById(R.id.tip_tv);
        statusBarContainer = (RelativeLayout) itemView.findViewById(R.id.player_status_bar_container);
        nameView = (TextView) itemView.findViewById(R.id.player_tv_name);


        thumbnailView = (ImageView) itemView.findViewById(R.id.player_tv_thumbnail);
        maskView = (ImageView) itemView.findViewById(R.id.player_iv_mask);
        timeView = (TextView) itemView.findViewById(R.id.player_tv_time);
        messageView = (TextView) itemView.findViewById(R.id.player_tv_message);
        wakeupButton = (Button) itemView.findViewById(R.id.btn_wakeup);
        wakeupButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The button does nothing unless the device is dormant.
                if (device.isDormant()) {
                    wakeUp(device.getSrcId());
                }
            }
        });
        loadingBar = (ProgressBar) itemView.findViewById(R.id.player_pb_loading);
        updateProgressBar = (ProgressBar) itemView.findViewById(R.id.camera_item_pb_update_progress);
    }

    public void refresh() {
        updateView(pageShown);
    }

    /**
     * Idempotent: only the first call after a hide sets the flag and re-runs updateView, which may
     * start preview.
     */
    public void showPage() {
        Logger.info("MultiPlayerSubView111", String.format("show page name=[%s], mac=[%s]", device.getName(), device.getSrcId()));
        if (pageShown) {
            Logger.info("MultiPlayerSubView111", "page already shown.");
            return;
        }
        Logger.info("MultiPlayerSubView111", "show page:" + device.getSrcId());
        pageShown = true;
        updateView(pageShown);
    }

    /**
     * The setting is kept even before a controller exists; the volume is 0 when muted and 1
     * otherwise.
     */
    public void setMuted(boolean muted) {
        this.muted = muted;
        if (playerController != null) {
            playerController.setVolume(muted ? 0.0F : 1.0F);
        }
    }

    public void hidePage() {
        // The pending retry and the player are dropped even when the page is already hidden; only
        // the flag change is skipped.
        handler.removeMessages(1);
        closePlayer();
        if (!pageShown) {
            Logger.info("MultiPlayerSubView111", "page is already hidden.");
            return;
        }
        Logger.info("MultiPlayerSubView111", String.format("hide page,stop camera=[%s]", device.getName()));
        pageShown = false;
    }

    /**
     * Cancels the retry, closes the player, detaches from the device and ForegroundRestorer,
     * cancels any wake-up request and stops a running live-count task.
     */
    public void release() {
        handler.removeMessages(1);
        closePlayer();
        device.removeListener(deviceListener);
        ForegroundRestorer.unregister(this);
        itemView = null;
        if (purchaseTask != null) {
            purchaseTask.setCancelled(true);
            purchaseTask = null;
        }
        pageShown = false;
        // Only a running task is cancelled; cancel(true) may also interrupt its worker thread.
        if (liveCountTask != null && liveCountTask.getStatus() == AsyncImageTask.Status.RUNNING) {
            liveCountTask.cancel(true);
        }

    }

    /**
     * Checks run in a fixed order and the first match wins: no network, updating, dormant,
     * offline, forced update, powered off, occupied, and only then live preview when the page is
     * shown and the device is not restricted.
     */
    private void updateView(boolean pageShown) {
        showCachedThumbnail(device.getSrcId());
        updateProgressBar.setVisibility(View.GONE);
        // Restricted devices get the default image; the powered-off branch skips clearing the
        // thumbnail for them, so it stays.
        if (device != null && device.isRestricted()) {
            thumbnailView.setImageResource(R.drawable.facility_basedefault_n);
        }
        if (device == null) {
            thumbnailView.setImageResource(R.drawable.black);
        } else if (!isNetworkConnected()) {
            showMessage(R.string.live_camera_lost_connection, 0);
        } else if (device.isUpdating()) {
            if (device.isDownloading()) {
                showMessage(R.string.homepage_update_downloading, R.drawable.list_status_update);
                updateProgressBar.setVisibility(View.VISIBLE);
            } else if (device.isInstalling()) {
                showMessage(R.string.homepage_updating_tips, R.drawable.list_status_update);
                updateProgressBar.setVisibility(View.VISIBLE);
            } else {
                showMessage(R.string.homepage_updating_tips, R.drawable.list_status_update);
            }
        } else if (device.isDormant()) {
            // The wake button is hidden first and shown again only for a dormant, offline device
            // whose page is not shown.
            wakeupButton.setVisibility(View.GONE);
            if (device.isDisconnected()) {
                showMessage(R.string.homepage_camera_list_disconnect, R.drawable.list_offline_n);
            } else if (!device.isOnline()) {
                // With the page shown, a dormant offline device is woken and preview is started
                // without waiting for the button.
                if (pageShown) {
                    wakeUp(device.getSrcId());
                    startLivePreview();
                } else {
                    wakeupButton.setVisibility(View.VISIBLE);
                    showMessage(R.string.tip_sleep, R.drawable.list_dormant_n);
                }
            } else if (!device.isPoweredOn()) {
                showMessage(R.string.homepage_device_close, R.drawable.list_staus_turnoff);
            } else if (device.isOccupied()) {
                showMessage(R.string.homepage_device_occupy, R.drawable.list_staus_occupy);
            } else if (pageShown && !device.isRestricted()) {
                startLivePreview();
            }
        } else if (!device.isOnline()) {
            showMessage(R.string.homepage_camera_list_disconnect, R.drawable.list_offline_n);
        } else if (device.isForceUpdate()) {
            showMessage(R.string.homepage_device_newversion, R.drawable.list_status_update);
        } else if (!device.isPoweredOn()) {
            showMessage(R.string.homepage_device_close, R.drawable.list_staus_turnoff);
            if (!device.isRestricted()) {
                thumbnailView.setImageBitmap(null);
            }
        } else if (device.isOccupied()) {
            showMessage(R.string.homepage_device_occupy, R.drawable.list_staus_occupy);
        } else {
            if (pageShown && !device.isRestricted()) {
                if (device.isFishEyeCamera()) {
                    // A fisheye device with a cached snapshot shows it fitted on a dark background
                    // behind the loading player.
                    if (ThumbnailCache.getInstance().get(device.getSrcId()) != null) // cached camera snapshot available
                    {
                        thumbnailView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        thumbnailView.setBackgroundResource(R.color.black_60p);
                    }
                }
                startLivePreview();
            }
        }
    }

    /**
     * Shows the snapshot, clears any message, shows the spinner and then builds the player.
     */
    private void startLivePreview() {
        Logger.info("MultiPlayerSubView111", "startLivePreview:" + device.getSrcId());
        showThumbnail(device.getSrcId());
        hideMessage();
        showLoading();
        createPlayer();
    }

    private void stopPlayer() {
        if (playerView != null) {
            playerController.stop();
        }
    }

    /**
     * Fisheye devices skip this entirely and keep whatever the thumbnail shows; other devices fall
     * back to the placeholder on a cache miss.
     */
    private void showCachedThumbnail(String srcId) {
        Bitmap bmp = ThumbnailCache.getInstance().get(srcId);
        if (bmp == null) {
            bmp = placeholderBitmap;
        }
        if (device.isFishEyeCamera()) {
            return;
        }
        thumbnailView.setVisibility(View.VISIBLE);
        thumbnailView.setImageBitmap(bmp);
    }

    private void showThumbnail(String srcId) {
        Bitmap bmp = ThumbnailCache.getInstance().get(srcId);
        if (bmp == null) {
            bmp = placeholderBitmap;
        }
        // bmp is null only when the cache misses and no placeholder has been decoded, which leaves
        // a black frame.
        if (device.isFishEyeCamera() || bmp == null) {
            thumbnailView.setImageResource(R.drawable.black);
        } else {
            thumbnailView.setVisibility(View.VISIBLE);
            thumbnailView.setImageBitmap(bmp);
        }
    }

    private void closePlayer() {
        // These UI resets run on every call, even when a close is already in flight.
        rendering = false;
        hideLoading();
        timeView.setVisibility(View.GONE);
        cancelTimeOsd();
        if (closing) {
            return;
        }
        closing = true;
        // Captured before the task is queued so the background step can tell whether a new player
        // has been created since.
        final int generation = playerGeneration;
        new AsyncImageTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    long start = System.currentTimeMillis();
                    // createPlayer is synchronized on the same object, so the generation check and
                    // the close cannot interleave with creating a player.
                    synchronized (MultiPlayerSubView.this) {
                        // A player created after this close was queued is left running.
                        if (generation != playerGeneration) {
                            return null;
                        }
                        playerController.setVolume(0.0F);
                        playerController.setMP4MuxHandle(0L);
                        playerController.close();
                    }
                    Logger.info("MultiPlayerSubView111", "closePlayer sub:" + (System.currentTimeMillis() - start));
                } catch (Exception e) {
                    // Failures are only logged; the finally block still lets the next closePlayer
                    // queue a close.
                    Logger.info(getClass().getName(), e.getMessage());
                } finally {
                    // The guard is cleared once the close attempt ends.
                    closing = false;
                }
                return null;
            }
        }.execute();
    }


    /**
     * Synchronized with the background close; raising playerGeneration first makes any close
     * queued earlier skip this new player.
     */
    public synchronized void createPlayer() {
        playerGeneration++;
        playing = false;
        Logger.info("MultiPlayerSubView111", String.format("createPlayer name=[%s], mac=[%s]", device.getName(), device.getSrcId()));
        Logger.info("MultiPlayerSubView111", "startPlayLiveData start, CLPlayer preparePlayer");
        // An existing media player is closed before playLive so only one stream stays attached to
        // the controller.
        if (playerController.getMediaPlayer() != null) {
            Logger.info("MultiPlayerSubView111", "startPlayLiveData getMediaPlayer not null, release");
            playerController.close();
        }
        playerCreated = true;
        long[] audioCtrl = new long[]{1, 0, 0};

        playerController.playLive(null, audioCtrl, PlayerConstants.StreamType.TYPE_NORMAL, null);
        playerView.setTouchEnabled(false);
        playerView.setVisibility(View.VISIBLE);
        playerController.start();
        // Applies the stored mute state to the new player.
        setMuted(muted);
    }

    private void showMessage(int resId, int iconId) {
        // An iconId of 0 shows the text with no drawable above it.
        messageView.setCompoundDrawablesWithIntrinsicBounds(0, iconId, 0, 0);
        messageView.setText(resId);
        messageView.setVisibility(View.VISIBLE);
        maskView.setVisibility(View.VISIBLE);
    }

    private void hideMessage() {
        messageView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        messageView.setText(null);
        messageView.setVisibility(View.GONE);
        maskView.setVisibility(View.GONE);
        // The wake button is cleared with the message; only updateView's dormant branch shows it
        // again.
        wakeupButton.setVisibility(View.GONE);
    }

    private void showLoading() {
        loadingBar.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        loadingBar.setVisibility(View.GONE);
    }

    /**
     * Posted to the handler so cancelling the old task and starting a new one happen on the
     * handler thread, leaving one clock task at a time.
     */
    private void startTimeOsd() {

        handler.post(new Runnable() {

            @Override
            public void run() {
                cancelTimeOsd();
                timeOsdTask = new TimeOsdTask();
                timeOsdTask.execute();
            }
        });

    }

    private void cancelTimeOsd() {
        if (timeOsdTask != null) {
            timeOsdTask.cancel(true);
            timeOsdTask = null;
        }
    }

    private class TimeOsdTask extends AsyncImageTask<Void, String, Void> {

        @Override
        protected void onPreExecute() {
            // The clock is shown unless the device is dormant or both isSupportTimeOSD and
            // getTimeOSDFeature are true.
            if (!device.isDormant() && (!device.isSupportTimeOSD() || !device.getTimeOSDFeature())) {
                timeView.setVisibility(View.VISIBLE);
            }
            DateFormatUtils.configure(device.getTimeZone(context), timeFormat);
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // Polls the player's play time once a second until cancelled; a time of zero or below
            // publishes nothing, so the last value stays on screen.
            while (!isCancelled()) {
                long playTime = playerController.getPlayTime();

                if (playTime > 0) {
                    Date d = new Date(playTime);
                    String textTime = String.format("%s", DateFormatUtils.format(d, timeFormat));
                    publishProgress(textTime);
                }
                SystemClock.sleep(1000);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            showTime((String[]) values);
        }

        /**
         * Empty or null input leaves the clock text unchanged.
         */
        protected void showTime(String... strTime) {
            if (strTime == null || strTime.length <= 0) {
                return;
            }
            timeView.setText(strTime[0]);
        }
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        if (!visible) {
            closePlayer();
        }
        updateView(pageShown);
    }

    private DeviceEvents.DeviceListener deviceListener;

    private boolean isNetworkConnected() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        // No active network counts as disconnected.
        NetworkInfo network = manager.getActiveNetworkInfo();
        if (network != null && network.isConnected()) {
            return true;
        }

        return false;
    }

    private void wakeUp(String mac) {
        // Preview starts at once and a retry is queued for 30 s in case the stream does not come
        // up.
        startLivePreview();
        handler.sendEmptyMessageDelayed(1, 30000);
        // Only one wake-up request is kept; an older one is cancelled before the new one is sent.
        if (purchaseTask != null) {
            purchaseTask.setCancelled(true);
            purchaseTask = null;
        }
        ResultCallback<BellWakeUpResult> callback = new ResultCallback<BellWakeUpResult>() {
            @Override
            public void onResult(final BellWakeUpResult result) {
                Logger.debug("MultiPlayerSubView111", "wake up called!");
                // A fail flag of 0 is treated as success; the relay host and port are updated only
                // when the result supplies a non-empty host or a port other than 0.
                if (result != null && result.getFailflag() == 0) {
                    if (!TextUtils.isEmpty(result.getRelayhost())) {
                        device.setRelayServerHost(result.getRelayhost());
                    }
                    if (result.getRelayport() != 0) {
                        device.setRelayServerPort(String.valueOf(result.getRelayport()));

                    }
                }
            }


        };
        purchaseTask = new DoorbellWakeup(mac, callback);
        purchaseTask.wakeup();
    }

    public void reload() {
        // Drops the pending retry, closes the player and re-evaluates the device state.
        handler.removeMessages(1);
        closePlayer();
        updateView(pageShown);
    }

    public void onReceiveOnline() {
        // A running stream is left alone; the online notice only re-evaluates a cell that is not
        // rendering.
        Logger.debug("MultiPlayerSubView111", "receiveOnLine isRendering:" + rendering);

        if (!rendering) {
            updateView(pageShown);
        }
    }

    public void refreshStatus() {
        updateView(pageShown);
    }

    /**
     * Same steps as reload.
     */
    public void restart() {
        handler.removeMessages(1);
        closePlayer();
        updateView(pageShown);
    }

    private void resetState() {
    }

    public String getSrcId() {
        // Returns null before the first bind.
        if (device != null) {
            return device.getSrcId();
        }
        return null;
    }

    private String buildLiveCountRequest() {
        PeerId peerId = new PeerId();
        // A relayed device is addressed by account id and access key with type 2; otherwise by its
        // srcId alone.
        if (device.isRelayed()) {
            peerId.append(device.getAccountId());
            peerId.append(device.getAccessKey());
            peerId.setType(2);
        } else {
            peerId.append(getSrcId());
        }
        return peerId.build();
    }

    private class LiveCountTask extends AsyncImageTask<Void, Void, String> {
        private LiveCountModel.Callback callback;

        public LiveCountTask(LiveCountModel.Callback callback) {
            this.callback = callback;
        }

        @Override
        protected String doInBackground(Void... voids) {
            TcpSession tcpSession = deviceSession.getTcpSession(false, false, false);
            if (tcpSession != null) {
                String request = tcpSession.getStreamInfo(buildLiveCountRequest());
                Logger.debug("MultiPlayerSubView111", "TcpBufferSession getDeviceLiveCount:" + request);
                if (!TextUtils.isEmpty(request) && !"null".equals(request)) {
                    return request;
                }
            }
            return deviceSession.getHttpSession().getLiveCount(buildLiveCountRequest());
        }


        @Override
        protected void onPostExecute(String data) {
            Logger.debug("MultiPlayerSubView111", "getDeviceLiveCount:" + data);
            if (!TextUtils.isEmpty(data)) {
                LiveCountModel model = JsonUtils.fromJson(data, LiveCountModel.class);
                if (model != null) {
                    // The limit counts as reached only when P2P plus relay strictly exceeds
                    // Max_count: 2 + 2 against 4 is not reached, 3 + 2 against 4 is.
                    int count = model.P2P_live_count + model.Relay_live_count;
                    callback.onCount(count > model.Max_count, count);
                }
            }
        }
    }
}
