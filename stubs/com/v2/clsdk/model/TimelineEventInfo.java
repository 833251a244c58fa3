// Stand-in for the vendor SDK's timeline event: one camera event with its time span.
package com.v2.clsdk.model;

public class TimelineEventInfo {
    private final String eventId;
    private final EventInfo.EventType eventType;
    private final long startTime;
    private final long endTime;
    private final String server;

    public TimelineEventInfo(String eventId, EventInfo.EventType eventType, long startTime, long endTime, String server) {
        this.eventId = eventId;
        this.eventType = eventType;
        this.startTime = startTime;
        this.endTime = endTime;
        this.server = server;
    }

    public String getEventId() {
        return eventId;
    }

    public EventInfo.EventType getEventType() {
        return eventType;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getServer() {
        return server;
    }
}
