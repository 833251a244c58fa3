package com.arcsoft.closeli.widget.popup;

/**
 * Told which entry of a DevicePopupWindow the user picked, with its index in the list.
 */
public interface OnDeviceSelectedListener {
    void onSelected(Object device, int index);
}
