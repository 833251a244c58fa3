/*
 * Camera-list row for an IOTDeviceInfo, with view type and sort order 2, identified by its gateway
 * MAC.
 */
package com.arcsoft.closeli.dhmain2.item;

import com.v2.clsdk.iot.model.IOTDeviceInfo;

public class IotDeviceItem implements CameraListItem {

    public IOTDeviceInfo deviceInfo;
    private boolean dragging;

    @Override
    public String getDeviceId() {
        return deviceInfo == null ? null : deviceInfo.getGwMac();
    }

    @Override
    public int getSortOrder() {
        return 2;
    }

    @Override
    public int getItemViewType() {
        return 2;
    }

    @Override
    public boolean isDragging() {
        return dragging;
    }

    @Override
    public void setDragging(boolean dragging) {
        this.dragging = dragging;
    }

    /**
     * Items are equal when this item's gateway MAC is non-null and matches the other's. With no
     * MAC it falls back to identity, as hashCode below does, so the items work as set or map keys.
     */
    @Override
    public boolean equals(Object obj) {
        boolean result;
        if (obj != null && obj instanceof IotDeviceItem) {
            String id = this.getDeviceId();
            result = id != null ? id.equals(((IotDeviceItem) obj).getDeviceId()) : super.equals(obj);
        } else {
            result = super.equals(obj);
        }

        return result;
    }

    @Override
    public int hashCode() {
        String id = getDeviceId();
        return id != null ? id.hashCode() : super.hashCode();
    }
}
