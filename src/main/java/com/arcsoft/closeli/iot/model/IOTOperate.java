package com.arcsoft.closeli.iot.model;

/**
 * Operations an IoT push (EventType.IotDeviceOperation) reports, by their "ops" text.
 */
public enum IOTOperate {
    ADDDEVICE("addDevice"),
    ONLINE("online"),
    ADDDOORLACTH("addDoorLacth"),
    DELDOORLACTH("delDoorLacth"),
    DEFENCE("defence"),
    UNDEFENCE("undefence"),
    UNKNOWN("");

    private final String ops;

    IOTOperate(String ops) {
        this.ops = ops;
    }

    public String getOps() {
        return ops;
    }

    /** The operation of an "ops" text, ignoring case; UNKNOWN for anything else. */
    public static IOTOperate getEnum(String ops) {
        if (ops != null) {
            for (IOTOperate op : values()) {
                if (op != UNKNOWN && op.ops.equalsIgnoreCase(ops)) {
                    return op;
                }
            }
        }
        return UNKNOWN;
    }
}
