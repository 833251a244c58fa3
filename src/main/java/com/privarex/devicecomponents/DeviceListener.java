package com.privarex.devicecomponents;

import com.h.a.session.NotificationHub;
import com.messaging.core.event.CommandEvent;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * Account-wide device callbacks, registered with DeviceManager.addListener. All calls arrive on
 * the main thread; the ones with a default body may be left out.
 */
public interface DeviceListener {
    void onDeviceOnline(Device device, Object data);

    void onDeviceOffline(Device device, boolean callback);

    void onDeviceTurnOn(Device device);

    void onDeviceTurnOff(Device device);

    void onDeviceAdded(String srcId);

    /** srcId, the account token of the removal, and whether the user should be told. */
    void onDeviceRemoved(String srcId, String token, boolean needNotify);

    void onServiceChanged(Device device);

    default void onUnknownEvent(Device device, CommandEvent event) {
    }

    /** Firmware update phase of the device (0 = finished). */
    void onUpdatingStatus(Device device, int status);

    default void onDownloadProgress(Device device) {
    }

    /** A push event of the account, with the header fields of the message. */
    void onDeviceMessage(NotificationHub.EventType type, Object data, Map<String, String> header);

    default void onCameraBusy(Device device) {
    }

    default void onAddDeviceError(JSONObject data) {
    }

    /** A list load started. */
    default void onLoadBegin() {
    }

    void onDeviceListChanged(List<Device> devices, DeviceStatus status);

    default void onSubRelayCountChanged(String baseStationMac, int count) {
    }
}
