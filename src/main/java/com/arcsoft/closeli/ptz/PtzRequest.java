package com.arcsoft.closeli.ptz;

import com.relay.proxy.command.RelayCommand;

/**
 * A PTZ command for a camera (e.g. 153 = panorama, index 1 start / 0 stop, timeout in seconds),
 * sent through the relay as it is.
 */
public class PtzRequest extends RelayCommand {

    public PtzRequest(int command, int index, int timeout) {
        super(command, index, timeout);
    }
}
