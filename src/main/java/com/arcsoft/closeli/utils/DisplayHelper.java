/*
 * Reads the activity's display metrics once, in the constructor; the getters do not see any later
 * rotation or resize.
 */
package com.arcsoft.closeli.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

/** The screen size and density of an activity's display. */
public class DisplayHelper {
    private final DisplayMetrics metrics = new DisplayMetrics();

    public DisplayHelper(Activity activity) {
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
    }

    public int getWidth() {
        return metrics.widthPixels;
    }

    public int getHeight() {
        return metrics.heightPixels;
    }

    public int dpToPx(float dp) {
        // Rounds to the nearest pixel, for example 16 dp at density 2.625 gives 42 px.
        return Math.round(dp * metrics.density);
    }
}
