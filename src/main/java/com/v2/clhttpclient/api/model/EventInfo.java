/*
 * Read-only timeline event: id, numeric type, start and end times as longs, and the server string
 * each event carries, listed by GetTimelineDataListResult.
 */
package com.v2.clhttpclient.api.model;

/**
 * One event on a device's cloud timeline.
 */
public class EventInfo {
    private String eventId;
    private int eventType;
    private long startTime;
    private long endTime;
    private String server;

    public String getEventId() { return eventId; }
    public int getEventType() { return eventType; }
    public long getStartTime() { return startTime; }
    public long getEndTime() { return endTime; }
    public String getServer() { return server; }
}
