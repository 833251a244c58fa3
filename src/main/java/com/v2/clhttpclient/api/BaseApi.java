package com.v2.clhttpclient.api;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.v2.clhttpclient.api.core.ApiHost;
import com.v2.clhttpclient.api.core.ResultCallback;
import com.v2.clhttpclient.api.core.request.RequestContext;
import com.v2.clhttpclient.api.log.action.ActionLog;
import com.v2.clhttpclient.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Base of every cloud API: posts a JSON body to host + path on a worker thread and hands the
 * answer, parsed into the callback's result type, to the callback on the main thread (the pages
 * update their views in it). A failed request (no host, network error, HTTP error, unreadable
 * answer) gives null.
 */
public abstract class BaseApi {
    private static final String TAG = "CLHttpClient";
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "CLHttpClient");
        t.setDaemon(true);
        return t;
    });
    private static final int CONNECT_TIMEOUT_MS = 15000;
    private static final int READ_TIMEOUT_MS = 30000;

    /** Off: every request answers null at once (AdvertService.setEnabled). */
    public static volatile boolean enabled = true;
    /** Request and answer texts are logged when on (AdvertService.setLogEnabled). */
    public static volatile boolean logEnabled = false;
    public static volatile int logLevel = Log.INFO;

    protected ApiHost apiHost;
    protected RequestParams requestParams;
    /** Per-API values that override the shared ones, e.g. a share token in place of the account token. */
    protected final Map<String, Object> customParams = new ConcurrentHashMap<>();
    protected final Map<String, Object> tokenSource = customParams;
    protected final Map<String, Object> extraParams = customParams;

    public void putValue(String key, Object value) {
        if (value == null) {
            customParams.remove(key);
        } else {
            customParams.put(key, value);
        }
    }

    public ApiHost getApiHost() {
        return apiHost;
    }

    public RequestParams getRequestParams() {
        return requestParams;
    }

    public <T> void post(String host, String path, String body, ResultCallback<T> callback) {
        send(host, path, body, null, callback);
    }

    /** Posts to a lecam service, which also reads the account token from the "token" header. */
    public <T> void postLecam(String host, String path, String body, ResultCallback<T> callback) {
        Object token = customParams.get("token");
        if (token == null && requestParams != null) {
            token = requestParams.get("token");
        }
        send(host, path, body, token == null ? null : String.valueOf(token), callback);
    }

    public <T> void postJson(String host, String path, String body, ResultCallback<T> callback) {
        send(host, path, body, null, callback);
    }

    private <T> void send(final String host, final String path, final String body, final String token,
                          final ResultCallback<T> callback) {
        final Type type = resultType(callback);
        final String requestId = RequestContext.current.getRequestId();
        final String actionId = ActionLog.instance.getActionId();
        EXECUTOR.execute(() -> {
            T result = null;
            if (enabled && host != null && !host.isEmpty()) {
                String text = execute(host + path, body, token, requestId, actionId);
                if (text != null) {
                    result = JsonUtils.fromJson(text, type);
                }
            }
            deliver(callback, result);
        });
    }

    private static <T> void deliver(final ResultCallback<T> callback, final T result) {
        if (callback == null) {
            return;
        }
        Looper main = Looper.getMainLooper();
        if (main == null || main.getThread() == Thread.currentThread()) {
            callback.onResult(result);
        } else {
            new Handler(main).post(() -> callback.onResult(result));
        }
    }

    private String execute(String url, String body, String token, String requestId, String actionId) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
            conn.setReadTimeout(READ_TIMEOUT_MS);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            if (token != null) {
                conn.setRequestProperty("token", token);
            }
            if (requestId != null) {
                conn.setRequestProperty("X-Request-Id", requestId);
            }
            if (actionId != null) {
                conn.setRequestProperty("X-Action-Id", actionId);
            }
            log("POST " + url + " " + body);
            try (OutputStream out = conn.getOutputStream()) {
                out.write((body == null ? "" : body).getBytes(StandardCharsets.UTF_8));
            }
            int status = conn.getResponseCode();
            if (status < 200 || status >= 300) {
                log("<- " + status);
                return null;
            }
            String text;
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] chunk = new byte[8192];
                int n;
                while ((n = in.read(chunk)) > 0) {
                    buf.write(chunk, 0, n);
                }
                text = new String(buf.toByteArray(), StandardCharsets.UTF_8);
            }
            log("<- " + status + " " + text);
            return text;
        } catch (Exception e) {
            log("request failed: " + url + " " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static void log(String msg) {
        if (logEnabled) {
            Log.println(Math.max(Log.VERBOSE, Math.min(Log.ASSERT, logLevel)), TAG, msg);
        }
    }

    /**
     * The result type is the type argument the callback's class gives ResultCallback (or any
     * interface or superclass in between); Object when it gives none, which parses into maps.
     */
    public static Type resultType(Object callback) {
        Type found = callback == null ? null : findTypeArgument(callback.getClass());
        return found != null ? found : Object.class;
    }

    private static Type findTypeArgument(Class<?> clz) {
        while (clz != null && clz != Object.class) {
            for (Type t : clz.getGenericInterfaces()) {
                Type arg = argumentOf(t);
                if (arg != null) {
                    return arg;
                }
            }
            Type arg = argumentOf(clz.getGenericSuperclass());
            if (arg != null) {
                return arg;
            }
            clz = clz.getSuperclass();
        }
        return null;
    }

    private static Type argumentOf(Type t) {
        if (t instanceof ParameterizedType) {
            Type[] args = ((ParameterizedType) t).getActualTypeArguments();
            if (args.length == 1 && (args[0] instanceof Class || args[0] instanceof ParameterizedType)) {
                return args[0];
            }
        }
        if (t instanceof Class && ((Class<?>) t).isInterface()) {
            return findTypeArgument((Class<?>) t);
        }
        return null;
    }

    private String secret() {
        Object secret = requestParams == null ? null : requestParams.get("product_secret");
        return secret == null ? "" : String.valueOf(secret);
    }

    /** md5 hex of the text and the product secret. */
    public String sign(String json) {
        return hex(digest("MD5", json + "&" + secret()));
    }

    /** sha-256 hex of the text and the product secret. */
    public String signV2(String json) {
        return hex(digest("SHA-256", json + "&" + secret()));
    }

    /** HMAC-SHA1 of the text keyed with the product secret, Base64. */
    public String signature(String json) {
        return Base64.encodeToString(hmac("HmacSHA1", json), Base64.NO_WRAP);
    }

    /** HMAC-SHA256 of the text keyed with the product secret, hex. */
    public String signOpenApi(String json) {
        return hex(hmac("HmacSHA256", json));
    }

    /**
     * A body is valid when it is empty or a JSON object whose signature field (sig or signature),
     * if present, matches the text signed before it.
     */
    public boolean isValid(String path, String requestBody) {
        if (requestBody == null || requestBody.isEmpty()) {
            return true;
        }
        try {
            JSONObject json = new JSONObject(requestBody);
            if (json.has("sig")) {
                String sig = json.getString("sig");
                json.remove("sig");
                String text = json.toString();
                return sig.equals(path != null && path.contains("getBundleIdInfo") ? signV2(text) : sign(text));
            }
            if (json.has("signature")) {
                String sig = json.getString("signature");
                json.remove("signature");
                String text = json.toString();
                return sig.equals(path != null && path.contains("openapiSig") ? signOpenApi(text) : signature(text));
            }
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * A call is allowed while the client is enabled (AdvertService.setEnabled); the proxies ask
     * every handler, so no single API may refuse what another serves.
     */
    public boolean checkAllowed(String interfaceName, String methodName) {
        return enabled && methodName != null && !methodName.isEmpty();
    }

    private static byte[] digest(String algorithm, String text) {
        try {
            return MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private byte[] hmac(String algorithm, String text) {
        try {
            Mac mac = Mac.getInstance(algorithm);
            String key = secret();
            mac.init(new SecretKeySpec((key.isEmpty() ? "-" : key).getBytes(StandardCharsets.UTF_8), algorithm));
            return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
