package com.adsdk.core;

/** An error of the third-party splash ad, as the app sees it. */
public class AdErrorInfo {
    private final int errorCode;
    private final String errorMsg;

    public AdErrorInfo(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
