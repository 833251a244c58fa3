package com.arcsoft.closeli.hybirdbridge.debug;

import com.arcsoft.closeli.Logger;

import clhybridmodule.HybridLogConfig;

/**
 * Log of the JS bridge traffic; written while the hybrid log is switched on
 * ({@link HybridLogConfig#setCLXHybridLog(boolean)}).
 */
public final class BridgeLogger {

    private static final String TAG = "HybridBridge";

    private BridgeLogger() {
    }

    public static void log(String message) {
        if (HybridLogConfig.isCLXHybridLog()) {
            Logger.info(TAG, message);
        }
    }
}
