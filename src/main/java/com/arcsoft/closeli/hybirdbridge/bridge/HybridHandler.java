package com.arcsoft.closeli.hybirdbridge.bridge;

/**
 * The full set of keys the proxy exposes. Handlers are registered as plain objects, so each one
 * needs only the methods it serves.
 */
public interface HybridHandler
        extends
        HybridCallbacks.CombinedHandler,
        HybridCallbacks.DeviceActionHandler,
        HybridCallbacks.PageLifecycleListener,
        HybridCallbacks.PageActionHandler {
    // no additional methods, just flattening previous interfaces
}
