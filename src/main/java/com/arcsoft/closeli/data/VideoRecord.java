package com.arcsoft.closeli.data;

import com.v2.clsdk.model.TimelineEventInfo;

/**
 * One stretch of recorded video on a device's timeline: an event, or a part of a continuous
 * section (event null). Records with the same id belong to one recording.
 */
public class VideoRecord {
    /** Why a section holds no playable video; STATUS_OK when it does. */
    public static final int STATUS_OK = 0;
    public static final int STATUS_UPDATING = 1;
    public static final int STATUS_PERSON_FILTERED = 2;
    public static final int STATUS_SCHEDULE_OFF = 3;
    public static final int STATUS_CAMERA_OFF = 4;

    private final long startTime;
    private final long duration;
    private final TimelineEventInfo event;
    private final String id;
    private int status = STATUS_OK;
    private boolean saved;

    public VideoRecord(long startTime, long duration, TimelineEventInfo event, String id) {
        this.startTime = startTime;
        this.duration = duration;
        this.event = event;
        this.id = id;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getDuration() {
        return duration;
    }

    public long getEndTime() {
        return startTime + duration;
    }

    public boolean isEvent() {
        return event != null;
    }

    public TimelineEventInfo getEvent() {
        return event;
    }

    /** The event this record shows, null for a plain section. */
    public TimelineEventInfo getEventInfo() {
        return event;
    }

    public String getId() {
        return id;
    }

    /** The event's id, or the record id for a plain section. */
    public String getEventId() {
        return event != null ? event.getEventId() : id;
    }

    public boolean contains(long time) {
        return time >= startTime && time < startTime + duration;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public boolean isUpdating() {
        return status == STATUS_UPDATING;
    }

    public boolean isPersonFiltered() {
        return status == STATUS_PERSON_FILTERED;
    }

    public boolean isScheduleOff() {
        return status == STATUS_SCHEDULE_OFF;
    }

    public boolean isCameraOff() {
        return status == STATUS_CAMERA_OFF;
    }

    public boolean isSaved() {
        return saved;
    }

    public void setSaved(boolean saved) {
        this.saved = saved;
    }
}
