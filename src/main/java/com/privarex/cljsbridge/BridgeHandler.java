package com.privarex.cljsbridge;

/**
 * Receives the messages a page sends through {@link BridgeWebView}; runs on the UI thread.
 */
public abstract class BridgeHandler {

    public abstract void handle(String message, BridgeCallback callback);
}
