// Stand-in for the vendor player SDK's stream config.
package com.v2.clsdk.player;

public class StreamConfig {
    public enum PlayType {
        TYPE_NORMAL, TYPE_DOWNLOAD
    }
}
