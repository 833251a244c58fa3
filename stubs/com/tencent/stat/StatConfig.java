// Stand-in for Tencent MTA's StatConfig: holds the debug switch.
package com.tencent.stat;

public class StatConfig {
    private static volatile boolean debugEnable;

    public static void setDebugEnable(boolean enable) {
        debugEnable = enable;
    }

    public static boolean isDebugEnable() {
        return debugEnable;
    }
}
