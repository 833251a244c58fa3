package com.privarex.cljsbridge;

/**
 * Answer channel of one JS message: what is passed here reaches the page's callback for it.
 */
public abstract class BridgeCallback {

    public abstract void onCallBack(String data);

    /** Same as {@link #onCallBack(String)}; the add-device pages use this name. */
    public void respond(String data) {
        onCallBack(data);
    }
}
