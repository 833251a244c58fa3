package com.arcsoft.closeli.dhlive;

import com.arcsoft.closeli.base.BaseActivity;
import com.arcsoft.closeli.permission.PermissionHelper;
import com.p2p.client.session.SessionEvent;
import com.privarex.devicecomponents.Device;
import com.privarex.devicecomponents.DeviceManager;
import com.privarex.devicecomponents.DeviceStatus;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Base of the pages that show one device. It keeps whether the page is in the foreground and hands
 * the account's device events on under the names the device pages use.
 */
public abstract class BaseDeviceActivity extends BaseActivity {
    /** True between onResume and onPause. */
    protected boolean isForeground = false;

    @Override
    protected void onResume() {
        super.onResume();
        isForeground = true;
    }

    @Override
    protected void onPause() {
        isForeground = false;
        super.onPause();
    }

    public void requestPermissionsWithCallback(String[] permissions, final PermissionHelper.Callback callback) {
        requestPermissions(permissions, new PermissionCallback() {
            @Override
            public void onGranted() {
                callback.onGranted();
            }

            @Override
            public void onDenied(List<String> denied) {
                callback.onDenied(denied);
            }
        });
    }

    @Override
    public void onDeviceTurnOn(Device device) {
        super.onDeviceTurnOn(device);
        if (isMine(device)) {
            onDeviceTurnedOn(device);
        }
    }

    @Override
    public void onDeviceTurnOff(Device device) {
        super.onDeviceTurnOff(device);
        if (isMine(device)) {
            onDeviceTurnedOff(device);
        }
    }

    @Override
    public void onServiceChanged(Device device) {
        super.onServiceChanged(device);
        if (isMine(device)) {
            onDeviceInfoUpdated(device);
        }
    }

    @Override
    public void onDeviceAdded(String srcId) {
        super.onDeviceAdded(srcId);
        Device device = DeviceManager.getInstance().findDevice(null, srcId);
        if (device != null) {
            onDeviceAdded(device);
        }
    }

    /**
     * DeviceManager reports the account's whole list; the page hears about its own device only,
     * and NOTEXIST when the server's list no longer holds it.
     */
    @Override
    public void onDeviceListUpdate(List<Device> deviceList, DeviceStatus status) {
        super.onDeviceListUpdate(deviceList, status);
        Device mine = null;
        if (deviceList != null) {
            for (Device device : deviceList) {
                if (isMine(device)) {
                    mine = device;
                    break;
                }
            }
        }
        if (mine != null) {
            notifyDeviceChange(Collections.singletonList(mine), status);
        } else if (status == DeviceStatus.SERVER) {
            notifyDeviceChange(Collections.<Device>emptyList(), DeviceStatus.NOTEXIST);
        }
    }

    /** Whether a device event is about this page's device. */
    protected boolean isMine(Device device) {
        return device != null && getSrcId() != null && getSrcId().equalsIgnoreCase(device.getSrcId());
    }

    public void onDeviceTurnedOn(Device device) {
    }

    public void onDeviceTurnedOff(Device device) {
    }

    public void onDeviceInfoUpdated(Device device) {
    }

    public abstract void notifyDeviceChange(List<Device> list, DeviceStatus status);

    public abstract void onSessionEvent(SessionEvent.Type type, Object data, Map<String, String> extras);

    public abstract void onDeviceAdded(Device device);
}
