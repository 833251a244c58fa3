package com.arcsoft.closeli.capture;

import android.graphics.Bitmap;

import com.arcsoft.closeli.IPCamApplication;
import com.arcsoft.closeli.snapshot.SnapshotTask;
import com.privarex.task.AsyncImageTask;

import java.io.File;

/**
 * Face captures from the player: the whole frame, or a square around a tapped point, is stored as
 * a JPEG in the device's face folder of the app.
 */
public class CaptureUploader {
    /** Side of the square cut around a tapped point, as a part of the frame's shorter side. */
    private static final float REGION_PART = 0.5f;

    /** A frame the user chose for a face capture. */
    public static class Request {
        private final Bitmap frame;
        private final long time;

        public Request(Bitmap frame) {
            this.frame = frame;
            this.time = System.currentTimeMillis();
        }

        public Bitmap getFrame() {
            return frame;
        }

        public long getTime() {
            return time;
        }
    }

    public interface Callback {
        void onUploaded(boolean ok);
    }

    private CaptureUploader() {
    }

    /** x, y below 0 take the whole frame; the callback runs on the main thread. */
    public static void upload(final String srcId, final int x, final int y, final Request request, final Callback callback) {
        new AsyncImageTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                Bitmap image = x < 0 || y < 0 ? request.getFrame() : crop(request.getFrame(), x, y);
                File dir = new File(IPCamApplication.getAppContext().getFilesDir(), "faces" + File.separator + srcId);
                String path = new File(dir, request.getTime() + ".jpg").getAbsolutePath();
                return SnapshotTask.save(image, path).code == SnapshotTask.CODE_OK;
            }

            @Override
            protected void onPostExecute(Boolean ok) {
                callback.onUploaded(ok != null && ok);
            }
        }.execute();
    }

    static Bitmap crop(Bitmap frame, int x, int y) {
        int side = (int) (Math.min(frame.getWidth(), frame.getHeight()) * REGION_PART);
        int left = Math.max(0, Math.min(frame.getWidth() - side, x - side / 2));
        int top = Math.max(0, Math.min(frame.getHeight() - side, y - side / 2));
        return Bitmap.createBitmap(frame, left, top, side, side);
    }
}
