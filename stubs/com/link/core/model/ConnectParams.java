// Stand-in for the P2P SDK's logon parameters.
package com.link.core.model;

public class ConnectParams {
    public String selfId;
    public String appId;
    public String appKey;
    public String productKey;
    public String account;
    public String password;
    public String unifiedId;
    public String token;
    public ServerInfo serverInfo;
}
