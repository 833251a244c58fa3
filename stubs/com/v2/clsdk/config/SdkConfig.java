// Stand-in for the vendor SDK's run-time switches.
package com.v2.clsdk.config;

public class SdkConfig {
    /** True when the SDK must not reach devices through the network (no punching, no relay). */
    public static volatile boolean offlineMode = false;
}
