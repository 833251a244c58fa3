package com.arcsoft.closeli.h5.cache;

import com.arcsoft.closeli.FileStorage;

import java.io.File;

/**
 * The web page cache kept by {@link WebCache} in the app's web cache folder.
 */
public final class H5CacheManager {

    private H5CacheManager() {
    }

    /** Deletes every cached page and resource. */
    public static void clear() {
        File[] files = new File(FileStorage.getWebCacheFolder()).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile()) {
                file.delete();
            }
        }
    }
}
