// Stand-in for the vendor SDK's client facts: language, locale and OS flag of this phone.
package com.v2.clsdk.common.util;

import java.util.Locale;

public class SdkProvider {
    /** e.g. "en" */
    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /** e.g. "en_US" */
    public static String getLocale() {
        return Locale.getDefault().toString();
    }

    /** "android", or "android_pad" for a tablet. */
    public static String getOsFlag(boolean tablet) {
        return tablet ? "android_pad" : "android";
    }
}
