package com.e.a;

/** Result of the ad config request: the response text, or an error. */
public interface SdkCallback {
    void onSuccess(String json);

    void onError(AdErrorInfo error);
}
