package com.arcsoft.closeli.aplink.helper;

import android.content.Context;

import com.arcsoft.closeli.restore.ForegroundRestorer;
import com.arcsoft.closeli.utils.PrefsHelper;
import com.v2.clsdk.apdevice.model.CLXApGetDeviceInfoResult;

/**
 * Caches AP device info in the "GeneralInfo" prefs under the ".AP_CACHE" key.
 */
public class ApCache {

    public static void cacheDeviceInfo(Context context, CLXApGetDeviceInfoResult result) {
    }

    /**
     * 清除缓存
     */
    public static void clearApCache(Context context) {
        // Removes only the ".AP_CACHE" key and leaves the other "GeneralInfo" entries in place.
        PrefsHelper.getPrefs(context, "GeneralInfo").remove(".AP_CACHE").commit();
    }

    /**
     * 清除缓存
     */
    public static void clearIfNeeded(Context context) {
        // The cache is kept while a foreground restore is running.
        if (!ForegroundRestorer.isRestoring()) {
            clearApCache(context);
        }
    }

    public static CLXApGetDeviceInfoResult getCachedDeviceInfo(Context context) {
        return null;
    }
}
