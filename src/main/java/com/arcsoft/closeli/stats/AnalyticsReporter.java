/*
 * Static entry point that forwards each analytics event, with its id, string parameters and
 * duration, to EventBusProvider's shared instance unchanged.
 */
package com.arcsoft.closeli.stats;

import android.content.Context;

import com.privarex.event.EventBusProvider;

import java.util.Map;

public class AnalyticsReporter {

	private static Context appContext;
	private static boolean enabled;
	private static boolean debugMode;
	private static boolean initialized;

	public static void report(Context context, String eventId, Map<String, String> map, int duration) {
		EventBusProvider.getInstance().report(context, eventId, map, duration);
	}

}
