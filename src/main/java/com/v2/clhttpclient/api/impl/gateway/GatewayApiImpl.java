/*
 * Serves as the class handed to GatewayProxy so that the returned proxy implements GatewayService;
 * createApi builds fresh handlers each time it is called and returns that proxy. The service
 * method bodies here are empty, since calls made on the proxy go to the handler objects instead,
 * and only isAllowed does work, by delegating to the static check in GatewayProxy.
 */
package com.v2.clhttpclient.api.impl.gateway;

import com.v2.clhttpclient.api.RequestParams;
import com.v2.clhttpclient.api.core.ApiHost;
import com.v2.clhttpclient.api.core.ResultCallback;
import com.v2.clhttpclient.api.model.CloudRequestResult;
import com.v2.clhttpclient.api.model.DeviceUpdateListResult;
import com.v2.clhttpclient.api.model.EsdCheckCompatibilityRet;
import com.v2.clhttpclient.api.model.GetBundleIdInfoResult;
import com.v2.clhttpclient.api.model.GetCaptchaResult;
import com.v2.clhttpclient.api.model.GetProductKeyInfoResult;
import com.v2.clhttpclient.api.model.SupportMobileCountryResult;
import com.v2.clhttpclient.api.service.gateway.GatewayService;

public class GatewayApiImpl implements GatewayService {

    public static GatewayService createApi(ApiHost apiHost, RequestParams params) {
        // GatewayApiImpl.class is passed only for its class loader and its implemented interfaces;
        // no GatewayApiImpl instance is created.
        return GatewayProxy.createProxy(GatewayApiImpl.class, apiHost, params);
    }

    @Override
    public boolean isAllowed(String interfaceName, String methodName) {
        // Depends on the static handlers set by createApi; before the first createApi call they
        // are null and this throws.
        return GatewayProxy.isAllowed(interfaceName, methodName);
    }

    @Override
    public <T extends SupportMobileCountryResult> void getSupportMobileCountry(ResultCallback<T> callback) {

    }

    @Override
    public <T extends GetCaptchaResult> void getCaptcha(String phone, int type, int countryCode, ResultCallback<T> callback) {

    }

    @Override
    public <T extends EsdCheckCompatibilityRet> void checkCompatibility(String appId, String clientAppVersion, String[] cameraIds, boolean includeDisabled, String refer, String sourceType, final ResultCallback<T> callback) {

    }

    @Override
    public <T extends CloudRequestResult> void sendActivateEmail(String account, ResultCallback<T> callback) {

    }

    @Override
    public <T extends GetProductKeyInfoResult> void getProductKeyInfo(String modelid, ResultCallback<T> callback) {

    }

    @Override
    public <T extends GetBundleIdInfoResult> void getBundleIdInfo(String bundleId, ResultCallback<T> callback) {

    }

    @Override
    public <T extends DeviceUpdateListResult> void checkFirmware(String[] cameraIds, ResultCallback<T> callback) {

    }
}
