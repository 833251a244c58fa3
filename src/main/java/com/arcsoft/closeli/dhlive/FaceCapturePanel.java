package com.arcsoft.closeli.dhlive;

import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.arcsoft.closeli.capture.CaptureUploader;

/**
 * Face capture on the player page: grabs the current frame, shows it, and uploads it whole
 * (confirm button) or around the point the user taps on it.
 */
public class FaceCapturePanel {

    public interface Callback {
        /** The current video frame, or null when there is none. */
        Bitmap captureFrame();

        void onCapture(CaptureUploader.Request request);

        void onCaptureAt(int x, int y, CaptureUploader.Request request);
    }

    private final View panel;
    private final ImageView image;
    private final Callback callback;
    private CaptureUploader.Request request;

    public FaceCapturePanel(View panel, ImageView image, View confirm, View cancel, Callback callback) {
        this.panel = panel;
        this.image = image;
        this.callback = callback;
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (request != null) {
                    FaceCapturePanel.this.callback.onCapture(request);
                }
                hide();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        image.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP && request != null && v.getWidth() > 0 && v.getHeight() > 0) {
                    // the tap is turned into frame pixels
                    int x = (int) (event.getX() * request.getFrame().getWidth() / v.getWidth());
                    int y = (int) (event.getY() * request.getFrame().getHeight() / v.getHeight());
                    FaceCapturePanel.this.callback.onCaptureAt(x, y, request);
                    hide();
                }
                return true;
            }
        });
    }

    /** Grabs a frame and shows it; returns false when the player has no frame. */
    public boolean show() {
        Bitmap frame = callback.captureFrame();
        if (frame == null) {
            return false;
        }
        request = new CaptureUploader.Request(frame);
        image.setImageBitmap(frame);
        panel.setVisibility(View.VISIBLE);
        return true;
    }

    public void hide() {
        panel.setVisibility(View.GONE);
        image.setImageBitmap(null);
        request = null;
    }

    public boolean isShown() {
        return panel.getVisibility() == View.VISIBLE;
    }
}
