/*
 * Placeholder row for adding a camera: view type and sort order are both 7, its device id is
 * empty, and dragging is never tracked.
 */
package com.arcsoft.closeli.dhmain2.item;

import com.arcsoft.closeli.adapter.ListItem;

public class AddItem implements ListItem, CameraListItem {

    @Override
    public int getItemViewType() {
        return 7;
    }

    @Override
    public void setDragging(boolean dragging) {
    }

    @Override
    public int getSortOrder() {
        return 7;
    }

    @Override
    public String getDeviceId() {
        return "";
    }

    @Override
    public boolean isDragging() {
        return false;
    }

}
