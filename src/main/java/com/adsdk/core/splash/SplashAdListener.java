package com.adsdk.core.splash;

import com.adsdk.core.AdErrorInfo;

/** Events of the third-party splash ad, as the app's splash screen gets them. */
public interface SplashAdListener {
    void onAdDismissed();

    void onNoAd(AdErrorInfo error);

    void onAdPresent();

    void onAdClicked();

    void onAdTick(long millisUntilFinished);

    void onAdExposure();

    void onSuccessNext();
}
