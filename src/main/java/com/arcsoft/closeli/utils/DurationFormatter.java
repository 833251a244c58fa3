/*
 * Turns a count of seconds into "MM:SS" text, with minutes not wrapped at 60. A negative count
 * gives the localized unknown prompt instead. All calls share one static buffer and formatter,
 * clearing the buffer first.
 */
package com.arcsoft.closeli.utils;

import android.content.Context;

import com.pixplus.aws.R;

import java.util.Formatter;
import java.util.Locale;

public class DurationFormatter {
	private static final String logTag = "ac";

	/**
	 * Reused by every call, and emptied at the start of each call.
	 */
	private static StringBuilder timeBuilder = new StringBuilder();
	/**
	 * Writes into timeBuilder using the default locale read when the class loads.
	 */
	private static Formatter timeFormatter = new Formatter(timeBuilder, Locale.getDefault());
	private static final Object[] formatArgs = new Object[5];
	
	
	public static String formatDuration(Context context, long durationInSeconds) {
		if (durationInSeconds < 0) {
			return context.getResources().getString(R.string.common_prompt_unknown);
		}
		// Without this clear, each result would include the text of earlier calls.
		timeBuilder.setLength(0);
		formatArgs[0] = durationInSeconds / 3600; // hours
		formatArgs[1] = durationInSeconds / 60; // minutes
		formatArgs[2] = (durationInSeconds / 60) % 60; // minutes % 60
		formatArgs[3] = durationInSeconds; // seconds
		formatArgs[4] = durationInSeconds % 60;// seconds % 60

		// Uses only argument 2 (total minutes) and argument 5 (seconds within the minute). For
		// example, 3725 becomes 62 and 5, giving "62:05", while 0 gives "00:00".
		return timeFormatter.format("%2$02d:%5$02d", formatArgs).toString();
	}
}
