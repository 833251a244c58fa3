package com.arcsoft.closeli.dhlive;

/**
 * How many clients watch a camera live, as the camera reports it in JSON (field names as sent).
 */
public class LiveCountModel {
    public int P2P_live_count;
    public int Relay_live_count;
    public int Max_count;

    public interface Callback {
        void onCount(boolean isOverLimit, int currentCount);
    }
}
