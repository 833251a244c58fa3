package com.arcsoft.closeli.capture;

import android.content.Context;

import com.arcsoft.closeli.snapshot.SnapshotTask;
import com.v2.clsdk.player.VideoPlayer;

/**
 * Takes snapshots of the playing video: the frame is grabbed from the player and written to the
 * given file in the background. One capture runs at a time.
 */
public class CaptureManager {
    private static final CaptureManager INSTANCE = new CaptureManager();

    /** A captured frame written to a file. */
    public static class Frame extends SnapshotTask.Result {
        public Frame(int code, String path) {
            super(code, path);
        }
    }

    public interface Listener {
        void onCaptured(Frame frame);
    }

    private SnapshotTask task;

    public static CaptureManager getInstance() {
        return INSTANCE;
    }

    /** Stops a capture still being written; its listener is not called. */
    public synchronized void cancel() {
        if (task != null) {
            task.cancel(true);
            task = null;
        }
    }

    public synchronized void capture(Context context, VideoPlayer player, final String file, final Listener listener) {
        cancel();
        android.graphics.Bitmap frame = player != null ? player.captureFrame() : null;
        if (frame == null) {
            listener.onCaptured(new Frame(SnapshotTask.CODE_FAILED, file));
            return;
        }
        task = new SnapshotTask(frame, file, new SnapshotTask.Listener() {
            @Override
            public void onResult(SnapshotTask.Result result) {
                synchronized (CaptureManager.this) {
                    task = null;
                }
                listener.onCaptured(new Frame(result.code, result.path));
            }
        });
        task.execute();
    }
}
