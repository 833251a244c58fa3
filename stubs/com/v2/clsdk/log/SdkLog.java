// Stand-in for the vendor SDK's short log helper: the same log as com.v2.clsdk.common.Logger.
package com.v2.clsdk.log;

public class SdkLog {
    public static void d(String tag, String msg) {
        com.v2.clsdk.common.Logger.debug(tag, msg);
    }
}
