package com.arcsoft.closeli.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * Screen capture and a cheap blur for call-screen backgrounds.
 */
public class BlurUtils {
    private static final int SCALE = 8;

    /**
     * Draws the activity's window into a bitmap; null when the window has no size yet.
     */
    public static Bitmap captureBackground(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return null;
        }
        View decor = activity.getWindow().getDecorView();
        if (decor.getWidth() <= 0 || decor.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Blurs by shrinking the picture eightfold and scaling it back up with filtering; the result
     * is small enough to pass in an intent. Null stays null.
     */
    public static Bitmap blur(Bitmap source) {
        if (source == null) {
            return null;
        }
        int w = Math.max(1, source.getWidth() / SCALE);
        int h = Math.max(1, source.getHeight() / SCALE);
        Bitmap small = Bitmap.createScaledBitmap(source, w, h, true);
        Bitmap blurred = Bitmap.createScaledBitmap(small, Math.max(1, w * 2), Math.max(1, h * 2), true);
        if (small != blurred) {
            small.recycle();
        }
        return blurred;
    }
}
