/*
 * Immutable value holding four stream identifiers, set once in the constructor and read through
 * getters.
 */
package com.h.a.a;

/**
 * Per-call stream identity that overrides the router's shared relay config.
 */
public class StreamParams {
    private final String deviceId;
    private final String streamName;
    private final String channelName;
    private final String shareId;

    /**
     * Values are stored as given without checks, so null or empty ids pass straight through.
     */
    public StreamParams(String deviceId, String streamName, String channelName, String shareId) {
        this.deviceId = deviceId;
        this.streamName = streamName;
        this.channelName = channelName;
        this.shareId = shareId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getStreamName() {
        return streamName;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getShareId() {
        return shareId;
    }
}
