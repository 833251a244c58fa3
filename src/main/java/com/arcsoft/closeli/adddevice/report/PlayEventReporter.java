/*
 * Each report builds a new Properties map of string values and passes it to StatUtils under an
 * event name suffixed with the source number. The device can be swapped between reports; release
 * stops reporting for good.
 */
package com.arcsoft.closeli.adddevice.report;

import com.arcsoft.closeli.stats.StatUtils;
import com.privarex.devicecomponents.Device;

import java.util.Properties;

/**
 * Reports the steps of playing a device's video (state, code, live or not, player facts) as
 * statistics events "play_event_&lt;source&gt;". Nothing is reported after {@link #release()}.
 */
public class PlayEventReporter {

    private final int source;
    private Device device;
    /**
     * Set only by release and never cleared, so a released reporter stays silent.
     */
    private boolean released;

    public PlayEventReporter(int source, Device device) {
        this.source = source;
        this.device = device;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    public void report(int state, int code, String playId, boolean live, String playerInfo) {
        if (released) {
            return;
        }
        Properties values = new Properties();
        values.put("state", String.valueOf(state));
        values.put("code", String.valueOf(code));
        values.put("playId", String.valueOf(playId));
        values.put("live", live ? "1" : "0");
        // An empty string when there is no device or it has no source id.
        values.put("device", device == null || device.getSrcId() == null ? "" : device.getSrcId());
        values.put("player", playerInfo == null ? "" : playerInfo);
        StatUtils.onEventWithProperties("play_event_" + source, values);
    }

    public void release() {
        released = true;
        // Also drops the device reference, which the released flag keeps report from reading.
        device = null;
    }
}
