package com.v2.clhttpclient.api.model;

import java.util.List;

/**
 * The firmware updates offered for the devices asked about (failflag 0 means the list is valid).
 */
public class DeviceUpdateListResult extends EsdRequestResult {
    private List<DeviceUpdateInfo> data;

    public List<DeviceUpdateInfo> getData() { return data; }
}
