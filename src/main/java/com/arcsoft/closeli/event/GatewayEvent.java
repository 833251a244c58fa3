package com.arcsoft.closeli.event;

/**
 * A gateway change posted on the EventBus: type 12 with the gateway's MAC (armed state changed),
 * or type 2 with the number of rows of the device list. Subscribers of AppEvent receive it too.
 */
public class GatewayEvent extends AppEvent {
    private final String gwMac;
    private final int count;

    public GatewayEvent(int type, String gwMac) {
        super(type, gwMac);
        this.gwMac = gwMac;
        this.count = 0;
    }

    public GatewayEvent(int type, int count) {
        super(type, count);
        this.gwMac = null;
        this.count = count;
    }

    public String getGwMac() {
        return gwMac;
    }

    public int getCount() {
        return count;
    }
}
