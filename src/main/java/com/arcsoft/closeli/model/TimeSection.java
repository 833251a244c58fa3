package com.arcsoft.closeli.model;

/** A recorded span of a device's timeline (ms) and the cloud region it is stored in. */
public class TimeSection {
    public long start;
    public long end;
    public String region;

    public TimeSection(long start, long end, String region) {
        this.start = start;
        this.end = end;
        this.region = region;
    }
}
