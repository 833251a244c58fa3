package com.arcsoft.closeli.event;

import com.arcsoft.closeli.data.EventItem;

import java.util.List;

/**
 * Loads the recent events of a device for the lists of the app.
 */
public class EventLoader {

    public interface Callback {
        /** The events, newest first; msg tells why the list is empty when it failed. */
        void onLoaded(List<EventItem> events, String msg);
    }
}
