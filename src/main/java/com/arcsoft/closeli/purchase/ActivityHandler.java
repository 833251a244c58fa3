/*
 * Declares a hook that handles an activity for a device id, returning a boolean; Listener has no
 * methods.
 */
package com.arcsoft.closeli.purchase;

import android.app.Activity;

public interface ActivityHandler {

    public interface Listener {
    }

    boolean handle(Activity activity, String deviceId, Listener listener);
}
