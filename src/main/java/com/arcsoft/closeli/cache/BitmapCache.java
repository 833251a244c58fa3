package com.arcsoft.closeli.cache;

import android.graphics.Bitmap;

/**
 * Camera pictures by device id. AP-mode cameras are known by their MAC, which is also their srcId,
 * so this reads and writes the same store as ThumbnailCache.
 */
public class BitmapCache {
    private static final BitmapCache INSTANCE = new BitmapCache();

    public static BitmapCache getInstance() {
        return INSTANCE;
    }

    public Bitmap getBitmap(String deviceId) {
        return ThumbnailCache.getInstance().get(deviceId);
    }

    public void putBitmap(String deviceId, Bitmap bitmap) {
        ThumbnailCache.getInstance().put(deviceId, bitmap);
    }
}
