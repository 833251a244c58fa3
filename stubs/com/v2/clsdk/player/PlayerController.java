// Stand-in for the vendor player SDK's controller over the native player: plays a device's stream session on a worker thread and reports its states (5 prepared, 6 connecting, 8 first frame, 9 playing, 7 paused, 0 stopped, 2 error).
package com.v2.clsdk.player;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.h.a.session.TcpSession;
import com.pelderex.MediaPlayer.CMMFMediaPlayer;

public class PlayerController implements VideoPlayer {
    public static final int STATE_STOPPED = 0;
    public static final int STATE_ERROR = 2;
    public static final int STATE_PREPARED = 5;
    public static final int STATE_CONNECTING = 6;
    public static final int STATE_PAUSED = 7;
    public static final int STATE_FIRST_FRAME = 8;
    public static final int STATE_PLAYING = 9;
    /** Message: playback reached the end of the requested span. */
    public static final int MSG_END = 14;
    private static final long FRAME_INTERVAL_MS = 200;

    private final CLXPlayerView view;
    /** Listener callbacks are delivered on the main thread, as the views they drive expect. */
    private final Handler main = new Handler(Looper.getMainLooper());
    private PlayerListener listener;
    private CMMFMediaPlayer mediaPlayer;
    private HandlerThread thread;
    private Handler worker;
    private volatile int status = STATE_STOPPED;
    private volatile float volume = 1.0f;
    private volatile double speed = 1.0;
    private volatile long muxHandle;
    private volatile long startPosition = -1;
    private volatile long endPosition = -1;
    private volatile long playStart;
    private volatile long playedMs;
    private volatile int fishEyeMode;
    private volatile boolean cruise;
    /** The renderer's own zoom limit until the app sets the device's. */
    private volatile float maxScale = 4.0f;
    private volatile float scale = 1.0f;
    private volatile boolean statistics;
    private volatile int lastWidth;
    private volatile int lastHeight;

    PlayerController(CLXPlayerView view) {
        this.view = view;
    }

    public void setPlayerListener(PlayerListener listener) {
        this.listener = listener;
    }

    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    private void report(final int state, final int code) {
        status = state;
        main.post(() -> {
            PlayerListener l = listener;
            if (l != null) {
                l.onStateChanged(state, code);
            }
        });
    }

    /** Creates the native player for the view's stream session. */
    public synchronized void preparePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = new CMMFMediaPlayer();
        mediaPlayer.setVolume(volume);
        mediaPlayer.setPlaySpeed(speed);
        mediaPlayer.setMP4MuxHandle(muxHandle);
        mediaPlayer.setDataSource(view.getStreamSession());
        lastWidth = 0;
        lastHeight = 0;
        report(STATE_PREPARED, 0);
    }

    /** Live play request: prepares the player on the live stream. */
    public void playLive(Object source, long[] audioCtrl, PlayerConstants.StreamType type, Object extra) {
        startPosition = -1;
        endPosition = -1;
        preparePlayer();
    }

    public synchronized void start() {
        if (mediaPlayer == null) {
            preparePlayer();
        }
        if (thread == null) {
            thread = new HandlerThread("CLXPlayer");
            thread.start();
            worker = new Handler(thread.getLooper());
        }
        report(STATE_CONNECTING, 0);
        playStart = System.currentTimeMillis();
        worker.removeCallbacksAndMessages(null);
        worker.post(frameLoop);
    }

    private final Runnable frameLoop = new Runnable() {
        @Override
        public void run() {
            CMMFMediaPlayer player = mediaPlayer;
            if (player == null || status == STATE_PAUSED || status == STATE_STOPPED || status == STATE_ERROR) {
                return;
            }
            // The view's callback hands the mux of a recording in progress; frames go into it.
            PlayerViewCallback callback = view.getPlayerViewCallback();
            player.setMP4MuxHandle(callback != null && callback.isEnabled() ? callback.getRecordHandle() : muxHandle);
            if (!player.readFrame()) {
                report(STATE_ERROR, -1);
                return;
            }
            boolean first = status != STATE_PLAYING;
            if (player.getWidth() != lastWidth || player.getHeight() != lastHeight) {
                lastWidth = player.getWidth();
                lastHeight = player.getHeight();
                final int w = lastWidth;
                final int h = lastHeight;
                main.post(() -> {
                    PlayerListener l = listener;
                    if (l != null) {
                        l.onVideoSizeChanged(new PlayerHandle(PlayerController.this), w, h);
                    }
                });
            }
            view.showFrame(player.getFrameColor());
            if (first) {
                report(STATE_FIRST_FRAME, 0);
                report(STATE_PLAYING, 0);
            }
            if (endPosition > 0 && getCurrentPosition() >= endPosition) {
                main.post(() -> {
                    PlayerListener l = listener;
                    if (l != null) {
                        l.onMessage(MSG_END, 0);
                    }
                });
                stop();
                return;
            }
            Handler h = worker;
            if (h != null) {
                h.postDelayed(this, FRAME_INTERVAL_MS);
            }
        }
    };

    public synchronized void pause() {
        if (status == STATE_PLAYING || status == STATE_FIRST_FRAME || status == STATE_CONNECTING) {
            playedMs += System.currentTimeMillis() - playStart;
            report(STATE_PAUSED, 0);
        }
    }

    public synchronized void stop() {
        if (worker != null) {
            worker.removeCallbacksAndMessages(null);
        }
        if (status != STATE_STOPPED) {
            report(STATE_STOPPED, 0);
        }
    }

    /** Stops and frees the native player and its thread. */
    public synchronized void release() {
        stop();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (thread != null) {
            thread.quit();
            thread = null;
            worker = null;
        }
        playedMs = 0;
    }

    public void close() {
        release();
    }

    /**
     * Moves playback: {1, 0, 0} goes back to live, {1, start, end} plays a recorded span
     * (start and end in ms).
     */
    public synchronized void seek(int flag, long[] range) {
        if (range != null && range.length >= 3 && range[1] > 0) {
            startPosition = range[1];
            endPosition = range[2];
        } else {
            startPosition = -1;
            endPosition = -1;
        }
        TcpSession session = mediaPlayer == null ? null : mediaPlayer.getDataSource();
        if (session != null && startPosition > 0) {
            session.seek(startPosition);
        }
        playedMs = 0;
        playStart = System.currentTimeMillis();
        if (status == STATE_PAUSED || status == STATE_STOPPED || status == STATE_ERROR) {
            start();
        }
    }

    public void seekTimeline(int flag, long[] range, String key, StreamConfig.PlayType type, Object extra) {
        if (mediaPlayer == null) {
            preparePlayer();
        }
        seek(flag, range);
        if (status != STATE_PLAYING && status != STATE_CONNECTING) {
            start();
        }
    }

    public long getCurrentPosition() {
        if (startPosition <= 0) {
            return System.currentTimeMillis();
        }
        long running = status == STATE_PLAYING ? System.currentTimeMillis() - playStart : 0;
        return startPosition + (long) ((playedMs + running) * speed);
    }

    /** Milliseconds played since start. */
    public long getPlayTime() {
        long running = status == STATE_PLAYING ? System.currentTimeMillis() - playStart : 0;
        return playedMs + running;
    }

    public int getPlayStatus() {
        return status;
    }

    public CMMFMediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    @Override
    public Bitmap captureFrame() {
        CMMFMediaPlayer player = mediaPlayer;
        return player == null ? null : player.captureFrame();
    }

    public void refreshSurface() {
        view.postInvalidate();
    }

    public void enableStatisticInfo(boolean enabled) {
        this.statistics = enabled;
    }

    public boolean isStatisticEnabled() {
        return statistics;
    }

    /** Fills {width, height} of the video, when known. */
    public void getAspectRatio(int[] size) {
        if (size != null && size.length >= 2 && lastWidth > 0 && lastHeight > 0) {
            size[0] = lastWidth;
            size[1] = lastHeight;
        }
    }

    public long getAudioOutputPointer() {
        CMMFMediaPlayer player = mediaPlayer;
        return player == null ? 0 : player.getAudioOutputPointer();
    }

    /** Zoom in percent (100 = 1.0x). */
    public int getDisplayZoom() {
        return Math.round(scale * 100);
    }

    /** Bytes per second received since start. */
    public long getDownloadBitrate() {
        CMMFMediaPlayer player = mediaPlayer;
        long ms = getPlayTime();
        return player == null || ms <= 0 ? 0 : player.getBytesRead() * 1000 / ms;
    }

    public void setFishEyeCruiseStatus(boolean on, float step) {
        this.cruise = on;
    }

    public void setFishEyeMode(int mode) {
        this.fishEyeMode = mode;
    }

    public void setMP4MuxHandle(long handle) {
        this.muxHandle = handle;
        if (mediaPlayer != null) {
            mediaPlayer.setMP4MuxHandle(handle);
        }
    }

    public void setMaxScale(float maxScale) {
        this.maxScale = Math.max(1.0f, maxScale);
    }

    public void setScaleRation(float ratio) {
        this.scale = Math.max(1.0f, Math.min(maxScale, ratio));
        view.postInvalidate();
    }

    public void setPlaySpeed(double speed) {
        if (status == STATE_PLAYING) {
            playedMs += (long) ((System.currentTimeMillis() - playStart) * (this.speed / speed));
            playStart = System.currentTimeMillis();
        }
        this.speed = speed;
        if (mediaPlayer != null) {
            mediaPlayer.setPlaySpeed(speed);
        }
    }

    public void setVolume(float volume) {
        this.volume = volume;
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(volume);
        }
    }
}
