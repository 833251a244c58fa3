package com.arcsoft.closeli.storage;

import com.arcsoft.closeli.data.EventItem;
import com.arcsoft.closeli.data.VideoRecord;
import com.arcsoft.closeli.record.RecordManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The loaded timeline events of the device being played, as list rows.
 */
public class TimelineStore {
    private static final TimelineStore INSTANCE = new TimelineStore();

    public static TimelineStore getInstance() {
        return INSTANCE;
    }

    /** The events that start at or after the time, newest first. */
    public List<EventItem> getEventsAfter(long time) {
        List<EventItem> items = new ArrayList<>();
        List<VideoRecord> events = RecordManager.getInstance().getEventsAfter(time);
        for (int i = 0; i < events.size(); i++) {
            items.add(new EventItem(EventItem.TYPE_EVENT, i, events.get(i).getEvent()));
        }
        return items;
    }
}
