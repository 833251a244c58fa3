package com.h.a.c;

/**
 * A peer on the device network, named by its full id. The last 18 characters of a full id are
 * the device (or client) id.
 */
public class PeerId {
    private final String fullId;
    private int channel;

    public PeerId(String fullId) {
        this.fullId = fullId;
    }

    public String getFullId() {
        return fullId;
    }

    public String getSrcId() {
        if (fullId == null) {
            return null;
        }
        return fullId.length() > 18 ? fullId.substring(fullId.length() - 18) : fullId;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    @Override
    public String toString() {
        return fullId;
    }
}
