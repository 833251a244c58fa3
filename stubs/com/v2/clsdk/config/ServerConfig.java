// Stand-in for the vendor SDK's server config under its config-package name: the same values as com.v2.clsdk.server.ServerConfig.
package com.v2.clsdk.config;

public class ServerConfig {
    public static String getRegion() {
        return com.v2.clsdk.server.ServerConfig.getRegion();
    }
}
