package com.ads.sdk.base.splash;

import android.app.Activity;

import com.ads.sdk.listener.SplashAdListener;

/**
 * One loaded splash ad of an SDK: its position id, its listener and the life-cycle hooks the
 * adapter forwards.
 */
public abstract class SplashAdBase {
    protected String posId;

    public SplashAdBase(Activity activity, SplashAdListener listener, int fetchDelay) {
    }

    public abstract void setListener(SplashAdListener listener);

    public void setPosId(String posId) {
        this.posId = posId;
    }

    public String getPosId() {
        return posId;
    }

    public void onResume() {
    }

    public void onStop() {
    }

    /** Gets the next ad ready when this one is released. */
    public void preload() {
    }
}
