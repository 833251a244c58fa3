/*
 * Tracks which peers can be hole-punched, and sends punch packets and session requests on a
 * dedicated background looper. Callers run start() to create the HandlerThread. After that,
 * punchIfOnline and punchWithRequest post messages that handleMessage runs one at a time, and
 * stop() tears the thread down and drops the singleton. Separately, onStatusMessage and
 * onRttMessage parse JSON events into punchedPeers and rttMap. Both are keyed as the device id
 * plus "_" and the channel number. isPeerOnline requires a peer to appear in both, with a recent,
 * low RTT.
 */
package com.h.a.p2p;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.link.core.ConnectionManager;
import com.link.core.packet.PacketBuilders;
import com.h.a.session.TcpSession;
import com.v2.clsdk.common.Logger;
import com.v2.clsdk.common.util.SdkException;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class HolePunchManager {
    /**
     * Set by getInstance and cleared by stop(), so a call after stop() builds a new instance with
     * an empty rttMap and punchedPeers.
     */
    private static volatile HolePunchManager instance;

    /**
     * Latest RTT sample per peer key; a new sample for the same key replaces the older one.
     */
    private Map<String, RttInfo> rttMap = new ConcurrentHashMap<>();
    /**
     * Keys of peers reported with status "1"; this class only adds to it, skipping duplicates, and
     * never removes entries.
     */
    private List<String> punchedPeers = new CopyOnWriteArrayList<>();

    /**
     * Static, so the thread and handler belong to the class rather than to the current singleton;
     * stop() clears both.
     */
    private static HandlerThread thread;
    /**
     * Volatile because callers on other threads read it while stop() may null it. Senders copy it
     * to a local first, so a concurrent stop() cannot null it between the check and the send.
     */
    private static volatile Handler handler;

    public static HolePunchManager getInstance() {
        if (instance == null) {
            synchronized (HolePunchManager.class) {
                if (instance == null) {
                    instance = new HolePunchManager();
                }
            }
        }
        return instance;
    }

    /**
     * Must run before any punch request: until the handler exists, sendPunchMessage and
     * sendRequestMessage drop their messages without queueing them.
     */
    public void start() {
        thread = new HandlerThread("HolePunch");
        thread.start();
        handler = new Handler(thread.getLooper()) {
            // at most 10 messages are handled over the lifetime of this handler
            private int handledCount = 0;

            @Override
            public void handleMessage(Message msg) {
                // Message 1 carries a full peer id to punch, and message 2 a TcpSession with its
                // request id in the data bundle. Both kinds count towards the same limit, and
                // messages past it are dropped unhandled.
                switch (msg.what) {
                    case 1:
                        if (handledCount < 10 && msg.obj != null) {
                            String fullPeerId = String.valueOf(msg.obj);
                            punchOldP2P(fullPeerId);
                            handledCount++;
                        }
                        break;
                    case 2:
                        if (handledCount < 10 && msg.obj != null) {
                            TcpSession tcpSession = (TcpSession) msg.obj;
                            Bundle bundle = msg.getData();
                            // A missing bundle yields a null reqId, which is still passed to
                            // sendRequest.
                            String reqId = bundle != null ? bundle.getString("reqid") : null;
                            tcpSession.sendRequest(reqId);
                            handledCount++;
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }


    /**
     * Only peers that ConnectionManager reports as P2P online are queued; others are ignored, with
     * nothing returned to tell the caller.
     */
    public void punchIfOnline(String fullPeerId) {
        if (ConnectionManager.getInstance().isP2POnline(fullPeerId)) {
            sendPunchMessage(fullPeerId);
        }
    }

    /**
     * Unlike punchIfOnline, this queues without any online check.
     */
    public void punchWithRequest(TcpSession tcpSession, String reqId) {
        sendRequestMessage(tcpSession, reqId);
    }


    private void sendPunchMessage(String fullPeerId) {
        Handler h = handler;
        if (h != null) {
            Message msg = h.obtainMessage(1, fullPeerId);
            h.sendMessage(msg);
        }
    }

    private void sendRequestMessage(TcpSession tcpSession, String reqId) {
        Handler h = handler;
        if (h != null) {
            Message msg = h.obtainMessage(2, tcpSession);
            Bundle bundle = new Bundle();
            bundle.putString("reqid", reqId);
            msg.setData(bundle);
            h.sendMessage(msg);
        }
    }


    /**
     * Pending messages are removed before the looper quits, so queued punches do not run. Nulling
     * instance means the next getInstance returns a fresh object that needs start() again.
     */
    public void stop() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (thread != null) {
            thread.quit();
            thread = null;
        }
        rttMap.clear();
        instance = null;
    }

    /**
     * Asks LogonSessionManager for a native session handle for the peer. A handle of 0 means there
     * is no full peer id or no wrapper; then nothing is sent and false is returned. Otherwise one
     * punch packet goes out as frame type 1 with sync set. Exceptions from building or sending are
     * printed and leave the result false.
     */
    private boolean punchOldP2P(String fullPeerId) {
        Logger.debug("HolePunchManager", String.format("HolePunch start oldP2P, %s is Logon online: %s", fullPeerId, ConnectionManager.getInstance().isP2POnline(fullPeerId)));
        long session = LogonSessionManager.getInstance().createSession(fullPeerId);
        Logger.debug("HolePunchManager", "Session = " + session);
        boolean ret = false;
        try {
            byte[] message = new PacketBuilders.PunchPacketBuilder().build();
            if (session != 0) {
                ret = SessionRouter.getInstance().getTcpManager().sendFrame(session, message, 1, true);
                Logger.debug("HolePunchManager", "Send message ret: " + ret);
            }
        } catch (SdkException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (UnsupportedEncodingException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return ret;
    }

    /**
     * Only status "1" adds a peer. The key is deviceid, plus "_" and channelno when channelno is
     * not negative. A missing channelno reads as 0, so {"deviceid":"d1","status":"1"} is stored as
     * "d1_0". Malformed JSON is printed and ignored.
     */
    public void onStatusMessage(int eventType, String data) {
        if (data == null)
            return;
        try {
            final JSONObject jObject = new JSONObject(data);
            final String fullPeerId = jObject.optString("deviceid");
            final String  status = jObject.optString("status");
            int channelNo = jObject.optInt("channelno");
            if ("1".equals(status)) {
                StringBuilder sb = new StringBuilder();
                sb.append(fullPeerId);
                if (channelNo >= 0) {
                    sb.append("_");
                    sb.append(channelNo);
                }
                if (!punchedPeers.contains(sb.toString())) {
                    punchedPeers.add(sb.toString());
                }
            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Only event type 0 with non-empty data is recorded, stamped with the current time. The key is
     * built as in onStatusMessage, so deviceid "d1" with channelno 3 maps to "d1_3". The key is
     * empty only when deviceid is missing and channelno is negative.
     */
    public void onRttMessage(int eventType, String data) {
        if (eventType != 0 || TextUtils.isEmpty(data)) {
            return;
        }
        try {
            JSONObject jObject = new JSONObject(data);
            String deviceId = jObject.optString("deviceid");
            String channelid = jObject.optString("channelId");
            int channelno = jObject.optInt("channelno");
            int rtt = jObject.optInt("rtt");
            StringBuilder sb = new StringBuilder();
            sb.append(deviceId);
            if (channelno >= 0) {
                sb.append("_");
                sb.append(channelno);
            }
            if (!TextUtils.isEmpty(sb.toString())) {
                rttMap.put(sb.toString(), new RttInfo(deviceId, channelno, channelid, rtt, System.currentTimeMillis()));
            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * The argument must already be in the device_channel key form, since both lookups are exact
     * string matches.
     */
    public boolean isPeerOnline(String fullPeerId) {
        return punchedPeers.contains(fullPeerId) && isRttFresh(fullPeerId);
    }

    public RttInfo getRttInfo(String fullPeerId) {
        if (!TextUtils.isEmpty(fullPeerId) && rttMap != null) {
            return rttMap.get(fullPeerId);
        }
        return null;
    }

    /**
     * A sample counts as fresh when its rtt is below 100 and it is under 60000 ms old. For
     * example, rtt 80 stored 30000 ms ago gives true, while rtt 100 or an age of 60000 ms gives
     * false. Empty ids and unknown keys give false.
     */
    public boolean isRttFresh(String fullPeerId) {
        long timeoutThreshold = 60000L;
        long maxRtt = 100;
        if (!TextUtils.isEmpty(fullPeerId)) {
            RttInfo info = rttMap.get(fullPeerId);
            if (info == null)
                return false;
            if (info.getRtt() < maxRtt && (System.currentTimeMillis() - info.getTimestamp()) < timeoutThreshold) {
                return true;
            }
        }
        return false;
    }

    /**
     * Holds one RTT event; the constructor takes channelNo before channelId, unlike the field
     * order, so arguments are easy to swap.
     */
    public class RttInfo {
        private String deviceId;
        private String channelId;
        private int rtt;
        private int channelNo;
        private long timestamp;

        public RttInfo(String deviceId, int channelNo, String channelId, int rtt, long timestamp) {
            this.deviceId = deviceId;
            this.channelId = channelId;
            this.rtt = rtt;
            this.timestamp = timestamp;
            this.channelNo =channelNo;
        }

        public int getRtt() {
            return rtt;
        }

        public long getTimestamp() {
            return timestamp;
        }

        @Override
        public String toString() {
            return "RTTInfo{" +
                    "deviceId='" + deviceId + '\'' +
                    ", channelId='" + channelId + '\'' +
                    ", rtt=" + rtt +
                    ", timestamp=" + timestamp +
                    ", channelNo=" + channelNo +
                    '}';
        }
    }
}
