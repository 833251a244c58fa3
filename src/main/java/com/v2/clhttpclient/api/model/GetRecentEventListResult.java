/*
 * Cloud answer listing devices, each a RecentDeviceList with its events.
 */
package com.v2.clhttpclient.api.model;

import java.util.List;

public class GetRecentEventListResult extends CloudRequestResult {
    private List<RecentDeviceList> devices;

    public List<RecentDeviceList> getDevices() { return devices; }
}
