package com.arcsoft.closeli;

/**
 * A unit of thumbnail work for one device, run by the thumbnail loader: preRun on the caller's
 * thread, run on a worker thread, cancel from anywhere.
 */
public interface ThumbnailTask {
    void cancel();

    void preRun();

    void run();

    String getDeviceId();

    String getSrcId();
}
