package com.arcsoft.closeli.adddevice.helper;

import com.arcsoft.closeli.adddevice.state.AddDeviceState;

/**
 * Prepares an add-device run.
 */
public class AddDeviceHelper {

    private static final AddDeviceHelper INSTANCE = new AddDeviceHelper();

    public static AddDeviceHelper getInstance() {
        return INSTANCE;
    }

    /** Clears what a previous run left: its mode and rule. */
    public void init() {
        AddDeviceState.getInstance().reset();
    }
}
