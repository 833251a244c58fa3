package com.arcsoft.closeli.adddevice.listener;

/**
 * What the add-device bridge needs from its screen.
 */
public interface AddDeviceListener {

    /** A message for the page. */
    void onMessage(String message);

    /** The Wi-Fi name can only be read with location services on. */
    void onLocationServiceRequired();
}
