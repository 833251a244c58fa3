package com.arcsoft.closeli.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * The player's timeline: a bar over the last dayCount days, one step per second, whose position is
 * a time in ms.
 */
public class NewTimeline extends SeekBar {
    /** Days the timeline reaches back. */
    public static int dayCount = 7;

    private long endTime = System.currentTimeMillis();

    public NewTimeline(Context context) {
        super(context);
        init();
    }

    public NewTimeline(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setMax(dayCount * 24 * 3600);
        setProgress(getMax());
    }

    public long getStartTime() {
        return endTime - dayCount * 24L * 3600 * 1000;
    }

    public long getEndTime() {
        return endTime;
    }

    /** Moves the end of the timeline to now, keeping the shown time. */
    public void refreshEnd() {
        long time = getTime();
        endTime = System.currentTimeMillis();
        setTime(time);
    }

    public long getTime() {
        return getStartTime() + getProgress() * 1000L;
    }

    public void setTime(long time) {
        if (time > endTime) {
            endTime = time;
        }
        setProgress((int) Math.max(0, (time - getStartTime()) / 1000L));
    }

    /** The time a progress value stands for. */
    public long timeOf(int progress) {
        return getStartTime() + progress * 1000L;
    }
}
