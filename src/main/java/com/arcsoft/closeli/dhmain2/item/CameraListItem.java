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
}
