/*
 * Looks up a stream's relay address. queryStreamInfo builds a JSON request, post sends it over
 * HttpURLConnection, and the reply is parsed into a StreamInfo of host, port and IP list. All the
 * work runs on one shared background thread, and the result callback is called there with either
 * the parsed info or null.
 */
package com.h.a;

import android.text.TextUtils;

import com.h.a.b.ClientConfig;
import com.peer.sdk.model.StreamInfo;
import com.v2.clhttpclient.api.b.ResultCallback;
import com.v2.clsdk.common.Logger;
import com.v2.clsdk.server.ServerConfig;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Asks the cloud's lookup service where a device's stream is relayed (POST
 * /lookup/v1/stream/info on the cloud host) and hands the answer to the callback on a worker
 * thread. A failed lookup is answered with null.
 */
public class DeviceQueryClient {
    private static final String TAG = "DeviceQueryClient";
    private static final String PATH = "/lookup/v1/stream/info";
    /**
     * One thread is shared by every instance, so lookups run one at a time in submission order.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private final ClientConfig.ClientCallback callback;

    public DeviceQueryClient(ClientConfig.ClientCallback callback) {
        this.callback = callback;
    }

    public void queryStreamInfo(final String deviceId, final String streamName, final String channelName, final int channelNo,
                                final String shareId, final String token, final ResultCallback<StreamInfo> resultCallback) {
        EXECUTOR.execute(() -> {
            StreamInfo info = null;
            try {
                JSONObject body = new JSONObject();
                // Android's JSONObject.put removes a key whose value is null, so null arguments
                // are left out of the body.
                body.put("deviceid", deviceId);
                body.put("streamname", streamName);
                body.put("channelname", channelName);
                body.put("channelno", channelNo);
                body.put("shareid", shareId);
                body.put("token", token);
                String reply = post(ServerConfig.getHost(), PATH, body.toString());
                if (reply != null) {
                    JSONObject json = new JSONObject(reply);
                    JSONObject data = json.optJSONObject("data");
                    // Accepts the answer either wrapped in a data object or with its fields at the
                    // top level.
                    if (data == null) {
                        data = json;
                    }
                    JSONArray ips = data.optJSONArray("iplist");
                    // Missing fields give a null host, port 0 and an empty IP list.
                    info = new StreamInfo(data.optString("host", null), data.optInt("port"),
                            ips == null ? new JSONArray() : ips);
                }
            } catch (Exception e) {
                // A network or JSON failure leaves info null, so the callback still runs and
                // receives null.
                Logger.warn(TAG, "queryStreamInfo failed: " + e);
            }
            if (resultCallback != null) {
                resultCallback.onResult(info);
            }
        });
    }

    /** POSTs the JSON body to host + path: the answer's text, or null without a host or on a status other than 200. */
    public static String post(String host, String path, String body) throws Exception {
        if (TextUtils.isEmpty(host)) {
            return null;
        }
        // The URL is plain concatenation, so host must carry the scheme, and the path supplies the
        // leading slash.
        HttpURLConnection conn = (HttpURLConnection) new URL(host + path).openConnection();
        try {
            // Ten seconds each for connecting and for reading.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.getBytes("UTF-8"));
            }
            // Any other status, including other 2xx codes, gives null without reading the body.
            if (conn.getResponseCode() != 200) {
                return null;
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                int n;
                // read returns -1 at the end of the stream; with a non-empty buffer it never
                // returns 0.
                while ((n = in.read(chunk)) > 0) {
                    buf.write(chunk, 0, n);
                }
                return buf.toString("UTF-8");
            }
        } finally {
            // Runs after both return paths and after exceptions.
            conn.disconnect();
        }
    }
}
