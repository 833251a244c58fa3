/*
 * Relays device and network events to overridable hooks for as long as the page exists, and wraps
 * runtime permission requests. DeviceManager and the local network broadcast are joined in
 * onCreate and left in onDestroy, so events stop once the page is gone. Each DeviceListener
 * callback either does nothing or forwards to a short-named hook. A typed device message fans out
 * to onCommandResult, then onMessage, then dispatch. requestPermissions keeps one pending
 * callback, which onRequestPermissionsResult takes and clears the first time an answer with this
 * page's request code arrives.
 */
package com.arcsoft.closeli.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.arcsoft.closeli.Logger;
import com.h.a.session.NotificationHub;
import com.hub.api.event.DeviceEvent;
import com.privarex.devicecomponents.Device;
import com.privarex.devicecomponents.DeviceListener;
import com.privarex.devicecomponents.DeviceManager;
import com.privarex.devicecomponents.DeviceStatus;
import com.sdk.core.model.DeviceState;


import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Base of the device pages. While the page exists it listens to DeviceManager and to the network
 * state broadcast, and hands each event to the overridable callbacks below. Pages written against
 * the short names (onDeviceListUpdate, onDevicePowerOn, onCommandResult ...) get the same events
 * as pages that override the DeviceListener names. It also asks for runtime permissions.
 */
public class BaseActivity extends com.arcsoft.closeli.utils.BaseActivity implements DeviceListener, NotificationHub {
    private static final String TAG = "BaseActivity";
    /**
     * Marks this class's permission requests; results with any other request code are left to the
     * superclass and never touch permissionCallback.
     */
    private static final int PERMISSION_REQUEST = 0x5A;

    /** Result of requestPermissions(String[], PermissionCallback). */
    public interface PermissionCallback {
        void onGranted();

        void onDenied(List<String> permissions);
    }

    /**
     * Only one request can be pending: a second request before the first answer replaces this, so
     * the first caller is never called back.
     */
    private PermissionCallback permissionCallback;

    private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the extra reads as false, so the page is told the network is
            // unavailable.
            onNetworkChanged(intent.getBooleanExtra(".NetworkCurrentState", false));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with removeListener in onDestroy; without that pairing the page would keep
        // getting device events after it is destroyed.
        DeviceManager.getInstance().addListener(this);
        LocalBroadcastManager.getInstance(this).registerReceiver(networkReceiver, new IntentFilter(".NetworkStateChanged"));
    }

    @Override
    protected void onDestroy() {
        DeviceManager.getInstance().removeListener(this);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(networkReceiver);
        super.onDestroy();
    }

    // ---- page information, overridden by the pages that have it

    /** The device this page shows, if any. */
    public String getSrcId() {
        // Null means the page shows no single device; pages that show one override this.
        return null;
    }

    public String getUserId2() {
        return null;
    }

    public String getParentMac() {
        return null;
    }

    public String getSubTitle() {
        return null;
    }

    public void refreshFragments() {
    }

    public void onRefreshData() {
    }

    public void onTabSelected() {
    }

    /**
     * A device was removed. With removeFromServer the removal is asked of DeviceManager (which
     * tells the cloud and the listeners); otherwise the page only reacts to it.
     */
    public void removeDevice(String id, String name, boolean removeFromServer) {
        Logger.info(TAG, "removeDevice " + id + " fromServer=" + removeFromServer);
        // A null id or a purely local removal only logs; the page's own override does any further
        // work.
        if (removeFromServer && id != null) {
            DeviceManager.getInstance().removeDevice(id);
        }
    }

    // ---- permissions

    public boolean hasPermissions(String[] permissions) {
        // A null list counts as granted, and so does an empty array, since the loop never fails;
        // requestPermissions then calls onGranted at once.
        if (permissions == null) {
            return true;
        }
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public void requestPermissions(String[] permissions, PermissionCallback callback) {
        // When everything is already granted, the callback runs synchronously, no system dialog is
        // shown and any pending callback is left as it was.
        if (hasPermissions(permissions)) {
            if (callback != null) {
                callback.onGranted();
            }
            return;
        }
        permissionCallback = callback;
        // The answer comes later through onRequestPermissionsResult, which matches it by
        // PERMISSION_REQUEST.
        ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != PERMISSION_REQUEST || permissionCallback == null) {
            return;
        }
        PermissionCallback callback = permissionCallback;
        // Cleared before the callback runs, so a callback that starts a new request keeps the new
        // pending callback instead of having it wiped here.
        permissionCallback = null;
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            // A permission with no matching result counts as denied. For example, permissions
            // {CAMERA, RECORD_AUDIO} with grantResults {GRANTED} gives denied = [RECORD_AUDIO] and
            // calls onDenied.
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

    // ---- NotificationHub

    @Override
    public void dispatch(NotificationHub.EventType event, Object data, Map<String, String> context) {
    }

    @Override
    public void notifyEvent(String deviceId, String event, Object data) {
    }

    @Override
    public void notifyStatus(String deviceId, String status, Object data) {
    }

    // ---- DeviceListener, each event also handed to its short name

    @Override
    public void onDeviceOnline(Device device, Object data) {
    }

    @Override
    public void onDeviceOffline(Device device, boolean callback) {
    }

    @Override
    public void onDeviceTurnOn(Device device) {
        // Turn-on and turn-off reach pages as onDevicePowerOn and onDevicePowerOff.
        onDevicePowerOn(device);
    }

    @Override
    public void onDeviceTurnOff(Device device) {
        onDevicePowerOff(device);
    }

    @Override
    public void onDeviceAdded(String srcId) {
        // A device addition goes to the one-argument onDeviceMessage overload, not to the typed
        // message path.
        onDeviceMessage(srcId);
    }

    @Override
    public void onDeviceRemoved(String srcId, String token, boolean needNotify) {
        // Passed as not from the server, so removeDevice only logs and does not ask DeviceManager
        // to remove the device again. The token then goes on as the reason, and needNotify as the
        // success flag.
        removeDevice(srcId, null, false);
        onDeviceEventChanged(srcId, token, needNotify);
    }

    @Override
    public void onServiceChanged(Device device) {
    }

    public void onUnknownEvent(Device device, DeviceEvent event) {
    }

    @Override
    public void onUpdatingStatus(Device device, int status) {
        // The updating status reaches pages as onDeviceUpdating's progress value, unchanged.
        onDeviceUpdating(device, status);
    }

    @Override
    public void onDeviceMessage(NotificationHub.EventType type, Object data, Map<String, String> header) {
        // The order is fixed: command handling first, then the general message hook, then the
        // NotificationHub dispatch.
        onCommandResult(type, data, header);
        onMessage(type, data, header);
        dispatch(type, data, header);
    }

    @Override
    public void onDeviceListChanged(List<Device> devices, DeviceStatus status) {
        // The list and its status go straight through to onDeviceListUpdate.
        onDeviceListUpdate(devices, status);
    }

    // ---- short names

    public void onDeviceListUpdate(List<Device> deviceList, DeviceStatus status) {
    }

    public void onDevicePowerOn(Device device) {
    }

    public void onDevicePowerOff(Device device) {
    }

    public void onDeviceUpdating(Device device, int progress) {
    }

    public void onCommandResult(NotificationHub.EventType type, Object data, Map<String, String> extras) {
    }

    public void onMessage(NotificationHub.EventType type, Object data, Map<String, String> extras) {
    }

    /** A device added, by its source id. */
    public void onDeviceMessage(String srcId) {
    }

    public void onDeviceValueChanged(String property, int value) {
    }

    public void onDeviceEventChanged(String deviceId, String reason, boolean successful) {
    }

    public void onDeviceStateChanged(Device device, DeviceState state) {
    }

    /**
     * Called from networkReceiver; LocalBroadcastManager delivers on the main thread, so overrides
     * may touch views.
     */
    public void onNetworkChanged(boolean available) {
    }
}
