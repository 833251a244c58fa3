/*
 * Declares the gateway's two compatibility checks: checkCompatibility sends the OS, app version,
 * camera ids, an includeDisabled flag, a sign source and a bundle id, while checkFirmware sends
 * only camera ids. Both take camera ids as arrays, so several devices go in one call, and both
 * return void with results arriving through the callback.
 */
package com.v2.clhttpclient.api.service.gateway;

import com.v2.clhttpclient.api.core.ResultCallback;
import com.v2.clhttpclient.api.model.DeviceUpdateListResult;
import com.v2.clhttpclient.api.model.EsdCheckCompatibilityRet;
import com.v2.clhttpclient.api.service.ApiService;

public interface CompatibilityService extends ApiService {
    <T extends EsdCheckCompatibilityRet> void checkCompatibility(String os, String clientAppVersion, String[] cameraId,
                                                                boolean includeDisabled, String signFrom, String bundleId,
                                                                ResultCallback<T> callback);

    /** The firmware updates the cloud offers for these devices. */
    <T extends DeviceUpdateListResult> void checkFirmware(String[] cameraIds, ResultCallback<T> callback);
}
