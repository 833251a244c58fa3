package com.arcsoft.closeli.utils;

import android.content.Context;
import android.text.TextUtils;

import java.util.Locale;
import java.util.TimeZone;

/**
 * Time zone ids and names as the device settings carry them ("Asia/Shanghai", "GMT+08:00", or
 * "Asia/Shanghai GMT+08:00 offset 28800").
 */
public class TimeZoneUtils {

    /** The zone id the value starts with; the phone's zone id when there is none. */
    public static String getTimeZoneId(String value) {
        if (TextUtils.isEmpty(value)) {
            return TimeZone.getDefault().getID();
        }
        String id = value.trim().split("\\s+")[0];
        if (id.startsWith("UTC")) {
            id = "GMT" + id.substring(3);
        }
        return id;
    }

    public static String getTimeZoneName(Context context, String id) {
        return TimeZone.getTimeZone(getTimeZoneId(id)).getDisplayName(false, TimeZone.LONG, Locale.getDefault());
    }

    /** The phone's current time zone. */
    public static TimeZone getTimeZone(Context context) {
        return TimeZone.getDefault();
    }

    /** The zone's present offset as "GMT+08:00". */
    public static String format(TimeZone zone) {
        int offsetMinutes = zone.getOffset(System.currentTimeMillis()) / 60000;
        char sign = offsetMinutes < 0 ? '-' : '+';
        offsetMinutes = Math.abs(offsetMinutes);
        return String.format(Locale.US, "GMT%c%02d:%02d", sign, offsetMinutes / 60, offsetMinutes % 60);
    }
}
