/*
 * Wraps one native relay handle for one stream request, which ensureOpen opens lazily for the
 * request's target id at the current relay address. It reopens the handle when the library reports
 * it closed and reapplies any AP address. Camera requests go through call, which builds a JSON
 * envelope and parses the reply, while readData and writeData carry frames and talk audio over the
 * same handle. state moves from IDLE to CONNECTED on the first open, between CONNECTED and PAUSED
 * through pause and resume, to ERROR when opening fails, and to CLOSED on close, after which
 * nothing opens again.
 */
package com.h.a.p2p;

import android.text.TextUtils;

import com.arcsoft.fullrelayjni.FullRelayJni;
import com.arcsoft.fullrelayjni.SDCardInfo;
import com.arcsoft.fullrelayjni.TCPBufferCallback;
import com.arcsoft.fullrelayjni.TimelineDef;
import com.h.a.SessionCache;
import com.h.a.c.PeerId;
import com.h.a.c.StreamRequest;
import com.h.a.session.P2PSession;
import com.h.a.session.TcpSession;
import com.p2p.client.session.StreamSession;
import com.v2.clsdk.common.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A stream session to one camera through the relay (TCP buffer): live or SD card frames, talk
 * audio and requests to the camera. The link opens on first use and reopens after a relay change.
 */
public class TcpSessionImpl implements TcpSession, StreamSession {
    private static final String TAG = "TcpSessionImpl";

    public static final int STATE_IDLE = 0;
    public static final int STATE_CONNECTED = 1;
    public static final int STATE_PAUSED = 2;
    public static final int STATE_CLOSED = 3;
    /**
     * ERROR is not final: the next ensureOpen tries to open again, and only CLOSED stops it.
     */
    public static final int STATE_ERROR = -1;

    /** Request codes of the relay protocol. */
    static final int REQ_SETTING_GET = 1792;
    /**
     * 0x55 is 85. In this class each other code is sent as both request and sub request, while
     * REQ_SDCARD_INFO goes with REQ_SETTING_GET.
     */
    static final int REQ_SDCARD_INFO = 0x55;
    static final int REQ_LIVE_COUNT = 0x70;
    static final int REQ_PUNCH = 0x7f;
    static final int REQ_TIMELINE = 0x80;

    /** Sets the STUN/TURN servers every relay link uses. */
    public static void configure(String stunHost, int stunPort, String turnHost, int turnPort, TCPBufferCallback callback) {
        FullRelayJni.configure(stunHost, stunPort, turnHost, turnPort, callback);
    }

    private final StreamRequest request;
    /**
     * Native link handle; 0 when none is open, and only values above zero count as open.
     */
    private long handle;
    private int state = STATE_IDLE;
    private SessionCache listener;
    private String relayHost;
    private int relayPort;
    private String apIp;
    private int apPort;
    /**
     * Media time set by the last seek, with seekAt holding the wall time it happened; -1 means no
     * seek yet.
     */
    private long seekBase = -1;
    private long seekAt;
    /**
     * Wall time of the last frame that readData returned, given out by getTimestamp.
     */
    private long lastTimestamp;
    private long bytesReceived;

    public TcpSessionImpl(StreamRequest request) {
        this.request = request;
        // Without a relay config, the address stays null and 0 until setRelayAddress.
        if (request != null && request.relayConfig != null) {
            this.relayHost = request.relayConfig.relayHost;
            this.relayPort = request.relayConfig.port;
        }
    }

    /**
     * Returns true with a live handle, opening one when needed; a CLOSED session never reopens.
     */
    private synchronized boolean ensureOpen() {
        if (state == STATE_CLOSED) {
            return false;
        }
        if (handle > 0 && FullRelayJni.isOpen(handle)) {
            return true;
        }
        // The library reports the old handle dead, so it is released before a new one replaces it.
        if (handle > 0) {
            FullRelayJni.close(handle);
        }
        handle = FullRelayJni.open(request.getTargetId(), relayHost, relayPort);
        if (handle <= 0) {
            Logger.info(TAG, "open failed for " + request.getTargetId() + ": " + handle);
            handle = 0;
            state = STATE_ERROR;
            return false;
        }
        // An AP address set earlier through updateApMode carries over to every new link.
        if (!TextUtils.isEmpty(apIp)) {
            FullRelayJni.setApAddress(handle, apIp, apPort);
        }
        // A reopen while paused keeps the session paused, so readData still returns nothing until
        // resume.
        if (state != STATE_PAUSED) {
            state = STATE_CONNECTED;
        }
        return true;
    }

    /** Sends a request and returns the camera's answer, or null when it could not be reached. */
    private JSONObject call(int req, int sub, JSONObject params) {
        if (!ensureOpen()) {
            return null;
        }
        try {
            JSONObject msg = new JSONObject();
            // The id joins the target id and System.nanoTime(), e.g. "cam1_8123456".
            msg.put("requestid", request.getTargetId() + "_" + System.nanoTime());
            msg.put("request", req);
            msg.put("subRequest", sub);
            msg.put("channel", request.channelNo);
            if (params != null) {
                msg.put("params", params);
            }
            String reply = FullRelayJni.request(handle, msg.toString());
            // Null means either an unreachable relay or a reply that isn't JSON, so callers can't
            // tell the two apart.
            return reply == null ? null : new JSONObject(reply);
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public int open(PeerId peerId, P2PSession p2pSession) {
        if (!ensureOpen()) {
            return -1;
        }
        // Without a P2P session only the link is needed; with one, its peer id is sent and the
        // reply's code is returned.
        if (p2pSession == null) {
            return 0;
        }
        try {
            String reply = FullRelayJni.request(handle, p2pSession.getPeerId());
            return reply == null ? -1 : new JSONObject(reply).optInt("code", -1);
        } catch (JSONException e) {
            return -1;
        }
    }

    @Override
    public String getId() {
        // The id is the target id, an underscore, and then the suffix built from suffixFlag and
        // type.
        return request.getTargetId() + "_" + StreamRequest.buildSuffix(request.suffixFlag, request.type);
    }

    @Override
    public synchronized void close() {
        if (handle > 0) {
            FullRelayJni.close(handle);
            handle = 0;
        }
        // CLOSED is set even when no link was open, so later calls fail instead of reopening; this
        // session's entry in the listener's cache is removed too.
        state = STATE_CLOSED;
        if (listener != null) {
            listener.removeValue(this);
        }
    }

    @Override
    public int queryDiskUsage(SDCardInfo.SDCardUsage usage, String fileName) {
        // The file name is not used; the camera reports every card, and their sizes are summed as
        // in PlaybackManager.queryDiskUsage.
        JSONObject reply = call(REQ_SETTING_GET, REQ_SDCARD_INFO, null);
        if (reply == null || reply.optInt("code", -1) != 0 || usage == null) {
            return -1;
        }
        try {
            JSONArray cards = new JSONArray(reply.optString("data"));
            usage.totalsize = 0;
            usage.freesize = 0;
            for (int i = 0; i < cards.length(); i++) {
                JSONObject card = cards.getJSONObject(i);
                usage.totalsize += Long.parseLong(card.optString("total", "0"));
                usage.freesize += Long.parseLong(card.optString("remain", "0"));
            }
            return 0;
        } catch (JSONException | NumberFormatException e) {
            return -1;
        }
    }

    @Override
    public int searchTimeline(TimelineDef.InTimeLineParam inParam, TimelineDef.OutTimeLineParam outParam, String fileName) {
        JSONObject params = new JSONObject();
        try {
            // Without inParam the request carries an empty params object.
            if (inParam != null) {
                params.put("start", inParam.startTime);
                params.put("end", inParam.endTime);
            }
        } catch (JSONException ignored) {
        }
        JSONObject reply = call(REQ_TIMELINE, REQ_TIMELINE, params);
        if (reply == null || reply.optInt("code", -1) != 0) {
            return -1;
        }
        if (outParam != null) {
            // Old sections are dropped before filling, and each entry of data is a two-number
            // array, so "[[100,200],[300,450]]" yields the pairs {100,200} and {300,450}. A
            // malformed entry returns -1 and keeps the sections read so far.
            outParam.sections.clear();
            try {
                JSONArray sections = new JSONArray(reply.optString("data", "[]"));
                for (int i = 0; i < sections.length(); i++) {
                    JSONArray s = sections.getJSONArray(i);
                    outParam.sections.add(new long[]{s.getLong(0), s.getLong(1)});
                }
            } catch (JSONException e) {
                return -1;
            }
        }
        return 0;
    }

    @Override
    public long getTime() {
        // After seek(1000) at wall time 5000, a call at 5300 returns 1300; before any seek, or
        // after seeking to a negative time, this is plain wall time.
        if (seekBase >= 0) {
            return seekBase + (System.currentTimeMillis() - seekAt);
        }
        return System.currentTimeMillis();
    }

    @Override
    public void sendCommand(int cmdId, long len, String keyData, String param) {
        JSONObject params = new JSONObject();
        try {
            params.put("len", len);
            params.put("key", keyData);
            params.put("param", param);
        } catch (JSONException ignored) {
        }
        // cmdId is both the request and the sub request; the reply is dropped, so failures are not
        // reported.
        call(cmdId, cmdId, params);
    }

    @Override
    public void seek(long targetTime) {
        seekBase = targetTime;
        seekAt = System.currentTimeMillis();
    }

    @Override
    public void setListener(SessionCache listener) {
        this.listener = listener;
    }

    @Override
    public boolean isConnected() {
        // Only checks the current handle and never opens one, unlike ensureOpen.
        return handle > 0 && FullRelayJni.isOpen(handle);
    }

    @Override
    public synchronized void updateApMode(String ip, int port, String token, String keyData, String param) {
        // Stored so that ensureOpen applies it to later links; a live link is updated at once.
        this.apIp = ip;
        this.apPort = port;
        if (handle > 0) {
            FullRelayJni.setApAddress(handle, ip, port);
        }
    }

    @Override
    public synchronized byte[] readData(int checkRecord, int status, String fileName) {
        // A paused session returns null without touching the link; otherwise a dead link is
        // reopened first.
        if (state == STATE_PAUSED || !ensureOpen()) {
            return null;
        }
        byte[] frame = FullRelayJni.readFrame(handle);
        // Only real frames count toward bytesReceived and move lastTimestamp.
        if (frame != null) {
            bytesReceived += frame.length;
            lastTimestamp = System.currentTimeMillis();
        }
        return frame;
    }

    /** Returns the camera's live viewer counts (JSON), or null when it could not be asked. */
    @Override
    public String getStreamInfo(String fileName) {
        JSONObject params = new JSONObject();
        try {
            // The file name is sent as the "peer" parameter.
            params.put("peer", fileName);
        } catch (JSONException ignored) {
        }
        JSONObject reply = call(REQ_LIVE_COUNT, REQ_LIVE_COUNT, params);
        return reply == null || reply.optInt("code", -1) != 0 ? null : reply.optString("data", null);
    }

    @Override
    public synchronized void setRelayAddress(String ip, int port) {
        // As with the AP address, kept for reopens and pushed to a live link.
        this.relayHost = ip;
        this.relayPort = port;
        if (handle > 0) {
            FullRelayJni.setRelayAddress(handle, ip, port);
        }
    }

    @Override
    public void writeData(byte[] data) {
        if (ensureOpen()) {
            // Audio is dropped without notice when no link can be opened.
            FullRelayJni.writeAudio(handle, data);
        }
    }

    @Override
    public void sendRequest(String reqId) {
        JSONObject params = new JSONObject();
        try {
            params.put("reqid", reqId);
        } catch (JSONException ignored) {
        }
        call(REQ_PUNCH, REQ_PUNCH, params);
    }

    /** Bit 0x8: the stream is encrypted with the iv2 key it was opened with. */
    @Override
    public int getFeature() {
        return TextUtils.isEmpty(request.iv2) ? 0 : 8;
    }

    @Override
    public boolean isActive() {
        // Needs both the CONNECTED state and a live native link, so a paused or dropped session is
        // not active.
        return state == STATE_CONNECTED && isConnected();
    }

    @Override
    public long getTimestamp() {
        return lastTimestamp;
    }

    @Override
    public synchronized void pause() {
        // pause and resume only move between CONNECTED and PAUSED; from IDLE, ERROR or CLOSED they
        // do nothing.
        if (state == STATE_CONNECTED) {
            state = STATE_PAUSED;
        }
    }

    @Override
    public synchronized void resume() {
        if (state == STATE_PAUSED) {
            state = STATE_CONNECTED;
        }
    }

    @Override
    public int getState() {
        return state;
    }

    public long getBytesReceived() {
        return bytesReceived;
    }

    /** Hands back a frame buffer from readData once the caller is done with it. */
    public void recycle(byte[] data) {
        if (data != null) {
            // Zero-fills the frame bytes; the array is not kept here.
            java.util.Arrays.fill(data, (byte) 0);
        }
    }

    public StreamRequest getRequest() {
        return request;
    }
}
