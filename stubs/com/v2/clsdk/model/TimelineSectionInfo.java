// Stand-in for the vendor SDK's timeline section: a span of recorded video.
package com.v2.clsdk.model;

public class TimelineSectionInfo {
    private final long startTime;
    private final long endTime;

    public TimelineSectionInfo(long startTime, long endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }
}
