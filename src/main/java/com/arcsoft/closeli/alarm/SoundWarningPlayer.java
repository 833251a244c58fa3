/*
 * play creates a ToneGenerator on the alarm stream and posts the beep runnable on the main looper.
 * Each run uses up one repeat, sounds a 600 ms tone and reposts itself after 1000 ms. Once the 10
 * repeats run out, the next run calls stop, which releases the generator. Because play calls stop
 * first, playing again restarts the count.
 */
package com.arcsoft.closeli.alarm;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Looper;

import com.privarex.devicecomponents.Device;

/**
 * Sounds the alarm on the phone when the user opens a camera from a "sound warning"
 * notification: a repeated alarm tone for a limited time, until stop().
 */
public class SoundWarningPlayer {
    private static final int BEEP_MS = 600;
    private static final int PAUSE_MS = 400;
    /**
     * 10 beeps of 600 + 400 ms each, about 10 s of alarm in all.
     */
    private static final int REPEATS = 10;

    private final Context context;
    private final Device device;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ToneGenerator tone;
    private int remaining;

    private final Runnable beep = new Runnable() {
        @Override
        public void run() {
            // After the tenth beep, remaining is 0, so this run frees the generator instead of
            // beeping.
            if (tone == null || remaining <= 0) {
                stop();
                return;
            }
            remaining--;
            tone.startTone(ToneGenerator.TONE_CDMA_EMERGENCY_RINGBACK, BEEP_MS);
            handler.postDelayed(this, BEEP_MS + PAUSE_MS);
        }
    };

    public SoundWarningPlayer(Context context, Device device) {
        // Keeps the application context, so the player does not hold the screen that created it.
        this.context = context.getApplicationContext();
        this.device = device;
    }

    public Device getDevice() {
        return device;
    }

    public synchronized void play() {
        stop();
        try {
            tone = new ToneGenerator(AudioManager.STREAM_ALARM, ToneGenerator.MAX_VOLUME);
        } catch (RuntimeException e) {
            // no audio output available
            tone = null;
            return;
        }
        remaining = REPEATS;
        handler.post(beep);
    }

    public synchronized boolean isPlaying() {
        // Stays true through the pauses between beeps, until stop releases the generator.
        return tone != null;
    }

    public synchronized void stop() {
        // Removes the queued beep first, so no run fires after the generator is released.
        handler.removeCallbacks(beep);
        if (tone != null) {
            tone.stopTone();
            tone.release();
            tone = null;
        }
    }
}
