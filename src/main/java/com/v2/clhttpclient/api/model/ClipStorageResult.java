package com.v2.clhttpclient.api.model;

/**
 * How much clip time the device's cloud plan holds and how much is used, in seconds.
 */
public class ClipStorageResult extends CloudRequestResult {
    private long maxStorageTime;
    private long usedStorageTime;

    public long getMaxStorageTime() { return maxStorageTime; }
    public long getUsedStorageTime() { return usedStorageTime; }
}
