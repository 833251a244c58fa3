package com.v2.clhttpclient.api.model;

import java.util.List;

/**
 * The devices of one store (code 0 means the list is valid).
 */
public class SMBGetDeviceListResult extends SMBRequestResult {
    private List<GetDeviceListResult.DeviceInfo> data;

    public List<GetDeviceListResult.DeviceInfo> getData() { return data; }
}
