package com.arcsoft.closeli.splash;

/**
 * Supplies splash ads, either fetched from the server or read back from the local store.
 */
public interface SplashAdProvider {
    /**
     * Request a remote ad info
     */
    void requestAd();

    /**
     * Get the last cached ad info
     */
    SplashAd getCachedAd();
}
