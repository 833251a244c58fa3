/*
 * Supplies the class and the full DeviceService signature that createApi hands to
 * DeviceProxy.createProxy together with the host and request parameters. Nine call methods have
 * empty bodies, so invoking one on a plain instance sends no request and never calls its callback.
 * isAllowed is the only method with logic, and it only delegates to the static
 * DeviceProxy.isAllowed. No fields are held, so instances share no state of their own.
 */
package com.v2.clhttpclient.api.impl.device;

import com.v2.clhttpclient.api.RequestParams;
import com.v2.clhttpclient.api.core.ApiHost;
import com.v2.clhttpclient.api.core.ResultCallback;
import com.v2.clhttpclient.api.model.BellWakeUpResult;
import com.v2.clhttpclient.api.model.EsdRequestResult;
import com.v2.clhttpclient.api.model.GetCheckIdResultInfo;
import com.v2.clhttpclient.api.model.GetMissedEventCountResult;
import com.v2.clhttpclient.api.model.GetRelayIpInfoListResult;
import com.v2.clhttpclient.api.model.ShareIdToTokenResult;
import com.v2.clhttpclient.api.model.TimelineShareFileResult;
import com.v2.clhttpclient.api.service.device.DeviceService;

/**
 * Names the interface of the device proxy. Calls made through createApi reach the handlers in
 * DeviceProxy, not these bodies.
 */
public class DeviceApiImpl implements DeviceService {

    /**
     * Passes DeviceApiImpl.class rather than an instance, along with the host and params, so the
     * returned DeviceService is whatever DeviceProxy.createProxy builds from them.
     */
    public static DeviceService createApi(ApiHost apiHost, RequestParams params) {
        return DeviceProxy.createProxy(DeviceApiImpl.class, apiHost, params);
    }

    /**
     * The answer comes from the static DeviceProxy.isAllowed, so it depends only on the two names
     * passed in and never on this instance.
     */
    @Override
    public boolean isAllowed(String interfaceName, String methodName) {
        return DeviceProxy.isAllowed(interfaceName, methodName);
    }

    /**
     * Empty body: called directly it neither sends anything nor invokes the callback, and the same
     * holds for each override below.
     */
    @Override
    public <T extends BellWakeUpResult> void bellWakeUp(String deviceId, ResultCallback<T> callback) {
    }

    @Override
    public <T extends GetCheckIdResultInfo> void checkTrialAllow(String token, String bundleId, String timeZone, ResultCallback<T> callback) {
    }

    @Override
    public <T extends EsdRequestResult> void cancelShare(String deviceId, String deviceKey, int type, ResultCallback<T> callback) {
    }

    @Override
    public <T extends EsdRequestResult> void deleteShare(String deviceId, String shareId, int type, ResultCallback<T> callback) {
    }

    @Override
    public <T extends ShareIdToTokenResult> void getTokenByShareId(String shareId, ResultCallback<T> callback) {
    }

    @Override
    public <T extends TimelineShareFileResult> void shareFile(String account, String deviceId, String passcode, String host,
                                                             String shareFileId, ResultCallback<T> callback) {
    }

    @Override
    public <T extends GetRelayIpInfoListResult> void getRelayIpList(String lecamUserId, String deviceId, String name, int channel, ResultCallback<T> callback) {
    }

    @Override
    public <T extends GetMissedEventCountResult> void getMissedEventCount(String deviceId, ResultCallback<T> callback) {
    }

    @Override
    public <T extends EsdRequestResult> void saveSetting(String deviceId, int connectPolicy, int channelNo, String path,
                                                        Object bean, ResultCallback<T> callback) {
    }
}
