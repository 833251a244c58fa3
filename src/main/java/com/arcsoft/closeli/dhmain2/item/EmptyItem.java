/*
 * Placeholder row for an empty list: view type and sort order are both 6, its device id is empty,
 * and dragging is never tracked.
 */
package com.arcsoft.closeli.dhmain2.item;

import com.arcsoft.closeli.adapter.ListItem;

public class EmptyItem implements ListItem, CameraListItem {

    @Override
    public int getItemViewType() {
        return 6;
    }

    @Override
    public void setDragging(boolean dragging) {
    }

    @Override
    public int getSortOrder() {
        return 6;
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
