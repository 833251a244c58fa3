package com.arcsoft.closeli.event;

/**
 * An app-wide EventBus event: a type (7 SD card formatted, 8 wake the doorbell, 10 stop the player,
 * 11 close the player page, 12 gateway changed, 13 cloud service changed) and optional data.
 */
public class AppEvent {
    private final int type;
    private final Object data;

    public AppEvent(int type) {
        this(type, null);
    }

    public AppEvent(int type, Object data) {
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public Object getData() {
        return data;
    }
}
