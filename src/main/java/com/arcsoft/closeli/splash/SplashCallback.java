package com.arcsoft.closeli.splash;

/**
 * SplashView calls this at most once per view, when the splash ends for any reason.
 */
public interface SplashCallback {
    /**
     * called when the total splash process is finished
     */
    void onSplashFinished();
}
