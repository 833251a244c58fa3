package com.ads.sdk.tt.support.manager;

import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;

/** Holder of the TT (Pangle) ad manager. */
public class ToastUtil {
    public static TTAdManager getAdManager() {
        return TTAdSdk.getAdManager();
    }
}
