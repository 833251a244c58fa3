// Stand-in for the vendor player SDK's video view: shows the current frame (a solid colour) of the device it was set up for, played by its PlayerController.
package com.v2.clsdk.player;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.p2p.client.session.StreamSession;
import com.privarex.devicecomponents.Device;
import com.v2.clsdk.DeviceSession;

public class CLXPlayerView extends View {
    private final PlayerController controller = new PlayerController(this);
    private Device device;
    private DeviceSession session;
    private boolean fishEye;
    private boolean hardwareDecoder;
    private Object displayConfig;
    private InnerDataSource dataSource;
    private PlayerViewCallback callback;
    private String shareToken;
    private boolean touchEnabled = true;
    private volatile int frameColor = 0xFF000000;
    private float pinchDistance;
    private float pinchScale = 1.0f;

    public CLXPlayerView(Context context) {
        super(context);
    }

    public CLXPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CLXPlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Sets the view up to play this device. */
    public void initPlayer(boolean fishEye, Object config, Device device, boolean hardwareDecoder) {
        this.fishEye = fishEye;
        this.displayConfig = config;
        this.device = device;
        this.hardwareDecoder = hardwareDecoder;
        this.session = device == null ? null : new DeviceSession(device);
    }

    public void setup(boolean fishEye, Object config, Device device, boolean hardwareDecoder) {
        initPlayer(fishEye, config, device, hardwareDecoder);
    }

    public PlayerController getPlayerController() {
        return controller;
    }

    /** The live stream session of the device, or null when it cannot be reached. */
    public StreamSession getStreamSession() {
        return session == null ? null : session.getStreamSession(false, false, false);
    }

    public void setInnerDataSource(InnerDataSource dataSource) {
        this.dataSource = dataSource;
    }

    public InnerDataSource getInnerDataSource() {
        return dataSource;
    }

    public void setPlayerViewCallback(PlayerViewCallback callback) {
        this.callback = callback;
    }

    PlayerViewCallback getPlayerViewCallback() {
        return callback;
    }

    public void setShareToken(String token) {
        this.shareToken = token;
    }

    public void setTouchEnabled(boolean enabled) {
        this.touchEnabled = enabled;
    }

    /**
     * The view takes the gestures on the video (while touch is enabled); two fingers zoom the
     * picture: the scale follows the change of their distance.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchEnabled && event.getPointerCount() == 2) {
            float distance = (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
            if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
                pinchDistance = distance;
                pinchScale = controller.getDisplayZoom() / 100f;
            } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && pinchDistance > 0) {
                controller.setScaleRation(pinchScale * distance / pinchDistance);
            }
            return true;
        }
        super.onTouchEvent(event);
        return touchEnabled;
    }

    void showFrame(int color) {
        frameColor = color;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int status = controller.getPlayStatus();
        if (status == PlayerController.STATE_PLAYING || status == PlayerController.STATE_PAUSED
                || status == PlayerController.STATE_FIRST_FRAME) {
            canvas.drawColor(frameColor);
        }
    }
}
