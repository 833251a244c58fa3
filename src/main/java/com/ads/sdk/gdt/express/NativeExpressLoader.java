/*
 * Wraps one GDT NativeExpressAD for a single position. The constructor reads the GDT app id from
 * MsdkManager's gdt config and builds the ad with a listener that forwards each GDT event to the
 * NativeExpressListener. loadAd then asks GDT for a number of ads. Loaded views go to the listener
 * first and are rendered afterwards, so render outcomes arrive later as onPresent or onRenderFail.
 */
package com.ads.sdk.gdt.express;

import android.app.Activity;

import com.ads.sdk.AdConstants;
import com.e.a.c.MsdkManager;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import java.util.List;

/**
 * Loads GDT native express ads for one position with the GDT app id of the ad config, and passes
 * their events on under the loader's own names.
 */
public class NativeExpressLoader {
    private final NativeExpressAD expressAd;

    public NativeExpressLoader(Activity activity, String posId, ADSize adSize, final NativeExpressListener listener) {
        // The app id is read once, here. A later change to the gdt config does not reach a loader
        // that has already been built.
        String appId = MsdkManager.getSdkConfig(AdConstants.SDK_GDT).appId;
        expressAd = new NativeExpressAD(activity, adSize, appId, posId, new NativeExpressAD.NativeExpressADListener() {
            @Override
            public void onNoAD(AdError error) {
                listener.onNoAd(error);
            }

            @Override
            public void onADLoaded(List<NativeExpressADView> ads) {
                // A null or empty list is turned into onNoAd with NO_AD, so onAdLoaded never
                // receives an empty list.
                if (ads == null || ads.isEmpty()) {
                    listener.onNoAd(new AdError(NativeExpressAD.NO_AD, "no ad"));
                    return;
                }
                // The listener gets the views before render() is called on each one. Render
                // results come back through onRenderSuccess and onRenderFail.
                listener.onAdLoaded(ads);
                for (NativeExpressADView view : ads) {
                    view.render();
                }
            }

            @Override
            public void onRenderFail(NativeExpressADView view) {
                listener.onRenderFail(view);
            }

            // A successful render is reported as onPresent, not as a separate render event.
            @Override
            public void onRenderSuccess(NativeExpressADView view) {
                listener.onPresent(view);
            }

            @Override
            public void onADExposure(NativeExpressADView view) {
                listener.onExposure(view);
            }

            @Override
            public void onADClicked(NativeExpressADView view) {
                listener.onClicked(view);
            }

            @Override
            public void onADClosed(NativeExpressADView view) {
                listener.onClose(view);
            }

            @Override
            public void onADLeftApplication(NativeExpressADView view) {
                listener.onLeave(view);
            }

            @Override
            public void onADOpenOverlay(NativeExpressADView view) {
                listener.onOpen(view);
            }

            // A closed overlay is passed on as onRefresh.
            @Override
            public void onADCloseOverlay(NativeExpressADView view) {
                listener.onRefresh(view);
            }
        });
    }

    public void loadAd(int count) {
        expressAd.loadAD(count);
    }

    /** The ad's text: its content description, or "" when it has none. */
    public String getDesc(NativeExpressADView adView) {
        CharSequence desc = adView == null ? null : adView.getContentDescription();
        return desc == null ? "" : desc.toString();
    }
}
