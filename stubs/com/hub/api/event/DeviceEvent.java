// Stand-in for the vendor SDK's device event model.
package com.hub.api.event;

public class DeviceEvent {
    private final String srcId;
    private final String type;

    public DeviceEvent(String srcId, String type) {
        this.srcId = srcId;
        this.type = type;
    }

    public String getSrcId() {
        return srcId;
    }

    public String getType() {
        return type;
    }
}
