/*
 * Each fetchSplashAd builds a new SplashAdController over the container view, which is looked up
 * by name. Its GDT listener forwards every event to whatever SplashAdListener setListener last
 * stored. The field is read when each event fires, so the listener can be set before or after the
 * fetch. Events that arrive while it is null are dropped, but clicked and exposed are still
 * recorded. destroy releases the current controller.
 */
package com.ads.sdk.gdt.splash;

import android.app.Activity;
import android.util.Log;

import com.ads.sdk.AdErrorInfo;
import com.ads.sdk.base.splash.AbstractSplashAdapter;
import com.ads.sdk.listener.SplashAdListener;
import com.e.a.c.ResourceIds;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

/**
 * The GDT splash adapter: shows a GDT ad through SplashAdController in the splash layout's
 * mosads_tsplash_container. A dismissal is followed by onSuccessNext, as with the TT adapter.
 */
public class GdtSplashAd extends AbstractSplashAdapter {
    private SplashAdController controller;
    private SplashAdListener listener;

    public GdtSplashAd(Activity activity) {
        super(activity);
    }

    @Override
    public void fetchSplashAd() {
        Log.d("AdsLog", "GdtSplashAd fetchSplashAd");
        // The id is resolved from the activity's resources by name at run time, so the splash
        // layout in use needs a view named mosads_tsplash_container.
        int containerId = ResourceIds.getViewId(activity, "mosads_tsplash_container");
        controller = new SplashAdController(activity, new SplashADListener() {
            @Override
            public void onADDismissed() {
                // onDismissed always comes before onSuccessNext, and both are skipped together
                // when no listener is set.
                if (listener != null) {
                    listener.onDismissed();
                    listener.onSuccessNext();
                }
            }

            @Override
            public void onNoAD(AdError error) {
                if (listener != null) {
                    // GDT's AdError becomes the adapter's AdErrorInfo with the same code and
                    // message.
                    listener.onNoAd(new AdErrorInfo(error.getErrorCode(), error.getErrorMsg()));
                }
            }

            @Override
            public void onADPresent() {
                if (listener != null) {
                    listener.onPresent();
                }
            }

            @Override
            public void onADClicked() {
                // Set before the null check, so a click is recorded even when no listener is
                // attached.
                clicked = true;
                if (listener != null) {
                    listener.onClicked();
                }
            }

            @Override
            public void onADTick(long millisUntilFinished) {
                if (listener != null) {
                    listener.onTick(millisUntilFinished);
                }
            }

            @Override
            public void onADExposure() {
                exposed = true;
                if (listener != null) {
                    listener.onExposure();
                }
            }
        }, containerId);
    }

    @Override
    public void setListener(SplashAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void destroy() {
        // The null check lets destroy run before any fetch or more than once. Clearing the field
        // drops the released controller.
        if (controller != null) {
            controller.destroy();
            controller = null;
        }
    }
}
