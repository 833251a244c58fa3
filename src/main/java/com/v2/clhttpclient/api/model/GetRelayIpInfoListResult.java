/*
 * Device-service answer carrying a list of RelayIpInfo entries, each an ip string and int port
 * pair for reaching the device.
 */
package com.v2.clhttpclient.api.model;

import java.util.List;

/**
 * The relays a device can be reached through.
 */
public class GetRelayIpInfoListResult extends EsdRequestResult {
    private List<RelayIpInfo> data;

    public List<RelayIpInfo> getData() { return data; }

    public static class RelayIpInfo {
        private String ip;
        private int port;

        public String getIp() { return ip; }
        public int getPort() { return port; }
    }
}
