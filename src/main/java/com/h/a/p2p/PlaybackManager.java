/*
 * Keeps the login state of the playback relay and a map of open relay links keyed by stream flag.
 * initTcpBuffer supplies the host and port, and connect supplies the account. Each stream call
 * then goes through linkFor, which reuses a live link or opens one for the stream's source id, but
 * only while connected. stop and reset close every link through close, and reset then restores the
 * connected flag from the stored account. One shared instance is reached through getInstance.
 */
package com.h.a.p2p;

import android.text.TextUtils;

import com.arcsoft.fullrelayjni.FullRelayJni;
import com.arcsoft.fullrelayjni.SDCardInfo;
import com.arcsoft.fullrelayjni.TCPBufferCallback;
import com.h.a.c.PeerId;
import com.h.a.c.TcpBufferConfig;
import com.h.a.session.P2PSession;
import com.h.a.session.PlaybackSession;
import com.v2.clsdk.common.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The playback side of the relay: logs in to the TCP buffer with the account of the last connect
 * and keeps one relay link per playback stream (keyed by stream flag, "srcId_..." ).
 */
public class PlaybackManager implements PlaybackSession {
    private static final String TAG = "PlaybackManager";
    /**
     * Volatile so the double-checked lock in getInstance never hands out a partly built instance.
     */
    private static volatile PlaybackManager instance;

    public static PlaybackManager getInstance() {
        if (instance == null) {
            synchronized (PlaybackManager.class) {
                if (instance == null) {
                    instance = new PlaybackManager();
                }
            }
        }
        return instance;
    }

    /**
     * Set by initTcpBuffer; while it is null, links open with a null host and port 0.
     */
    private TcpBufferConfig config;
    private TCPBufferCallback callback;
    private String account;
    private String token;
    /**
     * True exactly when the last connect gave a non-empty account; linkFor, getStreamUrl,
     * writeBuffer and sendFrame refuse work while it is false.
     */
    private volatile boolean connected;
    /**
     * Starts true; setPlaying changes it, and sendFrame reports false while it is false.
     */
    private volatile boolean playing = true;
    /**
     * Maps each stream flag to its native link handle; only handles above zero are stored.
     */
    private final Map<String, Long> links = new ConcurrentHashMap<>();
    private final Map<String, Integer> options = new ConcurrentHashMap<>();
    private final Map<String, Boolean> downloading = new ConcurrentHashMap<>();
    /**
     * Running sum of the bytes accepted by writeBuffer, read back by getPosition; nothing resets
     * it.
     */
    private long written;

    private PlaybackManager() {
    }

    public void initTcpBuffer(TcpBufferConfig config, TCPBufferCallback callback) {
        this.config = config;
        this.callback = callback;
        Logger.info(TAG, "initTcpBuffer host=" + (config == null ? null : config.getHost()));
    }

    public void connect(String account, String token, String host, String clientId, String productKey) {
        this.account = account;
        this.token = token;
        // Only the account decides the connected state; host, client id and product key are not
        // kept.
        this.connected = !TextUtils.isEmpty(account);
        Logger.info(TAG, "connect account=" + account + ", connected=" + connected);
    }

    public void stop() {
        connected = false;
        close();
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Cuts the flag at the first underscore found from index 6 on, so earlier underscores stay: in
     * "cam1_xy_0" that underscore is at index 7, giving "cam1_xy". A flag with no underscore there
     * is returned whole.
     */
    private static String srcIdOf(String streamFlag) {
        if (streamFlag == null) {
            return null;
        }
        int cut = streamFlag.indexOf('_', 6);
        return cut > 0 ? streamFlag.substring(0, cut) : streamFlag;
    }

    /**
     * Returns the live handle for a stream, or 0 when not connected, when the flag is empty or
     * when the relay refuses to open.
     */
    private long linkFor(String streamFlag) {
        if (!connected || TextUtils.isEmpty(streamFlag)) {
            return 0;
        }
        Long handle = links.get(streamFlag);
        if (handle != null && FullRelayJni.isOpen(handle)) {
            return handle;
        }
        // remove(key, value) succeeds only for a thread that still sees this stale handle mapped,
        // so two callers can't both close it.
        if (handle != null && links.remove(streamFlag, handle)) {
            FullRelayJni.close(handle);
        }
        String host = config == null ? null : config.getHost();
        int port = config == null ? 0 : config.port;
        // The link targets the source id cut from the flag, while the map key stays the whole
        // flag.
        long opened = FullRelayJni.open(srcIdOf(streamFlag), host, port);
        // A non-positive handle is a failure; nothing is stored, so the next call tries to open
        // again.
        if (opened <= 0) {
            return 0;
        }
        links.put(streamFlag, opened);
        return opened;
    }

    @Override
    public int open(PeerId peerId, P2PSession p2pSession) {
        // The peer's full id serves as the stream flag; a null peer gives no link and -1.
        long handle = linkFor(peerId == null ? null : peerId.getFullId());
        if (handle <= 0) {
            return -1;
        }
        if (p2pSession != null) {
            // The P2P session's peer id is sent as the request body, and the answer's "code" is
            // returned. The result is -1 when there is no answer, when it isn't JSON or when it
            // has no code.
            String reply = FullRelayJni.request(handle, p2pSession.getPeerId());
            try {
                return reply == null ? -1 : new JSONObject(reply).optInt("code", -1);
            } catch (JSONException e) {
                return -1;
            }
        }
        return 0;
    }

    @Override
    public String getId() {
        // Identifies this manager by the account of the last connect; null before any connect.
        return account;
    }

    /** Drops the relay links; the login stays, so they open again on next use. */
    @Override
    public void close() {
        for (Long handle : links.values()) {
            FullRelayJni.close(handle);
        }
        links.clear();
    }

    @Override
    public int setStreamOption(String streamFlag, int option) {
        if (streamFlag == null) {
            return -1;
        }
        options.put(streamFlag, option);
        return 0;
    }

    @Override
    public int queryDiskUsage(String playFlag, SDCardInfo.SDCardUsage usage) {
        long handle = linkFor(playFlag);
        if (handle <= 0 || usage == null) {
            return -1;
        }
        // 1792 with sub request 85 is the same SD card query that TcpSessionImpl builds from
        // REQ_SETTING_GET and REQ_SDCARD_INFO.
        String reply = FullRelayJni.request(handle, "{\"request\":1792,\"subRequest\":85}");
        // A missing or malformed reply, a bad data array or a non-numeric size all end in -1
        // through the catch.
        try {
            JSONObject json = new JSONObject(reply);
            if (json.optInt("code", -1) != 0) {
                return -1;
            }
            JSONArray cards = new JSONArray(json.optString("data"));
            // Sizes are reset and then summed over every card, so cards of "32" and "64" total 96;
            // on a failure after this point the fields keep partial sums.
            usage.totalsize = 0;
            usage.freesize = 0;
            for (int i = 0; i < cards.length(); i++) {
                usage.totalsize += Long.parseLong(cards.getJSONObject(i).optString("total", "0"));
                usage.freesize += Long.parseLong(cards.getJSONObject(i).optString("remain", "0"));
            }
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }

    @Override
    public int writeBuffer(byte[] data) {
        if (data == null || !connected) {
            return -1;
        }
        written += data.length;
        return data.length;
    }

    @Override
    public long getPosition() {
        return written;
    }

    @Override
    public String getStreamUrl(String streamFlag) {
        if (!connected || TextUtils.isEmpty(streamFlag)) {
            return null;
        }
        String host = config == null ? null : config.getHost();
        return "relay://" + (host == null ? "" : host) + "/" + streamFlag;
    }

    @Override
    public void setStreamFlag(String streamFlag, boolean isDownloading) {
        if (streamFlag != null) {
            downloading.put(streamFlag, isDownloading);
        }
    }

    @Override
    public void setPlaying(boolean isPlaying) {
        this.playing = isPlaying;
        // Also tells the relay library whether the network is up.
        FullRelayJni.setNetworkUp(isPlaying);
    }

    @Override
    public boolean sendFrame(long streamReadLen, byte[] frames, int frameLen, boolean isKeyFrame) {
        return connected && playing && frames != null && frameLen <= frames.length;
    }

    @Override
    public String getPeerInfo(String streamFlag) {
        // Answers only for flags with a stored link, giving the source id that link was opened
        // for.
        Long handle = streamFlag == null ? null : links.get(streamFlag);
        return handle == null ? null : srcIdOf(streamFlag);
    }

    @Override
    public void reset() {
        // stop clears every link and the connected flag, which is then set again from the stored
        // account without a new connect, so a non-empty account comes back connected with no links
        // open.
        stop();
        connected = !TextUtils.isEmpty(account);
    }

    @Override
    public String getStreamKey(String streamFlag) {
        // Joins the token of the last connect and the flag, e.g. "t1/cam1_xy_0"; null without a
        // token or a flag.
        return TextUtils.isEmpty(token) || streamFlag == null ? null : token + "/" + streamFlag;
    }
}
