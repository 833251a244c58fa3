/*
 * Common lifecycle for sessions: open against a peer, report an id, close.
 */
package com.h.a.session;

import com.h.a.c.PeerId;

/**
 * 会话基础接口
 */
public interface BaseSession {
    int open(PeerId peerId, P2PSession p2pSession);
    String getId();
    void close();
}
