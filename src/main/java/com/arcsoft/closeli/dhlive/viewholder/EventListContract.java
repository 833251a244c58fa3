/*
 * Two interfaces join the event list's rows to their presenter. Rows report taps through
 * EventClickListener and read the device, the selected event, the pause state and the SD-card mode
 * through EventStateProvider.
 */
package com.arcsoft.closeli.dhlive.viewholder;

import com.arcsoft.closeli.data.EventItem;
import com.privarex.devicecomponents.Device;

public class EventListContract {
    public interface EventClickListener {
        void onEventClick(EventItem event);

        void onHeadClick();
    }

    public interface EventStateProvider{
        Device getDevice();

        EventItem getSelectedEvent();

        boolean isPlaybackPaused();

        boolean needsSdCardPlayback();
    }
}
