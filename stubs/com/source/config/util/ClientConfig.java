// Stand-in for the vendor SDK's client identity under its source name: the same facts as com.sdk.core.device.ClientConfig.
package com.source.config.util;

import android.content.Context;

public class ClientConfig {
    public static String getResourceId(Context context) {
        return com.sdk.core.device.ClientConfig.getResourceId(context);
    }
}
