package com.h.a.p2p;

import com.arcsoft.fullrelayjni.SDCardInfo;
import com.h.a.c.StreamRequest;

/**
 * A stream session to a camera reached over the older P2P network: the camera is addressed by its
 * full peer id, and SD card queries go over the logon (XMPP) session.
 */
public class P2PSessionImpl extends TcpSessionImpl {
    private final long p2pHandle;
    private final String fullPeerId;

    public P2PSessionImpl(long p2pHandle, String srcId, String fullPeerId) {
        super(new StreamRequest(null, null, null, null, null, null, srcId, 0, null, null, -1, false, null,
                null, false, null, null, null, null, -1));
        this.p2pHandle = p2pHandle;
        this.fullPeerId = fullPeerId;
    }

    @Override
    public String getId() {
        return fullPeerId;
    }

    public long getP2PHandle() {
        return p2pHandle;
    }

    @Override
    public int queryDiskUsage(SDCardInfo.SDCardUsage usage, String fileName) {
        return LogonSessionManager.getInstance().queryDiskUsage(fullPeerId, usage);
    }
}
