package com.arcsoft.closeli.update;

import com.v2.clhttpclient.api.model.DeviceUpdateInfo;

import java.util.List;

/**
 * Listener shapes of the firmware update check that UpdateManager runs against the cloud.
 */
public class UpdateChecker {

    /**
     * Result of a check for several devices: the ids asked for, the update info the cloud returned
     * (empty when the request failed) and the download/install flags the check ran with.
     */
    public interface UpdateResultListener {
        void onUpdateResult(List<String> srcIds, List<DeviceUpdateInfo> results,
                            boolean checkForDownload, boolean checkForInstall);
    }

    /**
     * Result of a check for one device: the ids asked for, the update info, whether the request
     * succeeded and whether any device has an update.
     */
    public interface Listener {
        void onCheckResult(List<String> srcIds, List<DeviceUpdateInfo> info, boolean reqResult, boolean updateAvailable);
    }
}
