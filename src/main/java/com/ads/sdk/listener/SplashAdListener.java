package com.ads.sdk.listener;

import com.ads.sdk.AdErrorInfo;

/** Events of one SDK's splash ad, as its adapter reports them. */
public interface SplashAdListener {
    void onDismissed();

    void onNoAd(AdErrorInfo error);

    void onPresent();

    void onClicked();

    void onTick(long millisUntilFinished);

    void onExposure();

    void onSuccessNext();
}
