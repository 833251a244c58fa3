// Stand-in for the peer SDK's stream lookup result: relay host, port and the device's address list.
package com.peer.sdk.model;

import org.json.JSONArray;

public class StreamInfo {
    private final String host;
    private final int port;
    private final JSONArray ipList;

    public StreamInfo(String host, int port, JSONArray ipList) {
        this.host = host;
        this.port = port;
        this.ipList = ipList;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public JSONArray getIpList() {
        return ipList;
    }

    @Override
    public String toString() {
        return "StreamInfo{host=" + host + ", port=" + port + ", ipList=" + ipList + "}";
    }
}
