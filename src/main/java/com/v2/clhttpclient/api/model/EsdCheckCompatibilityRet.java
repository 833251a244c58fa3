package com.v2.clhttpclient.api.model;

/**
 * Answer of the app update check: failflag 0, then the newest version, where to get it and how
 * strongly it is pushed (updatetype 0 none, 1 optional, 2 forced).
 */
public class EsdCheckCompatibilityRet extends EsdRequestResult {
    private String url;
    private String version;
    private int updatetype;
    private int urltype;
    private String checksum;
    private String clientDesc;

    public String getUrl() { return url; }
    public String getVersion() { return version; }
    public int getUpdatetype() { return updatetype; }
    public int getUrltype() { return urltype; }
    public String getChecksum() { return checksum; }
    public String getClientDesc() { return clientDesc; }
}
