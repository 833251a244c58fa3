package com.privarex.devicecomponents;

/**
 * Callbacks of a firmware update started with Device.startUpdate.
 */
public class DeviceUpdateCallbacks {

    public interface UpdateListener {
        void onUpdateCompleted(String srcId);

        void onUpdateFailed(String srcId, int error);

        void onInstallTimeout(String srcId);

        void onDownloadTimeout(String srcId);

        /** The update was asked for: module, new and current firmware version. */
        void onUpdateRequest(String srcId, int updateModule, String newVersion, String curVersion);

        /** The update phase changed (Device.UPDATE_*). */
        void onStatusChanged(String srcId, int newStatus);
    }
}
