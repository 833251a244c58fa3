/*
 * Narrows DeviceManager's account-wide callbacks down to the one device a page shows. The listener
 * and the network receiver are registered in onCreate and removed in onDestroy, so events still
 * arrive while the page is paused. Each callback is checked with isMine before it reaches an
 * overridable hook. The activity also tracks foreground state and runs one runtime-permission
 * request at a time, holding its callback until the matching result comes back.
 */
package com.arcsoft.closeli.dhlive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.arcsoft.closeli.permission.PermissionHelper;
import com.arcsoft.closeli.utils.BaseActivity;
import com.h.a.session.NotificationHub;
import com.p2p.client.session.SessionEvent;
import com.privarex.devicecomponents.Device;
import com.privarex.devicecomponents.DeviceListener;
import com.privarex.devicecomponents.DeviceManager;
import com.privarex.devicecomponents.DeviceStatus;


import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Base of the pages that show one device. While the page exists it listens to DeviceManager and
 * hands on the events about its own device (getSrcId) under the names the device pages use, tells
 * network changes, keeps whether the page is in the foreground and asks for runtime permissions.
 */
public abstract class BaseDeviceActivity extends BaseActivity {
    /**
     * Results with any other request code are left to the superclass.
     */
    private static final int PERMISSION_REQUEST = 0x5B;

    /** True between onResume and onPause. */
    protected boolean isForeground = false;

    /**
     * Holds a single pending request; a second request made before the result arrives replaces it,
     * and the first callback is never called.
     */
    private PermissionHelper.Callback permissionCallback;

    private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the extra counts as disconnected.
            onNetworkChanged(intent.getBooleanExtra(".NetworkCurrentState", false));
        }
    };

    /**
     * Several hooks have names that differ from the listener's: onDeviceTurnOn calls
     * onDeviceTurnedOn, onServiceChanged calls onDeviceInfoUpdated, and onUpdatingStatus calls
     * onDeviceUpdating.
     */
    private final DeviceListener deviceListener = new DeviceListener() {
        @Override
        public void onDeviceOnline(Device device, Object data) {
            if (isMine(device)) {
                BaseDeviceActivity.this.onDeviceOnline(device, data);
            }
        }

        @Override
        public void onDeviceOffline(Device device, boolean callback) {
            if (isMine(device)) {
                BaseDeviceActivity.this.onDeviceOffline(device, callback);
            }
        }

        @Override
        public void onDeviceTurnOn(Device device) {
            if (isMine(device)) {
                onDeviceTurnedOn(device);
            }
        }

        @Override
        public void onDeviceTurnOff(Device device) {
            if (isMine(device)) {
                onDeviceTurnedOff(device);
            }
        }

        @Override
        public void onDeviceAdded(String srcId) {
            // Only the id arrives here, so the device is looked up first; if the lookup fails,
            // isMine(null) is false and the event is dropped.
            Device device = DeviceManager.getInstance().findDevice(null, srcId);
            if (isMine(device)) {
                BaseDeviceActivity.this.onDeviceAdded(device);
            }
        }

        @Override
        public void onDeviceRemoved(String srcId, String token, boolean needNotify) {
            // Ids are compared directly because a removed device may no longer be found through
            // DeviceManager.
            if (srcId != null && srcId.equalsIgnoreCase(getSrcId())) {
                BaseDeviceActivity.this.onDeviceRemoved(srcId, token, needNotify);
            }
        }

        @Override
        public void onServiceChanged(Device device) {
            if (isMine(device)) {
                onDeviceInfoUpdated(device);
            }
        }

        @Override
        public void onUpdatingStatus(Device device, int status) {
            if (isMine(device)) {
                onDeviceUpdating(device, status);
            }
        }

        @Override
        public void onDeviceMessage(NotificationHub.EventType type, Object data, Map<String, String> header) {
        }

        /**
         * DeviceManager reports the account's whole list; the page hears about its own device
         * only, and NOTEXIST when the server's list no longer holds it.
         */
        @Override
        public void onDeviceListChanged(List<Device> devices, DeviceStatus status) {
            // Example: if the second of three devices is this page's, notifyDeviceChange gets that
            // one device and the same status. If none match and the status is SERVER, it gets an
            // empty list and NOTEXIST. If none match under any other status, nothing is called.
            Device mine = null;
            if (devices != null) {
                for (Device device : devices) {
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
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DeviceManager.getInstance().addListener(deviceListener);
        // LocalBroadcastManager delivers only broadcasts sent through it within this process.
        LocalBroadcastManager.getInstance(this).registerReceiver(networkReceiver, new IntentFilter(".NetworkStateChanged"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        isForeground = true;
    }

    @Override
    protected void onPause() {
        // Cleared before super.onPause, so the flag is already false while the superclass pauses.
        isForeground = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        DeviceManager.getInstance().removeListener(deviceListener);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(networkReceiver);
        super.onDestroy();
    }

    /** The device this page shows. */
    public abstract String getSrcId();

    /** Whether a device event is about this page's device. */
    protected boolean isMine(Device device) {
        // The match ignores case, and a null id on either side never matches.
        return device != null && getSrcId() != null && getSrcId().equalsIgnoreCase(device.getSrcId());
    }

    // ---------------------------------------------------------------- permissions

    public boolean hasPermissions(String[] permissions) {
        // An empty array passes and returns true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public void requestPermissionsWithCallback(String[] permissions, PermissionHelper.Callback callback) {
        // When every permission is already held, onGranted runs at once on the calling thread and
        // nothing is stored.
        if (hasPermissions(permissions)) {
            callback.onGranted();
            return;
        }
        permissionCallback = callback;
        ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != PERMISSION_REQUEST || permissionCallback == null) {
            return;
        }
        PermissionHelper.Callback callback = permissionCallback;
        // Cleared before the call, so the callback may start a new request from onGranted or
        // onDenied.
        permissionCallback = null;
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            // A permission without a matching grant result counts as denied. Example: [CAMERA,
            // RECORD_AUDIO] with [GRANTED, DENIED] calls onDenied with [RECORD_AUDIO].
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        if (denied.isEmpty()) {
            callback.onGranted();
        } else {
            callback.onDenied(denied);
        }
    }

    // ---------------------------------------------------------------- the page's device events

    public void onNetworkChanged(boolean connected) {
    }

    /**
     * These hooks do nothing by default; a page overrides only the ones it needs, and the listener
     * calls them only for this page's device.
     */
    public void onDeviceOnline(Device device, Object data) {
    }

    public void onDeviceOffline(Device device, boolean callback) {
    }

    public void onDeviceTurnedOn(Device device) {
    }

    public void onDeviceTurnedOff(Device device) {
    }

    public void onDeviceRemoved(String srcId, String token, boolean notify) {
    }

    public void onDeviceUpdating(Device device, int status) {
    }

    public void onDeviceInfoUpdated(Device device) {
    }

    /**
     * Receives either this page's device alone or an empty list with NOTEXIST, both from
     * onDeviceListChanged.
     */
    public abstract void notifyDeviceChange(List<Device> list, DeviceStatus status);

    public abstract void onSessionEvent(SessionEvent.Type type, Object data, Map<String, String> extras);

    /**
     * Reached only after the lookup in the listener succeeds, so device is not null here.
     */
    public abstract void onDeviceAdded(Device device);
}
