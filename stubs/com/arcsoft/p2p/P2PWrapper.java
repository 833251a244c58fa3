// Stand-in for the native P2P library (JNI): start/stop, logon to the XMPP server, app objects and messages to peers, all in process; messages go to the camera stand-ins through com.link.core.ConnectionManager.
package com.arcsoft.p2p;

import android.content.Context;
import android.text.TextUtils;

import com.h.a.p2p.HolePunchManager;
import com.link.core.ConnectionManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class P2PWrapper {
    private static volatile P2PWrapper instance;

    public static P2PWrapper getInstance(P2PWrapperCallback callback) {
        if (instance == null) {
            synchronized (P2PWrapper.class) {
                if (instance == null) {
                    instance = new P2PWrapper();
                }
            }
        }
        instance.callback = callback;
        return instance;
    }

    private P2PWrapperCallback callback;
    private volatile boolean started;
    private volatile boolean networkUp = true;
    private volatile String xmppHost;
    private volatile int xmppPort;
    private volatile String productKey;
    private final AtomicLong nextHandle = new AtomicLong(1);
    private final Map<Long, String> appObjects = new ConcurrentHashMap<>();
    private final long nativeHandle = 0x5032500L;

    private P2PWrapper() {
    }

    public void SetLogMode(boolean toFile, boolean verbose) {
    }

    /** Returns 0 when started; -1 without an app id or XMPP address. */
    public int StartP2P(String appId, String appKey, String productKey, Context context, int mode, boolean debug,
                        String xmppIp, int xmppPort) {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(xmppIp)) {
            return -1;
        }
        this.productKey = productKey;
        this.xmppHost = xmppIp;
        this.xmppPort = xmppPort;
        started = true;
        return 0;
    }

    public void HideOtherProductNode(boolean hide) {
    }

    public void StopP2P() {
        started = false;
        appObjects.clear();
        ConnectionManager.getInstance().setLoggedOn(false);
    }

    public long GetNativeP2PHandle() {
        return started ? nativeHandle : 0;
    }

    public String GetSdkVersion() {
        return "standin-1.0";
    }

    public void SetXmppServerAddr(String host, int port) {
        this.xmppHost = host;
        this.xmppPort = port;
    }

    /** Token logon: 0 when started and given a token, -3 (server unreachable) without network, else -5. */
    public int AccessToken(int type, String unifiedId, String token, String selfId) {
        if (!started) {
            return -1;
        }
        if (!networkUp) {
            return -3;
        }
        if (TextUtils.isEmpty(token)) {
            return -5;
        }
        ConnectionManager.getInstance().setLoggedOn(true);
        return 0;
    }

    /** Account logon: 0 when started and given a user and password, -3 without network, else -5. */
    public int Login(int type, String user, String password, String a, String b, String c) {
        if (!started) {
            return -1;
        }
        if (!networkUp) {
            return -3;
        }
        if (TextUtils.isEmpty(user) || TextUtils.isEmpty(password)) {
            return -5;
        }
        ConnectionManager.getInstance().setLoggedOn(true);
        return 0;
    }

    public void Logout(boolean wait) {
        ConnectionManager.getInstance().setLoggedOn(false);
    }

    public long CreateAppObjByFullId(String fullId, boolean relay) {
        if (!started || !ConnectionManager.getInstance().isP2POnline(fullId)) {
            return 0;
        }
        long handle = nextHandle.getAndIncrement();
        appObjects.put(handle, fullId);
        return handle;
    }

    public void DestroyAppObj(long handle) {
        appObjects.remove(handle);
    }

    /** Sends a message to a peer; 0 when delivered, -1 otherwise. */
    public int SendMessage(String fullId, String message, int timeoutMs, boolean reliable, boolean encrypt) {
        if (!started || !networkUp) {
            return -1;
        }
        return ConnectionManager.getInstance().deliver(fullId, message);
    }

    /**
     * Sends data on an app object; true when its peer is reachable. A reachable peer's status
     * and round trip are reported to the hole-punch bookkeeping, as the native layer does.
     */
    public boolean SendData(long handle, byte[] data, int type, boolean sync) {
        String fullId = appObjects.get(handle);
        long sent = System.currentTimeMillis();
        boolean ok = started && networkUp && fullId != null && data != null
                && ConnectionManager.getInstance().isP2POnline(fullId);
        if (ok) {
            String deviceId = fullId.length() > 18 ? fullId.substring(fullId.length() - 18) : fullId;
            int rtt = (int) (System.currentTimeMillis() - sent);
            HolePunchManager.getInstance().onStatusMessage(0,
                    "{\"deviceid\":\"" + deviceId + "\",\"status\":\"1\",\"channelno\":-1}");
            HolePunchManager.getInstance().onRttMessage(0,
                    "{\"deviceid\":\"" + deviceId + "\",\"channelId\":\"\",\"channelno\":-1,\"rtt\":" + rtt + "}");
        }
        return ok;
    }

    public void SetNetworkStatus(boolean up) {
        this.networkUp = up;
    }

    /** 1 for a direct link to a reachable peer, 0 when unreachable. */
    public int GetP2pConnectType(String fullId) {
        return started && ConnectionManager.getInstance().isP2POnline(fullId) ? 1 : 0;
    }

    public boolean SetProductKeyInfo(String productId, String productKey, String productSecret, String licenseKey) {
        return !TextUtils.isEmpty(productKey) && !TextUtils.isEmpty(productSecret);
    }
}
