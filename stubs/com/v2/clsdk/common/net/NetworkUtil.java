// Stand-in for the vendor SDK's network type helper under its net-package name: the same answer as com.v2.clsdk.common.util.NetworkUtil.
package com.v2.clsdk.common.net;

import android.content.Context;

public class NetworkUtil {
    public static String getNetworkType(Context context) {
        return com.v2.clsdk.common.util.NetworkUtil.getNetworkType(context);
    }
}
