// Stand-in for the vendor SDK's build facts: the distribution channel (setting clsdk.channel, default "official").
package com.v2.clsdk.core.settings;

public class SdkUtils {
    public static String getChannel() {
        return System.getProperty("clsdk.channel", "official");
    }
}
