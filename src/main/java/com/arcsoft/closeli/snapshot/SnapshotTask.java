/*
 * Saves one bitmap as a quality-100 JPEG and reports the outcome as a Result code plus path. The
 * task's doInBackground step calls save, and onPostExecute passes the Result to the listener
 * unless the task was cancelled. save can also be called directly and then runs on the caller's
 * thread. It fails fast on null input, creates the parent folder, declines to write below 10 MB
 * usable space, and only then compresses.
 */
package com.arcsoft.closeli.snapshot;

import android.graphics.Bitmap;

import com.privarex.task.AsyncImageTask;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes one video frame to a JPEG file in the background and reports a Result.
 */
public class SnapshotTask extends AsyncImageTask<Void, Void, SnapshotTask.Result> {
    public static final int CODE_OK = 0;
    public static final int CODE_FAILED = 1;
    public static final int CODE_LOW_MEMORY = 2;
    /** Free space (bytes) below which no snapshot is written. */
    private static final long MIN_FREE_SPACE = 10L * 1024 * 1024;

    /** What became of a snapshot. */
    public static class Result {
        /** CODE_OK, CODE_FAILED or CODE_LOW_MEMORY. */
        public int code;
        public String path;
        public String fileName;

        public Result(int code, String path) {
            this.code = code;
            this.path = path;
            // Keeps only the last path segment, so "/sdcard/snap/a.jpg" gives "a.jpg"; a null path
            // gives a null fileName.
            this.fileName = path != null ? new File(path).getName() : null;
        }
    }

    public interface Listener {
        void onResult(Result result);
    }

    private final Bitmap frame;
    private final String path;
    private final Listener listener;

    public SnapshotTask(Bitmap frame, String path, Listener listener) {
        this.frame = frame;
        this.path = path;
        this.listener = listener;
    }

    @Override
    protected Result doInBackground(Void... params) {
        return save(frame, path);
    }

    @Override
    protected void onPostExecute(Result result) {
        // When there is no listener or the task was cancelled, the Result is dropped without
        // notice.
        if (listener != null && !isCancelled()) {
            listener.onResult(result);
        }
    }

    /** Writes the frame at quality 100; runs on the calling thread. */
    public static Result save(Bitmap frame, String path) {
        if (frame == null || path == null) {
            // A Result is still returned here, and path may be null, in which case fileName is
            // null too.
            return new Result(CODE_FAILED, path);
        }
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        // getUsableSpace reports 0 for a folder that does not exist, so a folder that mkdirs could
        // not create shows up as CODE_LOW_MEMORY; otherwise 9 MB free, below 10,485,760 bytes,
        // also gives CODE_LOW_MEMORY.
        if (dir != null && dir.getUsableSpace() < MIN_FREE_SPACE) {
            return new Result(CODE_LOW_MEMORY, path);
        }
        OutputStream out = null;
        try {
            out = new BufferedOutputStream(new FileOutputStream(file));
            boolean ok = frame.compress(Bitmap.CompressFormat.JPEG, 100, out);
            // compress returning false maps to CODE_FAILED, the same code as an open or write
            // IOException.
            return new Result(ok ? CODE_OK : CODE_FAILED, path);
        } catch (IOException e) {
            return new Result(CODE_FAILED, path);
        } finally {
            // out stays null only when opening the file threw, so there is nothing to close in
            // that case.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                    // the result is already decided
                }
            }
        }
    }
}
