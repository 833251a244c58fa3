package com.arcsoft.closeli.data;

/**
 * A request to keep part of a device's cloud recording as a named clip in the cloud album.
 */
public class ClipRequest {
    private final String deviceId;
    private final long startTime;
    private final long endTime;
    private String name;
    private final String eventId;
    private final String region;

    public ClipRequest(String deviceId, long startTime, long endTime, String name, String eventId, String region) {
        this.deviceId = deviceId;
        this.startTime = startTime;
        this.endTime = endTime;
        this.name = name;
        this.eventId = eventId;
        this.region = region;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEventId() {
        return eventId;
    }

    public String getRegion() {
        return region;
    }

    /** The clip's file name in the cloud album. */
    public String getFilePath() {
        return name + ".mp4";
    }
}
