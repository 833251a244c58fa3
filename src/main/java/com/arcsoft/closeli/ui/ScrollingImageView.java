/*
 * Draws a bitmap scaled to the view's height and shows a horizontal window of it, starting at
 * offset. scrollStep reposts itself every 16 ms and moves 8 px each time while scrolling is set.
 * startScroll and stopScroll set and clear that field, and stopScroll also drops any pending post.
 * Dragging moves the view by the finger's change in x. A touch that never moved past 8 px counts
 * as a tap and is converted back to bitmap pixels for the listener. Both paths clamp offset
 * through scrollBy.
 */
package com.arcsoft.closeli.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a wide image (a panorama) at the view's height and scrolls it sideways: continuously while
 * startScroll is in effect, or by dragging. A tap reports the point in image pixels.
 */
public class ScrollingImageView extends View {
    public enum ScrollDirection { Left, Right }

    public interface OnImageClickListener {
        void onImageClick(int x, int y);
    }

    /** Pixels moved per frame while scrolling. */
    private static final int STEP = 8;
    private static final int FRAME_MS = 16;

    private Bitmap bitmap;
    /**
     * The offset is in view pixels of the scaled image and stays in 0 to max(0, scaled width minus
     * view width).
     */
    private float offset;
    private ScrollDirection scrolling;
    private OnImageClickListener clickListener;
    private float downX;
    private float lastX;
    private boolean dragged;
    private final Rect src = new Rect();
    private final Rect dst = new Rect();

    private final Runnable scrollStep = new Runnable() {
        @Override
        public void run() {
            // Returning without reposting ends the chain, so clearing scrolling is enough to stop
            // it on the next frame.
            if (scrolling == null) {
                return;
            }
            scrollBy(scrolling == ScrollDirection.Left ? -STEP : STEP);
            postDelayed(this, FRAME_MS);
        }
    };

    public ScrollingImageView(Context context) {
        super(context);
    }

    public ScrollingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnImageClick(OnImageClickListener listener) {
        this.clickListener = listener;
    }

    /** Shows the image in the file; an unreadable file clears the view. */
    public void setBitmap(String path) {
        setBitmap(BitmapFactory.decodeFile(path));
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // A new image always starts at its left edge.
        offset = 0;
        invalidate();
    }

    public void reset() {
        stopScroll();
        setBitmap((Bitmap) null);
    }

    public void startScroll(ScrollDirection direction) {
        scrolling = direction;
        // Removing the pending post first keeps a single chain; otherwise a second startScroll
        // would double the speed.
        removeCallbacks(scrollStep);
        post(scrollStep);
    }

    public void stopScroll() {
        scrolling = null;
        removeCallbacks(scrollStep);
    }

    private float scale() {
        // Example: a 500 px tall bitmap in a 250 px tall view gives a scale of 0.5.
        return bitmap == null || bitmap.getHeight() == 0 ? 1f : (float) getHeight() / bitmap.getHeight();
    }

    private void scrollBy(float dx) {
        if (bitmap == null) {
            return;
        }
        // Example: a 2000x500 bitmap in a 300x250 view scales to 1000 px wide, so max = 700.
        float max = Math.max(0, bitmap.getWidth() * scale() - getWidth());
        offset = Math.max(0, Math.min(max, offset + dx));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || getHeight() == 0) {
            return;
        }
        float scale = scale();
        // Maps view pixels back to bitmap pixels. With offset 700 and scale 0.5, left = 1400 and
        // width = min(600, 600) = 600, which dst draws 300 px wide.
        int left = (int) (offset / scale);
        int width = Math.min(bitmap.getWidth() - left, (int) (getWidth() / scale));
        src.set(left, 0, left + width, bitmap.getHeight());
        dst.set(0, 0, (int) (width * scale), getHeight());
        canvas.drawBitmap(bitmap, src, dst, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                dragged = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                // Any move past 8 px cancels the tap, but smaller moves still scroll.
                if (Math.abs(event.getX() - downX) > STEP) {
                    dragged = true;
                }
                // Moving the finger left lowers x, which gives a positive dx and reveals more of
                // the image's right side.
                scrollBy(lastX - event.getX());
                lastX = event.getX();
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragged && clickListener != null && bitmap != null) {
                    float scale = scale();
                    // Example: a tap at x=100 with offset 700 and scale 0.5 reports bitmap x =
                    // (100+700)/0.5 = 1600.
                    clickListener.onImageClick((int) ((event.getX() + offset) / scale), (int) (event.getY() / scale));
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Without this, the self-posting scrollStep could keep rescheduling after the view has
        // left the window.
        stopScroll();
        super.onDetachedFromWindow();
    }
}
