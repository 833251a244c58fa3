// Stand-in for the vendor AP-device SDK under its manager name: the same camera link as ApDeviceClient.
package com.v2.clsdk.apdevice;

import com.v2.clsdk.apdevice.model.CLXApGetDeviceInfoResult;
import com.v2.clsdk.apdevice.model.CLXApVerifyResult;

public class ApDeviceManager {
    private static final ApDeviceManager INSTANCE = new ApDeviceManager();

    public static ApDeviceManager getInstance() {
        return INSTANCE;
    }

    public void getDeviceInfo(final ApResultCallback<CLXApGetDeviceInfoResult> callback) {
        ApDeviceClient.getInstance().getDeviceInfo(callback::onResult);
    }

    public void modifyPassword(String oldPassword, String newPassword, String iv, String key, String ip, int port,
                               final ApResultCallback<CLXApVerifyResult> callback) {
        ApDeviceClient.getInstance().modifyPassword(oldPassword, newPassword, iv, key, callback::onResult);
    }
}
