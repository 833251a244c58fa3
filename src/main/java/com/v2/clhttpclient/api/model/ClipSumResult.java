package com.v2.clhttpclient.api.model;

/**
 * How many clips the device has in the cloud.
 */
public class ClipSumResult extends CloudRequestResult {
    public Data data;

    public static class Data {
        public int clip_sum;
    }
}
