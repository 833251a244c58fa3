// Stand-in for the vendor SDK's client identity under its helper name: the same facts as com.sdk.core.device.ClientConfig.
package com.helper.device.info;

import android.content.Context;

public class ClientConfig {
    public static String getDeviceId(Context context) {
        return com.sdk.core.device.ClientConfig.getDeviceId(context);
    }
}
