/*
 * Keeps one device-info result as JSON under the key ".AP_CACHE" in the "GeneralInfo" preferences.
 * cacheDeviceInfo writes it, getCachedDeviceInfo reads it back and clearApCache removes it.
 * clearIfNeeded skips the removal while ForegroundRestorer reports a restore in progress, so a
 * restore keeps the cached entry.
 */
package com.arcsoft.closeli.aplink.helper;

import android.content.Context;

import com.arcsoft.closeli.network.ForegroundRestorer;
import com.arcsoft.closeli.utils.PrefsHelper;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.v2.clsdk.apdevice.model.CLXApGetDeviceInfoResult;

public class ApCache {

    public static void cacheDeviceInfo(Context context, CLXApGetDeviceInfoResult result) {
        // A null result leaves any entry cached earlier in place.
        if (result == null) {
            return;
        }
        PrefsHelper.getPrefs(context, "GeneralInfo").putString(".AP_CACHE", new Gson().toJson(result)).commit();
    }

    /**
     * 清除缓存
     */
    public static void clearApCache(Context context) {
        PrefsHelper.getPrefs(context, "GeneralInfo").remove(".AP_CACHE").commit();
    }

    /**
     * 清除缓存
     */
    public static void clearIfNeeded(Context context) {
        if (!ForegroundRestorer.isRestoring()) {
            clearApCache(context);
        }
    }

    /**
     * The last cached device info, or null when none is cached or it cannot be read.
     */
    public static CLXApGetDeviceInfoResult getCachedDeviceInfo(Context context) {
        String json = PrefsHelper.getPrefs(context, "GeneralInfo").getString(".AP_CACHE", null);
        if (json == null) {
            return null;
        }
        try {
            return new Gson().fromJson(json, CLXApGetDeviceInfoResult.class);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }
}
