package com.e.a.splash;

import com.ads.sdk.AdErrorInfo;

/** Events of a splash ad as the splash activity sees them. */
public interface SplashAdListener {
    void onADDismissed();

    void onNoAD(AdErrorInfo error);

    void onADPresent();

    void onADClicked();

    void onADTick(long millisUntilFinished);

    void onADExposure();

    void onSuccessNext();
}
