/*
 * Placeholder row for the banner: view type and sort order are both 5, its device id is empty, and
 * setDragging is ignored, so isDragging stays false.
 */
package com.arcsoft.closeli.dhmain2.item;

import com.arcsoft.closeli.adapter.ListItem;

public class BannerItem implements ListItem, CameraListItem {

    @Override
    public int getItemViewType() {
        return 5;
    }

    @Override
    public void setDragging(boolean dragging) {
    }

    @Override
    public int getSortOrder() {
        return 5;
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
