// Stand-in for the vendor AP-device SDK's login result: code 0 and the session key (key3) on success.
package com.v2.clsdk.apdevice.model;

public class CLXApVerifyResult {
    private final int code;
    private final String key3;

    public CLXApVerifyResult(int code, String key3) {
        this.code = code;
        this.key3 = key3;
    }

    public int getCode() {
        return code;
    }

    public String getKey3() {
        return key3;
    }
}
