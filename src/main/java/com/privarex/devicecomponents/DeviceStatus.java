package com.privarex.devicecomponents;

/**
 * Where a device list handed to DeviceListener.onDeviceListChanged comes from: the in-memory
 * cache, the local database, the cloud server, or (for a single looked-up device) nowhere.
 */
public enum DeviceStatus {
    CACHE,
    DB,
    SERVER,
    NOTEXIST
}
