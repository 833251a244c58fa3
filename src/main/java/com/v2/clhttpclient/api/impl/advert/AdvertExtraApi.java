package com.v2.clhttpclient.api.impl.advert;

import com.v2.clhttpclient.api.BaseApi;
import com.v2.clhttpclient.api.RequestParams;
import com.v2.clhttpclient.api.contract.ApiContract;
import com.v2.clhttpclient.api.core.ApiHost;

/**
 * The second advert handler behind ProxyApi; it checks request bodies for the proxy.
 */
public class AdvertExtraApi extends BaseApi implements ApiContract {
    public AdvertExtraApi(ApiHost host, RequestParams params) {
        this.apiHost = host;
        this.requestParams = params;
    }

    @Override
    public boolean verify(String path, String requestBody) {
        return isValid(path, requestBody);
    }
}
