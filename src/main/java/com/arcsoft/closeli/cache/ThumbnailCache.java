package com.arcsoft.closeli.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * The latest thumbnail of each camera, by srcId, kept in memory (a quarter of a 32 MB budget,
 * counted in bytes) for the list rows and the player's first frame.
 */
public class ThumbnailCache {
    private static final int MAX_BYTES = 8 * 1024 * 1024;
    private static ThumbnailCache instance;

    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(MAX_BYTES) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    public static synchronized ThumbnailCache getInstance() {
        if (instance == null) {
            instance = new ThumbnailCache();
        }
        return instance;
    }

    public Bitmap get(String srcId) {
        return srcId == null ? null : cache.get(srcId);
    }

    /** Stores the bitmap; a null bitmap forgets the camera's thumbnail. */
    public void put(String srcId, Bitmap bitmap) {
        if (srcId == null) {
            return;
        }
        if (bitmap == null) {
            cache.remove(srcId);
        } else {
            cache.put(srcId, bitmap);
        }
    }

    public void remove(String srcId) {
        if (srcId != null) {
            cache.remove(srcId);
        }
    }

    public void clear() {
        cache.evictAll();
    }
}
