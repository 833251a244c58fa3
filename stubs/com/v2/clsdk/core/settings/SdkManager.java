// Stand-in for the vendor SDK's settings holder: the client id is the session layer's one (com.h.a.b.ClientConfig).
package com.v2.clsdk.core.settings;

import com.arcsoft.closeli.IPCamApplication;
import com.h.a.b.ClientConfig;

public class SdkManager {
    private static volatile SdkSettings settings;

    public static SdkSettings getInstance() {
        if (settings == null) {
            synchronized (SdkManager.class) {
                if (settings == null) {
                    settings = new SdkSettings(ClientConfig.create(IPCamApplication.getAppContext()).getClientId());
                }
            }
        }
        return settings;
    }
}
