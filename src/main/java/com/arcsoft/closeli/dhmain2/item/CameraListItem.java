package com.arcsoft.closeli.dhmain2.item;

import com.arcsoft.closeli.adapter.ListItem;

/**
 * Row of the camera list. Each kind reports its own sort order and device id.
 */
public interface CameraListItem extends ListItem {
    int getSortOrder();

    String getDeviceId();

    void setDragging(boolean dragging);

    boolean isDragging();

    /**
     * The row's srcId for lookups; never null, placeholders give "".
     */
    default String getSrcId() {
        String id = getDeviceId();
        return id == null ? "" : id;
    }

    /**
     * Whether the cloud allows a free trial for the row's device. Only device rows keep the flag.
     */
    default boolean isTrialAllowed() {
        return false;
    }

    default void setTrialAllowed(boolean trialAllowed) {
    }
}
