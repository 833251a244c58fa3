// Stand-in for the vendor SDK's thumbnail fetcher: takes a frame from the device's stream session and returns it as a JPEG picture.
package com.v2.clsdk;

import android.graphics.Bitmap;

import com.h.a.p2p.TcpSessionImpl;
import com.h.a.session.TcpSession;
import com.pelderex.MediaPlayer.CMMFMediaPlayer;
import com.privarex.devicecomponents.Device;

import java.io.ByteArrayOutputStream;

public class ThumbnailFetcher {
    private final Device device;

    public ThumbnailFetcher(Device device) {
        this.device = device;
    }

    /** The device's stream session the thumbnail is read from (null when unreachable). */
    public TcpSessionImpl getBuffer(boolean download, boolean playback, boolean sdCard) {
        TcpSession session = new DeviceSession(device).getTcpSession(download, playback, sdCard);
        return session instanceof TcpSessionImpl ? (TcpSessionImpl) session : null;
    }

    /** A JPEG of the current frame (channel and quality select the stream), or null. */
    public byte[] fetch(int channel, int quality) {
        TcpSessionImpl session = getBuffer(false, false, false);
        if (session == null) {
            return null;
        }
        CMMFMediaPlayer decoder = new CMMFMediaPlayer();
        decoder.setDataSource(session);
        if (!decoder.readFrame()) {
            return null;
        }
        Bitmap frame = decoder.captureFrame();
        decoder.release();
        if (frame == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, quality == 1 ? 90 : 70, out);
        frame.recycle();
        return out.toByteArray();
    }
}
