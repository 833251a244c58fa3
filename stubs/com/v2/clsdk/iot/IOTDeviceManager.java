// Stand-in for the vendor IoT SDK: asks the cloud (ServerConfig host) for the account's IoT gateways and their sub-devices, blocking.
package com.v2.clsdk.iot;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.v2.clhttpclient.AppContext;
import com.v2.clsdk.iot.result.IOTGateWayListResult;
import com.v2.clsdk.iot.result.IOTGetDeviceListResult;
import com.v2.clsdk.server.ServerConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * POST {"token"} to /iot/v1/gateway/list and {"token","gwMac"} to /iot/v1/device/list; the
 * answers are {"code","message","gateWayList":[...]} and {"code","message","deviceInfoList":[...]}.
 * Failures answer code "-1" with the reason as message. Call off the main thread.
 */
public class IOTDeviceManager {
    public static final String PATH_GATEWAY_LIST = "/iot/v1/gateway/list";
    public static final String PATH_DEVICE_LIST = "/iot/v1/device/list";

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static IOTDeviceManager instance;

    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();
    private final Gson gson = new Gson();

    public static synchronized IOTDeviceManager getInstance() {
        if (instance == null) {
            instance = new IOTDeviceManager();
        }
        return instance;
    }

    public IOTGateWayListResult getGateWayList() {
        try {
            String body = post(PATH_GATEWAY_LIST, new JSONObject().put("token", token()));
            IOTGateWayListResult result = gson.fromJson(body, IOTGateWayListResult.class);
            return result != null ? result : new IOTGateWayListResult("-1", "empty answer");
        } catch (IOException | JSONException | JsonSyntaxException e) {
            return new IOTGateWayListResult("-1", e.toString());
        }
    }

    public IOTGetDeviceListResult getDeviceList(String gatewayMac) {
        try {
            JSONObject params = new JSONObject().put("token", token()).put("gwMac", gatewayMac == null ? "" : gatewayMac);
            String body = post(PATH_DEVICE_LIST, params);
            IOTGetDeviceListResult result = gson.fromJson(body, IOTGetDeviceListResult.class);
            return result != null ? result : new IOTGetDeviceListResult("-1", "empty answer");
        } catch (IOException | JSONException | JsonSyntaxException e) {
            return new IOTGetDeviceListResult("-1", e.toString());
        }
    }

    private static String token() {
        String token = AppContext.getInstance().getToken();
        return token == null ? "" : token;
    }

    private String post(String path, JSONObject params) throws IOException {
        String host = ServerConfig.getHost();
        if (host == null || host.isEmpty()) {
            throw new IOException("no cloud host set");
        }
        if (host.endsWith("/")) {
            host = host.substring(0, host.length() - 1);
        }
        Request request = new Request.Builder()
                .url(host + path)
                .post(RequestBody.create(JSON, params.toString()))
                .build();
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("HTTP " + response.code());
            }
            return response.body().string();
        }
    }
}
