package com.v2.clhttpclient.api.core;

/**
 * Base URLs of the cloud services. Every host falls back to the default one unless set on its
 * own; with no default (null) the hosts follow ServerConfig's setting.
 */
public class ApiHost {
    private final String defaultHost;
    private String advertHost;
    private String serviceHost;
    private String coreHost;
    private String autoUpdateHost;
    private String smbHost;
    private String lecamHost;
    private String upnsHost;

    public ApiHost(String defaultHost) {
        this.defaultHost = defaultHost;
    }

    /** A host of its own, else the default, else the cloud address set in ServerConfig now. */
    private String pick(String host) {
        if (host != null) {
            return host;
        }
        return defaultHost != null ? defaultHost : com.v2.clsdk.server.ServerConfig.getHost();
    }

    public String getDefaultHost() {
        return pick(null);
    }

    public String getAdvertHost() {
        return pick(advertHost);
    }

    public String getServiceHost() {
        return pick(serviceHost);
    }

    public String getCoreHost() {
        return pick(coreHost);
    }

    public String getAutoUpdateHost() {
        return pick(autoUpdateHost);
    }

    public String getSmbHost() {
        return pick(smbHost);
    }

    public String getLecamHost() {
        return pick(lecamHost);
    }

    public String getUpnsHost() {
        return pick(upnsHost);
    }

    public void setAdvertHost(String host) {
        this.advertHost = host;
    }

    public void setServiceHost(String host) {
        this.serviceHost = host;
    }

    public void setCoreHost(String host) {
        this.coreHost = host;
    }

    public void setAutoUpdateHost(String host) {
        this.autoUpdateHost = host;
    }

    public void setSmbHost(String host) {
        this.smbHost = host;
    }

    public void setLecamHost(String host) {
        this.lecamHost = host;
    }

    public void setUpnsHost(String host) {
        this.upnsHost = host;
    }
}
