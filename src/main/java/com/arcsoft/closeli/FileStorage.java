package com.arcsoft.closeli;

import android.content.Context;

import java.io.File;

/**
 * The app's storage folders, under the app's files directory: image cache, thumbnails, PTZ
 * images and the web page cache.
 */
public class FileStorage {
    private static File root;

    public static void init(Context context) {
        File external = context.getExternalFilesDir(null);
        root = external != null ? external : context.getFilesDir();
    }

    private static String folder(String name) {
        File dir = new File(root, name);
        dir.mkdirs();
        return dir.getPath();
    }

    public static String getImageCachePath() {
        return folder("ImageCache");
    }

    public static String getThumbnailPath() {
        return folder("Thumbnail");
    }

    /** Ends with a separator: callers append the file name. */
    public static String getImageDir() {
        return folder("Image") + File.separator;
    }

    public static String getWebCacheFolder() {
        return folder("WebCache");
    }
}
