/*
 * Declares the two advert requests a handler must serve: the boot-strap advert for an app type,
 * package and platform JSON, and the common advert lookup by model and bid lists.
 */
package com.v2.clhttpclient.api.contract.advert;

import com.sdk.model.base.BaseResult;
import com.v2.clhttpclient.api.contract.ApiContract;
import com.v2.clhttpclient.api.core.ResultCallback;
import com.v2.clhttpclient.api.model.GetBootStrapAdvertResult;

import org.json.JSONObject;

public interface AdvertApiContract extends ApiContract {
    <T extends GetBootStrapAdvertResult> void getBootStrapAdvert(String appType, String pkg, JSONObject platform,
                                                                ResultCallback<T> callback);

    <T extends BaseResult> void getAdvertCommon(String modelList, String bidList, ResultCallback<T> callback);
}
