package com.arcsoft.closeli.utils;

import android.content.Context;

import java.io.File;

/**
 * Clears what the app cached on the phone for the previous account (cache folder and the camera
 * thumbnails).
 */
public class CacheManager {

    public static void clearCache(Context context) {
        if (context == null) {
            return;
        }
        deleteContents(context.getCacheDir());
        String thumbnail = TimeUtils.getThumbnailPath("x");
        if (thumbnail != null) {
            deleteContents(new File(thumbnail).getParentFile());
        }
    }

    private static void deleteContents(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                deleteContents(f);
            }
            f.delete();
        }
    }
}
