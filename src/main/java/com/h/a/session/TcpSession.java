/*
 * One stream to a device, opened against a peer. It reads and writes data, sends commands and
 * requests, seeks and pauses, and queries disk usage, timeline and stream info by file name. The
 * router keeps instances cached and repoints them in place.
 */
package com.h.a.session;

import com.arcsoft.fullrelayjni.SDCardInfo;
import com.arcsoft.fullrelayjni.TimelineDef;
import com.h.a.SessionCache;
import com.h.a.c.PeerId;

/**
 * 实时流会话
 * 继承自 BaseSession
 */
public interface TcpSession extends BaseSession {
    int queryDiskUsage(SDCardInfo.SDCardUsage usage, String fileName);
    int searchTimeline(TimelineDef.InTimeLineParam inParam, TimelineDef.OutTimeLineParam outParam, String fileName);
    @Override
    int open(PeerId peerId, P2PSession p2pSession);
    long getTime();
    void sendCommand(int cmdId, long len, String keyData, String param);
    void seek(long targetTime);
    void setListener(SessionCache listener);
    @Deprecated
    boolean isConnected();
    void updateApMode(String ip, int port, String token, String keyData, String param);
    byte[] readData(int checkRecord, int status, String fileName);
    String getStreamInfo(String fileName);
    /**
     * Called by the router on cached sessions when a new relay host and port arrive, instead of
     * replacing the session.
     */
    void setRelayAddress(String ip, int port);
    void writeData(byte[] data);
    void sendRequest(String request);
    /**
     * The router reuses a cached session only when bit 0x8 of this value matches whether an iv2
     * value was supplied.
     */
    int getFeature();
    @Deprecated
    boolean isActive();
    long getTimestamp();

    void pause();

    void resume();

    int getState();
}
