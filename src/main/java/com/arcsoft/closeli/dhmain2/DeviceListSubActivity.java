/*
 * Shows a CameraListFragment as the activity's whole content, scoped to the parent MAC taken from
 * the launching intent. Device callbacks from BaseActivity are relayed to that fragment. Most
 * device lifecycle callbacks call the superclass first and skip forwarding while listFragment is
 * null. The service, update, download, message, busy, network and tab callbacks forward directly.
 * One extras bundle supplies both parentMac and the fragment's arguments.
 */
package com.arcsoft.closeli.dhmain2;

import android.os.Bundle;
import android.view.View;

import com.arcsoft.closeli.Logger;
import com.arcsoft.closeli.base.BaseActivity;
import com.arcsoft.closeli.utils.ScreenUtils;
import com.privarex.devicecomponents.Device;
import com.privarex.devicecomponents.DeviceStatus;
import com.hub.api.event.DeviceEvent;
import com.h.a.session.NotificationHub;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class DeviceListSubActivity extends BaseActivity {
    private CameraListFragment listFragment;
    /**
     * Read once in onCreate and handed back to BaseActivity through getParentMac.
     */
    private String parentMac;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        super.onCreate(savedInstanceState);
        listFragment = new CameraListFragment();
        // The intent must carry extras, because getString is called on this bundle directly; the
        // same bundle becomes the fragment's arguments.
        Bundle extras = getIntent().getExtras();
        parentMac = extras.getString(".PARENT_MAC");
        listFragment.setArguments(extras);
        // The fragment fills android.R.id.content, so this activity inflates no layout of its own.
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, listFragment).commit();

    }

    @Override
    public String getParentMac() {
        return parentMac;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-applied on each resume rather than once in onCreate.
        ScreenUtils.applyFullScreen(this);
    }

    @Override
    public String getSubTitle() {
        // No subtitle is supplied for this screen.
        return null;
    }



    @Override
    public void onDeviceListChanged(List<Device> deviceList, DeviceStatus status) {
        // BaseActivity's handling runs first, then the fragment gets the same list and status; the
        // null guard drops the event when no fragment has been created.
        super.onDeviceListChanged(deviceList,status);
        if (listFragment == null) return;
        listFragment.onDeviceListChanged(deviceList,status);
    }

    @Override
    public void onDeviceRemoved(String deviceChannel, String deviceMac, boolean isDelayOffline) {
        super.onDeviceRemoved(deviceChannel, deviceMac, isDelayOffline);
        if (listFragment == null) return;
        listFragment.onDeviceRemoved(deviceChannel,deviceMac,isDelayOffline);
    }

    @Override
    public void onDeviceAdded(String mac) {
        super.onDeviceAdded(mac);
        if (listFragment == null) return;
        listFragment.onDeviceAdded(mac);
    }

    @Override
    public void onDeviceOnline(Device device, Object earlyOnlineMsg) {
        Logger.debug("DeviceListSubActivity", "callback function onLineDevice");
        super.onDeviceOnline(device, earlyOnlineMsg);
        if (listFragment == null) return;
        listFragment.onDeviceOnline(device,earlyOnlineMsg);
    }

    @Override
    public void onDeviceOffline(Device device, boolean isArmed) {
        Logger.debug("DeviceListSubActivity", "callback function offLineDevice");
        super.onDeviceOffline(device, isArmed);
        if (listFragment == null) return;
        listFragment.onDeviceOffline(device,isArmed);
    }

    @Override
    public void onDeviceTurnOn(Device device) {
        Logger.debug("DeviceListSubActivity", "callback function turnOnDevice");
        super.onDeviceTurnOn(device);
        if (listFragment == null) return;
        listFragment.onDeviceTurnOn(device);
    }

    @Override
    public void onDeviceTurnOff(Device device) {
        Logger.debug("DeviceListSubActivity", "callback function turnOffDevice");
        // This callback forwards to the fragment without calling the superclass method.
        if (listFragment == null) return;
        listFragment.onDeviceTurnOff(device);
    }

    @Override
    public void onUnknownEvent(Device device, DeviceEvent evt) {

    }


    @Override
    public void onServiceChanged(Device oldDevice) {
        Logger.debug("DeviceListSubActivity", "callback function serviceChange");
        // From here on there is no null guard, so these callbacks need listFragment to have been
        // created in onCreate.
        listFragment.onServiceChanged(oldDevice);
    }

    @Override
    public void onUpdatingStatus(Device updatingDevice, int status) {
        Logger.debug("DeviceListSubActivity", "callback function updatingStatus, value is " + status);
        listFragment.onUpdatingStatus(updatingDevice, status);
    }

    @Override
    public void onDownloadProgress(Device downloadProgressDevice) {
        Logger.debug("DeviceListSubActivity", "callback function downloadProgress");
        listFragment.onDownloadProgress(downloadProgressDevice);
    }

    @Override
    public void onMessage(NotificationHub.EventType eventType, Object obj, Map<String, String> extensions) {
        // The event type, payload and extension map pass unchanged to the fragment's
        // onDeviceMessage.
        listFragment.onDeviceMessage(eventType,obj,extensions);
    }

    @Override
    public void onCameraBusy(Device cameraBusyDevice) {
        Logger.debug("DeviceListSubActivity", "callback function isCameraBusy");
        listFragment.onCameraBusy(cameraBusyDevice);
    }

    @Override
    public void onAddDeviceError(JSONObject ret) {
        // The error JSON is only logged and is not passed to the fragment.
        Logger.debug("DeviceListSubActivity", "callback function addDeviceError");
    }

    @Override
    public void onNetworkChanged(boolean networkAvailable) {
        // Network changes reach the base class first, then the list fragment.
        super.onNetworkChanged(networkAvailable);
        listFragment.onNetworkChanged(networkAvailable);
    }

    @Override
    public void onTabSelected(){
        // Tab selection is handled by the base class before the list fragment.
        super.onTabSelected();
        listFragment.onTabSelected();
    }
}
