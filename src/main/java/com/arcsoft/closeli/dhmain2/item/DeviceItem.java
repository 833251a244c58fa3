/*
 * Wraps a Device as a camera-list row and adds the per-row state the list needs: a drag flag, a
 * tag, the trial flag and the latest event time. The view type is picked from the device kind, and
 * the device's srcId serves as the row's id.
 */
package com.arcsoft.closeli.dhmain2.item;

import com.arcsoft.closeli.Logger;
import com.privarex.devicecomponents.Device;

public class DeviceItem implements CameraListItem {
    public int sortOrder = -1;

    public Device device;

    private boolean dragging;

    private String tag = null;

    private boolean trialAllowed;

    private Long lastEventTime;

    public DeviceItem(Device device) {
        this.device = device;
    }

    @Override
    public int getSortOrder() {
        return 0;
    }

    /**
     * Logs on every call. isXesDevice is tested first and gives 4, then isOoesDevice gives 3; a
     * null or other device gives 0.
     */
    @Override
    public int getItemViewType() {
        Logger.info("DragItemTouchHelperCallback", "getItemViewType");
        if (device != null) {
            if (device.isXesDevice()) {
                return 4;
            } else if (device.isOoesDevice()) {
                return 3;
            }
        }
        return 0;
    }

    @Override
    public void setDragging(boolean dragging) {
        this.dragging = dragging;
    }

    @Override
    public String getDeviceId() {
        // Null for a null device; the interface's getSrcId turns that into an empty string.
        return device == null ? null : device.getSrcId();
    }

    @Override
    public boolean isDragging() {
        return dragging;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public boolean isTrialAllowed() {
        return trialAllowed;
    }

    @Override
    public void setTrialAllowed(boolean trialAllowed) {
        this.trialAllowed = trialAllowed;
    }

    /**
     * Start time of the device's latest people-detection event, or null when none is known.
     */
    public Long getLastEventTime() {
        return lastEventTime;
    }

    public void setLastEventTime(Long lastEventTime) {
        this.lastEventTime = lastEventTime;
    }
}
