/*
 * Callbacks for NativeExpressLoader users. Each one mirrors a GDT express-ad event under its own
 * name, and onNoAd also covers a load that returned no views.
 */
package com.ads.sdk.gdt.express;

import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import java.util.List;

/** Events of GDT native express ads, as NativeExpressLoader reports them. */
public interface NativeExpressListener {
    void onNoAd(AdError error);

    void onAdLoaded(List<NativeExpressADView> ads);

    void onRenderFail(NativeExpressADView adView);

    void onClicked(NativeExpressADView adView);

    void onPresent(NativeExpressADView adView);

    void onExposure(NativeExpressADView adView);

    void onClose(NativeExpressADView adView);

    void onOpen(NativeExpressADView adView);

    void onLeave(NativeExpressADView adView);

    /**
     * NativeExpressLoader calls this when GDT reports that the ad's overlay closed.
     */
    void onRefresh(NativeExpressADView adView);
}
