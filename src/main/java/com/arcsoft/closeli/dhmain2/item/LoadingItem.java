/*
 * Placeholder row shown while loading: view type and sort order are both 1, its device id is
 * empty, and dragging is never tracked.
 */
package com.arcsoft.closeli.dhmain2.item;

import com.arcsoft.closeli.adapter.ListItem;

public class LoadingItem implements ListItem, CameraListItem {

    @Override
    public int getItemViewType() {
        return 1;
    }

    @Override
    public void setDragging(boolean dragging) {
    }

    @Override
    public int getSortOrder() {
        return 1;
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
