// Stand-in for the P2P SDK's peer directory and event bus: who is logged on, their full ids, request replies and listeners.
package com.link.core;

import com.h.a.session.NotificationHub;
import com.link.core.config.ClientConfig;
import com.link.core.device.CameraStandIn;
import com.link.core.model.JsonResponse;
import com.link.core.model.P2PResponse;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class ConnectionManager {
    /** Prefix of the full ids of devices seen on the logon server. */
    public static final String DEVICE_PREFIX = "device\\40standin/";

    private static final ConnectionManager INSTANCE = new ConnectionManager();

    public static ConnectionManager getInstance() {
        return INSTANCE;
    }

    private final List<NotificationHub> listeners = new CopyOnWriteArrayList<>();
    private final Map<String, CountDownLatch> waiting = new ConcurrentHashMap<>();
    private final Map<String, P2PResponse> replies = new ConcurrentHashMap<>();
    private volatile boolean loggedOn;

    protected ConnectionManager() {
    }

    public void addListener(NotificationHub listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(NotificationHub listener) {
        listeners.remove(listener);
    }

    public void dispatch(NotificationHub.EventType type, Object data, Map<String, String> extras) {
        for (NotificationHub listener : listeners) {
            listener.dispatch(type, data, extras);
        }
    }

    /** Set by the P2P wrapper when this client logs on to or off the logon server. */
    public void setLoggedOn(boolean loggedOn) {
        this.loggedOn = loggedOn;
    }

    public boolean isLoggedOn() {
        return loggedOn;
    }

    private static String deviceIdOf(String id) {
        if (id == null) {
            return null;
        }
        return id.length() > 18 ? id.substring(id.length() - 18) : id;
    }

    /** A device is reachable over P2P when this client is logged on and the camera is on. */
    public boolean isP2POnline(String id) {
        String deviceId = deviceIdOf(id);
        return loggedOn && ClientConfig.isDeviceId(deviceId) && CameraStandIn.get(deviceId).isOnline();
    }

    public String getFullPeerId(String srcId) {
        return isP2POnline(srcId) ? DEVICE_PREFIX + deviceIdOf(srcId) : null;
    }

    void expectReply(String requestId) {
        waiting.put(requestId, new CountDownLatch(1));
    }

    void forgetReply(String requestId) {
        waiting.remove(requestId);
        replies.remove(requestId);
    }

    P2PResponse awaitReply(String requestId, long timeoutMs) {
        CountDownLatch latch = waiting.get(requestId);
        try {
            if (latch != null) {
                latch.await(timeoutMs, TimeUnit.MILLISECONDS);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        waiting.remove(requestId);
        return replies.remove(requestId);
    }

    /**
     * Hands a message to the peer with this full id. The camera answers at once; its answer goes
     * to whoever waits for it and, as a Setting event, to the listeners. Returns 0 when delivered,
     * -1 when the peer is not reachable.
     */
    public int deliver(String fullId, String message) {
        if (!isP2POnline(fullId)) {
            return -1;
        }
        try {
            JSONObject request = new JSONObject(message);
            CameraStandIn camera = CameraStandIn.get(deviceIdOf(fullId));
            JSONObject reply = camera.handle(request);
            JSONObject content = request.optJSONObject("msgContent");
            JSONObject source = content != null ? content : request;
            String requestId = reply.optString("requestid");
            JsonResponse response = new JsonResponse(requestId, reply.optInt("code"),
                    reply.has("data") ? reply.optString("data") : null,
                    source.optInt("request"), source.optInt("subRequest"));
            CountDownLatch latch = waiting.get(requestId);
            if (latch != null) {
                replies.put(requestId, response);
                latch.countDown();
            }
            dispatch(NotificationHub.EventType.Setting, response, null);
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }
}
