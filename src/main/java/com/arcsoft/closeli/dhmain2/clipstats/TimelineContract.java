/*
 * Contracts for the AI tab's statistics: AiTabFragment implements TimelineViewActions to show
 * results, and TimelineModel hands its own results to a TimelineDataListener.
 */
package com.arcsoft.closeli.dhmain2.clipstats;

import com.arcsoft.closeli.CompletionCallback;
import com.v2.clhttpclient.api.model.ClipStorageResult;
import com.v2.clhttpclient.api.model.ClipSumResult;
import com.v2.clhttpclient.api.model.EventInfo;

import java.util.List;

public interface TimelineContract {

    interface TimelineViewActions {

        void showEventChart(int eventSum, int[] eventScore);

        void showCloudVideoCount(int videoCount);

        void showCloudProgress(String time, float size);

        void showRefreshing();

        void hideRefreshing();
    }

    interface TimelineView extends CompletionCallback {
    }

    /**
     * TimelineModel calls these from its handler callback, and the result arguments can be null.
     */
    interface TimelineDataListener {

        void onEventsLoaded(List<EventInfo> events);

        void onEventsAppended(List<EventInfo> events);

        void onLoadStart();

        void onLoadEnd();

        void onStorageResult(ClipStorageResult result);

        void onSumResult(ClipSumResult result);
    }
}
