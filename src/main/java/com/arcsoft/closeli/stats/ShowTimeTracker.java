/*
 * Measures how long three screens take to show content and reports each duration through
 * AnalyticsReporter with a "result" flag. Each enum constant keeps its own start and end times, so
 * timing is shared app-wide and one measurement per point runs at a time. startTrack stamps the
 * start, then reportShowTime stamps the end and reports. The first-thumbnail point is reported
 * only once per startTrack.
 */
package com.arcsoft.closeli.stats;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ShowTimeTracker {

    public enum ShowTimePoint {
        GetFirstThumbnail("thumbnail_showtime"), RenderLiveStream("livestream_showtime"), RenderTimeline(
                "timeline_showtime");
        private long startTime;
        private long endTime;
        private String eventName;

        private ShowTimePoint(String name) {
            eventName = name;
        }

        public String getEventName() {
            return eventName;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public void setEndTime(long endTime) {
            this.endTime = endTime;
        }

        /**
         * Returns -1 when tracking never started or the end is not after the start; e.g. start
         * 1000 and end 1350 give 350 ms.
         */
        public int getDuration() {
            if (endTime <= startTime || startTime == 0)
                return -1;
            return (int) (endTime - startTime);
        }
    }

    /**
     * Guards GetFirstThumbnail so only its first report after startTrack is sent.
     */
    private static boolean thumbnailReported = false;

    public static final void startTrack(ShowTimePoint point) {
        switch (point) {
            case GetFirstThumbnail:
                // Clearing the flag here lets the next first thumbnail be reported again.
                thumbnailReported = false;
                point.setStartTime(System.currentTimeMillis());
                break;
            default:
                point.setStartTime(System.currentTimeMillis());
                break;
        }

    }

    /**
     * Reports with no extra parameters beyond the "result" flag.
     */
    public static final void trackShowTime(Context context, ShowTimePoint point, boolean result) {
        reportShowTime(context, point, null, result);
    }

    public static final void reportShowTime(final Context context, ShowTimePoint point, Map<String, String> args,
            boolean success) {
        switch (point) {
            case GetFirstThumbnail:
                // Calls after the first report are ignored until startTrack clears the flag again.
                if (!thumbnailReported) {
                    thumbnailReported = true;
                    point.setEndTime(System.currentTimeMillis());
                    AnalyticsReporter.report(context, point.getEventName(), withResult(args, success),
                            point.getDuration());
                }
                break;

            default:
                // Every call reports, and the end time is overwritten each time, measured from the
                // last startTrack.
                point.setEndTime(System.currentTimeMillis());
                AnalyticsReporter.report(context, point.getEventName(), withResult(args, success),
                        point.getDuration());
                break;
        }
    }

    /**
     * A null map is replaced by a new one; a map passed in is changed in place by adding "result"
     * as "true" or "false".
     */
    private static final Map<String, String> withResult(Map<String, String> args, boolean result) {
        if (args == null) {
            args = new HashMap<String, String>();
        }
        if (result)
            args.put("result", "true");
        else
            args.put("result", "false");
        return args;
    }

}
