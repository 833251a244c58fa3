// Stand-in for the vendor player SDK's view callback: what the host tells the player view.
package com.v2.clsdk.player;

public interface PlayerViewCallback {
    boolean isEnabled();

    long getRecordHandle();

    long[] getTimestamps();

    boolean isLocalPlayback();
}
