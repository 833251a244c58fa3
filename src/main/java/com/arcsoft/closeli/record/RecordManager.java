package com.arcsoft.closeli.record;

import com.arcsoft.closeli.data.VideoRecord;
import com.privarex.devicecomponents.Device;
import com.v2.clsdk.model.TimelineEventInfo;
import com.v2.clsdk.model.TimelineSectionInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The timeline records of the device being played: the recorded sections and the events on them,
 * kept sorted by start time. The live page's data model fills it as timeline pages arrive.
 */
public class RecordManager {
    private static final RecordManager INSTANCE = new RecordManager();

    /** Timeline, notification and device callbacks of the live page. */
    public interface Listener {
        void onTimelineEventsLoaded(List<TimelineEventInfo> data);

        void onSectionLoading(long start, long end);

        void onTimelineSectionsLoaded(List<TimelineSectionInfo> data);

        void onSectionDataCompleted(long start, long end);

        void onCameraNotification(int action, int module, String para);

        void onTcpBufferAudioTalkStatusChanged(String srcId, int status);

        void onTcpBufferMessage(String payload);

        void onDeviceStateChanged(Device device, int state);

        void onTimelineSettingsChanged();

        void onSdCardInserted();

        void onSdCardFormatted();
    }

    private static final Comparator<VideoRecord> BY_START = new Comparator<VideoRecord>() {
        @Override
        public int compare(VideoRecord a, VideoRecord b) {
            return Long.compare(a.getStartTime(), b.getStartTime());
        }
    };

    private final List<VideoRecord> sections = new ArrayList<>();
    private final List<VideoRecord> events = new ArrayList<>();
    private String srcId;

    public static RecordManager getInstance() {
        return INSTANCE;
    }

    /** Starts over for another device; the records of the previous one are dropped. */
    public synchronized void attach(String srcId) {
        if (srcId == null || !srcId.equalsIgnoreCase(this.srcId)) {
            clear();
        }
        this.srcId = srcId;
    }

    public synchronized String getSrcId() {
        return srcId;
    }

    public synchronized void clear() {
        sections.clear();
        events.clear();
    }

    /** Adds sections (records without an event); ones already known by start and id are kept. */
    public synchronized void addSections(List<VideoRecord> list) {
        merge(sections, list);
    }

    /** Adds event records; ones already known by start and id are kept. */
    public synchronized void addEvents(List<VideoRecord> list) {
        merge(events, list);
    }

    private static void merge(List<VideoRecord> target, List<VideoRecord> list) {
        for (VideoRecord record : list) {
            boolean known = false;
            for (VideoRecord old : target) {
                if (old.getStartTime() == record.getStartTime() && old.getId().equalsIgnoreCase(record.getId())) {
                    known = true;
                    break;
                }
            }
            if (!known) {
                target.add(record);
            }
        }
        Collections.sort(target, BY_START);
    }

    /** The recorded section holding the time, or null. */
    public synchronized VideoRecord findSectionAt(long time) {
        for (VideoRecord section : sections) {
            if (section.contains(time)) {
                return section;
            }
        }
        return null;
    }

    /** The event holding the time, else the section holding it, else null. */
    public synchronized VideoRecord findRecordAt(long time) {
        for (VideoRecord event : events) {
            if (event.contains(time)) {
                return event;
            }
        }
        return findSectionAt(time);
    }

    /** The latest record (event or section) that ends at or before the time, or null. */
    public synchronized VideoRecord findPreviousRecord(long time) {
        VideoRecord best = null;
        for (VideoRecord record : all()) {
            if (record.getEndTime() <= time && (best == null || record.getEndTime() > best.getEndTime())) {
                best = record;
            }
        }
        return best;
    }

    /** The records that start at or after the time, in start order. */
    public synchronized List<VideoRecord> getRecordsAfter(long time) {
        List<VideoRecord> result = new ArrayList<>();
        for (VideoRecord record : all()) {
            if (record.getStartTime() >= time) {
                result.add(record);
            }
        }
        return result;
    }

    /** The events that start at or after the time, newest first. */
    public synchronized List<VideoRecord> getEventsAfter(long time) {
        List<VideoRecord> result = new ArrayList<>();
        for (int i = events.size() - 1; i >= 0; i--) {
            if (events.get(i).getStartTime() >= time) {
                result.add(events.get(i));
            }
        }
        return result;
    }

    /** The first event overlapping the range, or null. */
    public synchronized VideoRecord findEventInRange(long start, long end) {
        for (VideoRecord event : events) {
            if (event.getStartTime() < end && event.getEndTime() > start) {
                return event;
            }
        }
        return null;
    }

    public synchronized VideoRecord findEvent(String eventId) {
        for (VideoRecord event : events) {
            if (eventId != null && eventId.equals(event.getEventId())) {
                return event;
            }
        }
        return null;
    }

    /** The sections overlapping the range, cut to it. */
    public synchronized List<long[]> getSectionRanges(long start, long end) {
        List<long[]> result = new ArrayList<>();
        for (VideoRecord section : sections) {
            long s = Math.max(start, section.getStartTime());
            long e = Math.min(end, section.getEndTime());
            if (s < e) {
                result.add(new long[]{s, e});
            }
        }
        return result;
    }

    /** Marks the records overlapping the range as kept in the cloud. */
    public synchronized void markSaved(long start, long end) {
        for (VideoRecord record : all()) {
            if (record.getStartTime() < end && record.getEndTime() > start) {
                record.setSaved(true);
            }
        }
    }

    private List<VideoRecord> all() {
        List<VideoRecord> list = new ArrayList<>(sections);
        list.addAll(events);
        Collections.sort(list, BY_START);
        return list;
    }
}
