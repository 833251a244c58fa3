package com.privarex.common;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Formats dates in the time zone last configured (a device's), by default the phone's.
 */
public class DateFormatUtils {
    private static TimeZone zone = TimeZone.getDefault();

    public static void configure(TimeZone timeZone, String pattern) {
        zone = timeZone != null ? timeZone : TimeZone.getDefault();
    }

    public static String format(Date date, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        format.setTimeZone(zone);
        return format.format(date);
    }
}
