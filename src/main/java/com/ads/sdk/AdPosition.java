package com.ads.sdk;

/** Outcome of the ad SDK init. */
public interface AdPosition {
    void onFail(AdErrorInfo error);

    void onSuccess();
}
