/*
 * Two gateway lookups, one keyed by a model id and one by a bundle id; each answers through a
 * callback whose result type the caller picks within the bound shown.
 */
package com.v2.clhttpclient.api.service.gateway;

import com.v2.clhttpclient.api.core.ResultCallback;
import com.v2.clhttpclient.api.model.GetBundleIdInfoResult;
import com.v2.clhttpclient.api.model.GetProductKeyInfoResult;
import com.v2.clhttpclient.api.service.ApiService;

public interface ProductKeyService extends ApiService {
    <T extends GetProductKeyInfoResult> void getProductKeyInfo(String modelid, ResultCallback<T> callback);

    <T extends GetBundleIdInfoResult> void getBundleIdInfo(String bundleId, ResultCallback<T> callback);
}
