package com.ads.sdk.base.splash;

import android.app.Activity;

import com.ads.sdk.listener.SplashAdListener;

/**
 * One SDK's splash ad as the splash activity drives it: fetch, listen, and follow the activity's
 * life cycle. clicked and exposed record whether the ad was clicked or seen.
 */
public abstract class AbstractSplashAdapter {
    protected Activity activity;
    public boolean clicked;
    public boolean exposed;

    public AbstractSplashAdapter(Activity activity) {
        this.activity = activity;
    }

    public abstract void fetchSplashAd();

    public abstract void setListener(SplashAdListener listener);

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void destroy() {
    }
}
