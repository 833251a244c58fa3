/*
 * Asks the cloud whether a device may start a free trial and, if it may and a trial service is
 * given, opens the free-purchase screen. checkTrial does nothing for a null or empty id. Otherwise
 * it sends one "type$deviceId" entry, where type is 2 for a known doorbell and 1 otherwise, e.g.
 * "2$abc". The answer counts only when failflag is "0" and the device list is non-empty. Its first
 * entry must match the id, ignoring case, and have trialAllow "1".
 */
package com.arcsoft.closeli.purchase;

import android.text.TextUtils;

import com.arcsoft.closeli.AdvertService;
import com.arcsoft.closeli.IPCamApplication;
import com.arcsoft.closeli.utils.WebIntentHelper;
import com.privarex.devicecomponents.Device;
import com.privarex.devicecomponents.DeviceManager;
import com.v2.clhttpclient.api.callback.ResultCallback;
import com.v2.clhttpclient.api.model.CheckTrialAllowResult;

public class TrialAllowChecker {

    public void checkTrial(final String deviceId) {
        if (!TextUtils.isEmpty(deviceId)) {
            String trialParam;
            int type = 2;
            Device device = DeviceManager.getInstance().findDevice(null, deviceId);
            // An id not found in DeviceManager is treated as a non-doorbell and sent with type 1.
            if (device == null || !device.isDoorbell()) {
                type = 1;
            }
            AdvertService instance = AdvertService.getInstance();
            String[] strArr = new String[1];
            trialParam = type + "$" + deviceId;
            strArr[0] = trialParam;
            instance.checkTrialAllow(strArr, new ResultCallback<CheckTrialAllowResult>() {
                @Override
                public void onResponse(CheckTrialAllowResult checkTrialAllowResult) {
                    // Starts true and is cleared by a failed entry check; if the outer checks
                    // fail, nothing happens at all.
                    boolean hasTrial = true;
                    if (checkTrialAllowResult != null && "0".equals(checkTrialAllowResult.getFailflag()) && checkTrialAllowResult.getData() != null && !checkTrialAllowResult.getData().getDeviceList().isEmpty()) {
                        // Only the first entry is examined, even if the list holds more.
                        CheckTrialAllowResult.TrialItem trial = (CheckTrialAllowResult.TrialItem) checkTrialAllowResult.getData().getDeviceList().get(0);
                        if (!(trial != null && deviceId.equalsIgnoreCase(trial.getDeviceId()) && "1".equals(trial.getTrialAllow()))) {
                            hasTrial = false;
                        }
                        // When hasTrial is still true the entry passed the null check above, so
                        // trial is not null here.
                        if (hasTrial && trial.getTrailService() != null) {
                            String srvInfo = trial.getTrailService().toString();
                            if (srvInfo != null) {
                                // Started from the application context, so the screen opens
                                // without needing a current activity.
                                WebIntentHelper.startFreePurchase(IPCamApplication.getAppContext(), deviceId, srvInfo);
                            }
                        }
                    }
                }
            });
        }
    }
}
