/*
 * Read-only camera event record: id, numeric type, and start and end times as longs, with getters
 * and no setters.
 */
package com.v2.clhttpclient.api.model;

/**
 * One recent event of a camera.
 */
public class CameraEventInfo {
    private String eventId;
    private int eventType;
    private long startTime;
    private long endTime;

    public String getEventId() { return eventId; }
    public int getEventType() { return eventType; }
    public long getStartTime() { return startTime; }
    public long getEndTime() { return endTime; }
}
