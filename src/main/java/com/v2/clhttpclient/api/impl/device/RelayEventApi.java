/*
 * Builds plain JSON bodies for two device lookups, the relay IP list for a device channel and the
 * missed event count, and sends both through postLecam to the service host without a signature.
 */
package com.v2.clhttpclient.api.impl.device;

import android.text.TextUtils;

import com.v2.clhttpclient.api.BaseApi;
import com.v2.clhttpclient.api.RequestParams;
import com.v2.clhttpclient.api.core.ApiHost;
import com.v2.clhttpclient.api.core.ResultCallback;
import com.v2.clhttpclient.api.model.GetMissedEventCountResult;
import com.v2.clhttpclient.api.model.GetRelayIpInfoListResult;
import com.v2.clhttpclient.api.service.device.RelayEventService;

import org.json.JSONException;
import org.json.JSONObject;

public class RelayEventApi extends BaseApi implements RelayEventService {
    public RelayEventApi(ApiHost apiHost, RequestParams params) {
        this.apiHost = apiHost;
        this.requestParams = params;
    }

    @Override
    public <T extends GetRelayIpInfoListResult> void getRelayIpList(String lecamUserId, String deviceId, String name, int channel, ResultCallback<T> callback) {
        JSONObject json = new JSONObject();
        try {
            json.put("token", requestParams.get("token"));

            // The token and device id are put as given, while an empty share id or channel name is
            // left out.
            if (!TextUtils.isEmpty(lecamUserId)) {
                json.put("shareid", lecamUserId);
            }

            json.put("deviceid", deviceId);

            if (!TextUtils.isEmpty(name)) {
                json.put("channelName", name);
            }

            // A negative channel leaves channelNo out, so -1 omits the field while 0 is sent as
            // channelNo 0.
            if (channel >= 0) {
                json.put("channelNo", channel);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postLecam(apiHost.getServiceHost(), "/lookup/getRelayIPList", json.toString(), callback);
    }

    @Override
    public <T extends GetMissedEventCountResult> void getMissedEventCount(String deviceId, ResultCallback<T> callback) {
        JSONObject json = new JSONObject();
        try {
            // Only the device id is sent; unlike getRelayIpList, no token is added here.
            json.put("deviceId", deviceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postLecam(apiHost.getServiceHost(), "/lookup/v1/event/count", json.toString(), callback);
    }

    @Override
    public boolean isAllowed(String interfaceName, String methodName) {
        return checkAllowed(interfaceName, methodName);
    }
}
