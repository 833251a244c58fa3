// Stand-in for the vendor player SDK's constants.
package com.v2.clsdk.player;

public class PlayerConstants {
    public enum StreamType {
        TYPE_NORMAL, TYPE_QVGA
    }
}
