package com.arcsoft.closeli.utils;

import java.util.Locale;
import java.util.TimeZone;

/**
 * Sets the time zone and clock format in which the app shows times (TimeUtils), for example after
 * a device's time zone was changed on its settings page.
 */
public class ClockSettings {

    /** timeFormat is TimeUtils.getTimeFormat: "24" or "12". */
    public static void setTimeZone(TimeZone zone, String name, String timeFormat) {
        TimeUtils.init(zone, name, !"12".equals(timeFormat));
    }

    public static void setTimeZone(TimeZone zone, String timeFormat) {
        String name = zone == null ? null : zone.getDisplayName(false, TimeZone.LONG, Locale.getDefault());
        setTimeZone(zone, name, timeFormat);
    }
}
