/*
 * Exposes ProxyApiContract through a dynamic proxy: create hands the class to ProxyHandler, which
 * routes each call to an AdvertApi or AdvertExtraApi instance.
 */
package com.v2.clhttpclient.api.impl.advert;

import com.v2.clhttpclient.api.BaseApi;
import com.v2.clhttpclient.api.RequestParams;
import com.v2.clhttpclient.api.core.ApiHost;
import com.v2.clhttpclient.api.core.ResultCallback;
import com.v2.clhttpclient.api.contract.advert.ProxyApiContract;
import com.sdk.model.base.BaseResult;
import com.v2.clhttpclient.api.model.GetBootStrapAdvertResult;

import org.json.JSONObject;

/**
 * 云接口代理服务，中转多个接口服务
 */
public class ProxyApi extends BaseApi implements ProxyApiContract {

    public static ProxyApiContract create(ApiHost host, RequestParams params) {
        return ProxyHandler.createProxy(ProxyApi.class, host, params);
    }

    /**
     * Calls on the object returned by create reach ProxyHandler.invoke, not these empty bodies,
     * which run only when a ProxyApi is called directly.
     */
    @Override
    public <T extends GetBootStrapAdvertResult> void getBootStrapAdvert(String appType, String pkg, JSONObject platform
        , ResultCallback<T> callback) {

    }

    @Override
    public <T extends BaseResult> void getAdvertCommon(String modelList, String bidList, ResultCallback<T> callback) {
    }

    @Override
    public boolean verify(String path, String requestBody) {
        // Needs a prior create, because checkBoth reads the handler's static instances.
        return ProxyHandler.checkBoth(path, requestBody);
    }
}
