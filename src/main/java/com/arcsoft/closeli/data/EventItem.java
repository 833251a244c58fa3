package com.arcsoft.closeli.data;

import com.arcsoft.closeli.adapter.ListItem;
import com.v2.clsdk.model.TimelineEventInfo;

/**
 * A row of the recent-events list under the player: one event, or an empty placeholder row.
 */
public class EventItem implements ListItem {
    /** View type of the rows that hold an event. */
    public static final int TYPE_EVENT = 0;
    /** View type of the placeholder row shown when there is no event. */
    public static final int TYPE_EMPTY = 1;

    private final int type;
    private final int position;
    private final TimelineEventInfo eventInfo;
    private boolean empty;

    public EventItem(int type, int position, TimelineEventInfo eventInfo) {
        this.type = type;
        this.position = position;
        this.eventInfo = eventInfo;
    }

    public TimelineEventInfo getEventInfo() {
        return eventInfo;
    }

    public int getPosition() {
        return position;
    }

    public boolean isEmpty() {
        return empty;
    }

    public void setEmpty(boolean empty) {
        this.empty = empty;
    }

    /** The adapter's view type of this row. */
    @Override
    public int getItemViewType() {
        return empty ? TYPE_EMPTY : type;
    }
}
