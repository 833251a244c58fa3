// Stand-in for the vendor SDK's logger under its short name: the same log as com.v2.clsdk.common.Logger.
package com.v2.clsdk.a;

public class Logger {
    public static void info(String tag, String msg) {
        com.v2.clsdk.common.Logger.info(tag, msg);
    }

    public static void debug(String tag, String msg) {
        com.v2.clsdk.common.Logger.debug(tag, msg);
    }
}
