// Stand-in for the vendor SDK's server configuration: the environment in use and the cloud base URL, taken from a setting (never a fixed address).
package com.v2.clsdk.server;

/**
 * The cloud base URL comes from, in order: setHost(...), the system property
 * "clsdk.server.host.<Env>", the system property "clsdk.server.host". With none set there is no
 * cloud and every request answers null.
 */
public class ServerConfig {
    public enum ServerEnv {
        ProInt, StgInt, Pro, Stg
    }

    private static volatile ServerEnv serverEnv = ServerEnv.ProInt;
    private static volatile String host;
    private static volatile String region = "";

    public static void init(ServerEnv env) {
        if (env != null) {
            serverEnv = env;
        }
    }

    public static ServerEnv getServerEnv() {
        return serverEnv;
    }

    public static void setHost(String baseUrl) {
        host = baseUrl;
    }

    public static String getHost() {
        if (host != null && !host.isEmpty()) {
            return host;
        }
        String perEnv = System.getProperty("clsdk.server.host." + serverEnv.name());
        if (perEnv != null && !perEnv.isEmpty()) {
            return perEnv;
        }
        return System.getProperty("clsdk.server.host", "");
    }

    public static String getRegion() {
        return region;
    }

    public static void setRegion(String value) {
        region = value == null ? "" : value;
    }
}
