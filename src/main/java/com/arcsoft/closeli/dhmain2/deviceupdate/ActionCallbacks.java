/*
 * Declares callback types: an item-action handler that reports whether it handled the action, and
 * a name predicate.
 */
package com.arcsoft.closeli.dhmain2.deviceupdate;

import android.view.View;

import com.arcsoft.closeli.dhmain2.item.CameraListItem;

public interface ActionCallbacks {
    public interface ActionHandler<E extends Enum, T extends CameraListItem> {
        boolean onItemAction(View view, T data, E action);
    }

    public interface NameFilter {
        boolean matches(String name);
    }
}
