// Stand-in for the vendor timeline SDK's request range: the start and end time (ms) of the events asked for.
package com.v2.timeline;

public class TimelineRequest {
    private final long startTime;
    private final long endTime;

    public TimelineRequest(long startTime, long endTime) {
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
