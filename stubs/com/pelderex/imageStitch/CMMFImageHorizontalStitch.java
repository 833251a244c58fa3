// Stand-in for the native image stitcher: joins images side by side, each scaled to the first one's height.
package com.pelderex.imageStitch;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

public class CMMFImageHorizontalStitch {
    public CMMFImageHorizontalStitch() {
    }

    /** The images joined left to right (null ones skipped), or null when there are none. */
    public Bitmap getStitchBitmapWithBitmaps(Bitmap[] images) {
        if (images == null) {
            return null;
        }
        int height = 0;
        int width = 0;
        for (Bitmap b : images) {
            if (b != null) {
                if (height == 0) {
                    height = b.getHeight();
                }
                width += Math.max(1, b.getWidth() * height / Math.max(1, b.getHeight()));
            }
        }
        if (width == 0 || height == 0) {
            return null;
        }
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        int x = 0;
        for (Bitmap b : images) {
            if (b != null) {
                int w = Math.max(1, b.getWidth() * height / Math.max(1, b.getHeight()));
                canvas.drawBitmap(b, null, new Rect(x, 0, x + w, height), null);
                x += w;
            }
        }
        return out;
    }
}
