package com.arcsoft.closeli.adddevice;

import com.arcsoft.closeli.adddevice.listener.AddDeviceListener;
import com.privarex.cljsbridge.BridgeCallback;

import org.json.JSONObject;

/**
 * Native side of the add-device web pages: phone Wi-Fi facts and settings screens.
 */
public interface AddDeviceBridge {

    void setListener(AddDeviceListener listener);

    /** True when the page message {activity: ...} was taken; the answer goes to the callback, or to the listener when there is none. */
    boolean handleMessage(BridgeCallback callback, JSONObject message);
}
