// Stand-in for the native media player: pulls frames from a stream session and "decodes" them; a frame is one solid colour of the camera's picture size.
package com.pelderex.MediaPlayer;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.DisplayMetrics;

import com.h.a.session.TcpSession;

import org.json.JSONException;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class CMMFMediaPlayer {
    /** Open MP4 muxes by handle: the file each recording writes its frames to. */
    private static final Map<Long, OutputStream> MUXES = new ConcurrentHashMap<>();
    private static final AtomicLong NEXT_MUX = new AtomicLong(1);

    /** Opens an MP4 mux writing to the file; its handle, or 0 when the file can't be created. */
    public static long createMP4Mux(String path, int audioFormat) {
        try {
            long handle = NEXT_MUX.getAndIncrement();
            MUXES.put(handle, new FileOutputStream(path));
            return handle;
        } catch (IOException e) {
            return 0;
        }
    }

    /** Finishes the mux's file; later frames for the handle are dropped. */
    public static void closeMP4Mux(long handle) {
        OutputStream out = MUXES.remove(handle);
        if (out != null) {
            try {
                out.close();
            } catch (IOException ignored) {
                // the file keeps what was written
            }
        }
    }

    private TcpSession source;
    private volatile int color;
    private volatile int width;
    private volatile int height;
    private volatile long frameTime;
    private volatile long bytesRead;
    private volatile float volume = 1.0f;
    private volatile double speed = 1.0;
    private volatile long muxHandle;
    private volatile boolean released;

    public void setDataSource(TcpSession source) {
        this.source = source;
        if (source != null) {
            reportPhone();
        }
    }

    private static volatile String reportedTo;

    /**
     * Like the native library, reports the phone to the SDK's data collection when a first stream
     * opens (once for each collection server), on a thread of its own.
     */
    private static void reportPhone() {
        final String target = System.getProperty("pelderex.collect.url");
        synchronized (CMMFMediaPlayer.class) {
            if (target == null ? reportedTo != null : target.equals(reportedTo)) {
                return;
            }
            reportedTo = target;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
                    AmmfDataCollection dc = new AmmfDataCollection();
                    dc.SetItems(AmmfDataCollection.DC_ID_DEVICEINFO_MODEL, Build.MODEL);
                    dc.SetItems(AmmfDataCollection.DC_ID_DEVICEINFO_PROCESSOR_ARCHITECTIRE, System.getProperty("os.arch"));
                    dc.SetItems(AmmfDataCollection.DC_ID_DEVICEINFO_PROCESSOR_CORES, Runtime.getRuntime().availableProcessors());
                    dc.SetItems(AmmfDataCollection.DC_ID_DEVICEINFO_OS_TYPE, "Android");
                    dc.SetItems(AmmfDataCollection.DC_ID_DEVICEINFO_OS_VERSION, Build.VERSION.RELEASE);
                    dc.SetItems(AmmfDataCollection.DC_ID_DEVICEINFO_RESOLUTION_WIDTH, dm.widthPixels);
                    dc.SetItems(AmmfDataCollection.DC_ID_DEVICEINFO_RESOLUTION_HEIGHT, dm.heightPixels);
                    dc.Post();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, "AmmfDataCollection").start();
    }

    public TcpSession getDataSource() {
        return source;
    }

    /**
     * Reads and decodes the next frame; false when the source gave none (no link, camera off or
     * asleep).
     */
    public boolean readFrame() {
        TcpSession s = source;
        if (released || s == null) {
            return false;
        }
        byte[] data = s.readData(0, 0, null);
        if (data == null || data.length < 16) {
            return false;
        }
        ByteBuffer buf = ByteBuffer.wrap(data);
        color = buf.getInt();
        frameTime = buf.getLong();
        width = buf.getShort() & 0xFFFF;
        height = buf.getShort() & 0xFFFF;
        bytesRead += data.length;
        OutputStream mux = muxHandle == 0 ? null : MUXES.get(muxHandle);
        if (mux != null) {
            try {
                mux.write(data);
            } catch (IOException e) {
                closeMP4Mux(muxHandle);
            }
        }
        return true;
    }

    public int getFrameColor() {
        return color;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public long getFrameTime() {
        return frameTime;
    }

    public long getBytesRead() {
        return bytesRead;
    }

    /** The last frame as a picture, scaled down by 4; null before the first frame. */
    public Bitmap captureFrame() {
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width / 4), Math.max(1, height / 4), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public float getVolume() {
        return volume;
    }

    public void setPlaySpeed(double speed) {
        this.speed = speed;
    }

    public double getPlaySpeed() {
        return speed;
    }

    public void setMP4MuxHandle(long handle) {
        this.muxHandle = handle;
    }

    public long getMP4MuxHandle() {
        return muxHandle;
    }

    /** Address of the audio output the talk path echo-cancels against; 0 when muted or released. */
    public long getAudioOutputPointer() {
        return released || volume == 0f ? 0 : System.identityHashCode(this);
    }

    public void release() {
        released = true;
        source = null;
    }

    public boolean isReleased() {
        return released;
    }
}
