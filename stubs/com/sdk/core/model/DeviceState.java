// Stand-in for the vendor SDK's device state model.
package com.sdk.core.model;

public class DeviceState {
    private final String srcId;
    private final int state;

    public DeviceState(String srcId, int state) {
        this.srcId = srcId;
        this.state = state;
    }

    public String getSrcId() {
        return srcId;
    }

    public int getState() {
        return state;
    }
}
