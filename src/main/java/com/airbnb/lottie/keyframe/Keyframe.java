/*
 * Describes one segment of an animated value: its start and end values, an optional interpolator,
 * a start frame and an optional end frame. Frames are turned into 0..1 progress relative to the
 * composition's start frame and frame duration, and each result is computed lazily and cached.
 * containsProgress tests a progress value against the segment, so callers can pick the keyframe in
 * effect. The single-value constructor builds a static keyframe with no composition, which covers
 * progress from 0 up to 1.
 */
package com.airbnb.lottie.keyframe;

import android.graphics.PointF;
import android.view.animation.Interpolator;

import com.airbnb.lottie.LottieComposition;

public class Keyframe<T> {

    private final LottieComposition composition;
    public final T startValue;
    public final T endValue;
    public final Interpolator interpolator;
    public final float startFrame;
    public Float endFrame;

    /**
     * Float.MIN_VALUE marks a progress value as not yet computed; the first getter call replaces
     * it with the real value.
     */
    private float startProgressCache = Float.MIN_VALUE;
    private float endProgressCache = Float.MIN_VALUE;

    public PointF startPoint = null;
    public PointF endPoint = null;

    public Keyframe(LottieComposition composition, T startValue, T endValue,
                    Interpolator interpolator, float startFrame, Float endFrame) {
        this.composition = composition;
        this.startValue = startValue;
        this.endValue = endValue;
        this.interpolator = interpolator;

        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }

    /**
     * used on creation for static float,int,color etc value
     */
    public Keyframe(T staticEndValue) {
        // With no composition, getStartProgress returns 0 and getEndProgress returns 1. With no
        // interpolator, isStatic is true. Start and end values are the same object.
        composition = null;
        startValue = staticEndValue;
        endValue = staticEndValue;
        interpolator = null;
        startFrame = Float.MIN_VALUE;
        endFrame = Float.MAX_VALUE;
    }

    /**
     * Measures the start frame from the composition's start, as a fraction of its duration. For
     * example, composition start 0, duration 100 and startFrame 25 give 0.25.
     */
    public float getStartProgress() {

        if (composition == null) {
            return 0f;
        }
        if (startProgressCache == Float.MIN_VALUE) {
            startProgressCache = (startFrame - composition.getStartFrame()) / composition.getDurationFrames();
        }
        return startProgressCache;

    }

    public float getEndProgress() {
        if (composition == null) {
            return 1f;
        }
        if (endProgressCache == Float.MIN_VALUE) {
            // A keyframe with no end frame runs to the end of the composition.
            if (endFrame == null) {
                endProgressCache = 1f;
            } else {
                // The end is the start progress plus the segment length as a fraction of the
                // duration. For example, 0.25 + (50 - 25) / 100 = 0.5.
                endProgressCache = getStartProgress() + (endFrame - startFrame) / composition.getDurationFrames();
            }
        }
        return endProgressCache;
    }

    public boolean isStatic() {
        return interpolator == null;
    }

    /**
     * The range is half-open: a progress equal to the end belongs to the next keyframe, so 0.5 is
     * outside [0.25, 0.5).
     */
    public boolean containsProgress(float progress) {
        return progress >= getStartProgress() && progress < getEndProgress();
    }


    @Override
    public String toString() {
        return "Keyframe{" + "startValue=" + startValue +
                ", endValue=" + endValue +
                ", startFrame=" + startFrame +
                ", endFrame=" + endFrame +
                ", interpolator=" + interpolator +
                '}';
    }
}
