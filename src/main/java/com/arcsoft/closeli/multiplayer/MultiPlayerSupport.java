package com.arcsoft.closeli.multiplayer;

/**
 * Whether this phone can decode several live streams at once for the multi-view page: it needs at
 * least four processor cores and 256 MB of heap for the app.
 */
public class MultiPlayerSupport {
    private static final int MIN_CORES = 4;
    private static final long MIN_HEAP = 256L * 1024 * 1024;

    public static boolean isSupported() {
        Runtime runtime = Runtime.getRuntime();
        return runtime.availableProcessors() >= MIN_CORES && runtime.maxMemory() >= MIN_HEAP;
    }
}
