// Stand-in for the vendor SDK's logger used by bridges and requests: the same log as com.v2.clsdk.common.Logger.
package com.v2.clsdk.log;

public class SdkLogger {
    public static void debug(String tag, String msg) {
        com.v2.clsdk.common.Logger.debug(tag, msg);
    }

    public static void logException(String tag, Throwable t, String where) {
        com.v2.clsdk.common.Logger.error(tag, t, where);
    }
}
