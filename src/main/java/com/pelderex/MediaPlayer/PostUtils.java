package com.pelderex.MediaPlayer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends the player SDK's data collection (device, app and SDK information as JSON) to the
 * collection server. The server's address is a setting: setUrl, or the system property
 * "pelderex.collect.url"; without one nothing is sent.
 */
class PostUtils {
    private static final int TIMEOUT_MS = 15000;
    private static volatile String url;

    private PostUtils() {
    }

    static void setUrl(String collectUrl) {
        url = collectUrl;
    }

    /** Posts the JSON; throws when no server is set, on network errors and on a non-2xx answer. */
    static void Post(String json) throws Exception {
        String target = url != null ? url : System.getProperty("pelderex.collect.url");
        if (target == null || target.isEmpty()) {
            throw new IOException("no data collection server set");
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            try {
                out.write(json.getBytes("UTF-8"));
            } finally {
                out.close();
            }
            int code = conn.getResponseCode();
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            if (in != null) {
                in.close();
            }
            if (code < 200 || code >= 300) {
                throw new IOException("data collection server answered " + code);
            }
        } finally {
            conn.disconnect();
        }
    }
}
