package com.privarex.devicecomponents.upgrade;

/**
 * Firmware update phase of a device, as the player page shows it.
 */
public enum UpdateStatus {
    /** No update offered. */
    None,
    /** An update is offered and not started. */
    HasUpdate,
    /** The update was asked for and the camera has not started it yet (e.g. a sleeping doorbell). */
    WaitingUpdate,
    Downloading,
    Installing,
    Completed,
    Failed
}
