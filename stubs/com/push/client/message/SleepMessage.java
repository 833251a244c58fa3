// Stand-in for the push SDK's sleep message: a doorbell went to sleep.
package com.push.client.message;

public class SleepMessage {
    private final String srcId;

    public SleepMessage(String srcId) {
        this.srcId = srcId;
    }

    public String getSrcId() {
        return srcId;
    }
}
