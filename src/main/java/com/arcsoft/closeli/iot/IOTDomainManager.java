package com.arcsoft.closeli.iot;

import com.v2.clsdk.server.ServerConfig;

/**
 * Web pages of the IoT service, on the cloud host.
 */
public class IOTDomainManager {
    public static final String PATH_DOOR_BELL_SETTING = "/iot/h5/doorbell/setting";

    /** The doorbell settings page (posted with the device's parameters); read once the host is set. */
    public static final String URL_DOOR_BELL_SETTING = ServerConfig.getHost() + PATH_DOOR_BELL_SETTING;
}
