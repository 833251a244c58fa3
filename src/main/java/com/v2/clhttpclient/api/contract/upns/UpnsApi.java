/*
 * Declares two UpnsApi calls. register sends a device token together with OS type and version,
 * device id, bundle, subscription type, remark, language, timezone, app and device details and a
 * magic code. subscribeAll takes a device id, a subscription type and bundle settings.
 */
package com.v2.clhttpclient.api.contract.upns;

import com.v2.clhttpclient.api.contract.ApiContract;
import com.v2.clhttpclient.api.core.ResultCallback;
import com.v2.clhttpclient.api.model.UpnsRegisterResult;
import com.v2.clhttpclient.api.model.UpnsRequestResult;

public interface UpnsApi extends ApiContract {
    <T extends UpnsRegisterResult> void register(String deviceToken, int osType, String osVersion,
                                                 String deviceUnique, String bundleId, boolean useBundle, String deviceName, int subscribeType,
                                                 String remark, String language, String timezone, String appVersion, String deviceType,
                                                 String magicCode, ResultCallback<T> callback);

    <T extends UpnsRequestResult> void subscribeAll(String deviceId, int subscribeType, String bundleId, boolean isUseBid, ResultCallback<T> callback);
}
