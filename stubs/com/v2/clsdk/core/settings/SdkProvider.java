// Stand-in for the vendor SDK's client facts under its settings-package name: the same answers as com.v2.clsdk.common.util.SdkProvider.
package com.v2.clsdk.core.settings;

public class SdkProvider {
    public static String getOsFlag(boolean tablet) {
        return com.v2.clsdk.common.util.SdkProvider.getOsFlag(tablet);
    }
}
