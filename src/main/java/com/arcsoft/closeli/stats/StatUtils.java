/*
 * Thin wrappers that log each call under the "MTAStatisticUtils" tag and pass it to Tencent
 * StatService custom key-value events with the application context. onEventStart and onEventEnd
 * bracket a timed event by the same id. onEventFrom wraps its source string into Properties and
 * goes through onEventWithProperties.
 */
package com.arcsoft.closeli.stats;

import com.arcsoft.closeli.IPCamApplication;
import com.arcsoft.closeli.Logger;
import com.tencent.stat.StatService;

import java.util.Properties;

public class StatUtils {

    public static void onEvent(String id) {
        Logger.info("MTAStatisticUtils", String.format("onEvent=[%s]", id));
        StatService.trackCustomKVEvent(IPCamApplication.getAppContext(), id, null);
    }

    public static void onEventStart(String id) {
        Logger.info("MTAStatisticUtils", String.format("onEventStart=[%s]", id));
        StatService.trackCustomBeginKVEvent(IPCamApplication.getAppContext(), id, null);
    }

    public static void onEventEnd(String id) {
        Logger.info("MTAStatisticUtils", String.format("onEventEnd=[%s]", id));
        StatService.trackCustomEndKVEvent(IPCamApplication.getAppContext(), id, null);
    }

    public static void onEventFrom(String id, String from) {
        Logger.info("MTAStatisticUtils", String.format("onEventFrom=[%s], from=[%s]", id, from));
        Properties values = new Properties();
        // Properties is a Hashtable, so a null from throws NullPointerException here.
        values.put("from", from);
        StatUtils.onEventWithProperties(id, values);
    }

    public static void onEventWithProperties(String id, Properties values) {
        // The log shows only the "from" property, printing "null" when the Properties object or
        // that key is absent.
        Logger.info("MTAStatisticUtils", String.format("onEvent=[%s] value=[%s]", id, values == null ? "null" : values.getProperty("from", "null")));
        StatService.trackCustomKVEvent(IPCamApplication.getAppContext(), id, values);
    }
}
