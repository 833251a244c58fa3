/*
 * Cloud answer listing EventInfo entries; hasMore signals further events beyond this list.
 */
package com.v2.clhttpclient.api.model;

import java.util.List;

public class GetTimelineDataListResult extends CloudRequestResult {
    private List<EventInfo> events;
    private boolean hasMore;

    public List<EventInfo> getEvents() { return events; }
    public boolean isHasMore() { return hasMore; }
}
