package com.arcsoft.closeli.adddevice.state;

/**
 * How the current add-device run adds its device: the add mode, the check rule and whether the
 * run waits for the cloud to list the device.
 */
public class AddDeviceState {

    private static final AddDeviceState INSTANCE = new AddDeviceState();

    private int addMode = -1;
    private int rule = -1;
    private boolean waitForDevice;

    public static AddDeviceState getInstance() {
        return INSTANCE;
    }

    public synchronized void update(int addMode, int rule, boolean waitForDevice) {
        this.addMode = addMode;
        this.rule = rule;
        this.waitForDevice = waitForDevice;
    }

    /** Back to "no run". */
    public synchronized void reset() {
        update(-1, -1, false);
    }
}
