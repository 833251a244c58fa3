// Stand-in for ByteDance Pangle's TTAdNative: loads ads for one screen.
package com.bytedance.sdk.openadsdk;

public interface TTAdNative {
    interface SplashAdListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }

    void loadSplashAd(AdSlot slot, SplashAdListener listener, int timeoutMs);
}
