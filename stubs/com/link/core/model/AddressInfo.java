// Stand-in for the P2P SDK's server address (host and port).
package com.link.core.model;

public class AddressInfo {
    public String host;
    public int port;

    public AddressInfo(String host, int port) {
        this.host = host;
        this.port = port;
    }
}
