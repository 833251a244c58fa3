package com.e.a;

import com.ads.sdk.AdErrorInfo;

/** Result of the ad config request: the response text, or an error. */
public interface SdkCallback {
    void onSuccess(String json);

    void onError(AdErrorInfo error);
}
