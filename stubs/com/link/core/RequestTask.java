// Stand-in for the P2P SDK's synchronous request: sends a request to a peer and waits for its answer.
package com.link.core;

import com.h.a.c.PeerId;
import com.h.a.session.P2PSession;
import com.link.core.model.P2PRequest;
import com.link.core.model.P2PResponse;

import java.util.UUID;

public class RequestTask {
    public interface RequestHandler {
        int handle(String sessionId, P2PSession session);
    }

    private final PeerId peerId;
    private final int type;
    private final RequestHandler handler;
    private final P2PSession session;

    public RequestTask(PeerId peerId, int type, Object extra, RequestHandler handler, P2PSession session) {
        this.peerId = peerId;
        this.type = type;
        this.handler = handler;
        this.session = session;
    }

    /**
     * Sends the request and waits up to the request's timeout for the answer. Returns a response
     * with the send error when sending fails, null when no answer came in time (a timeout of 0
     * sends without waiting; the answer then only reaches the listeners).
     */
    public P2PResponse execute() {
        String id = session instanceof P2PRequest ? ((P2PRequest) session).getRequestId() : UUID.randomUUID().toString();
        int timeout = session instanceof P2PRequest ? ((P2PRequest) session).getTimeout() : 30000;
        ConnectionManager manager = ConnectionManager.getInstance();
        if (timeout > 0) {
            manager.expectReply(id);
        }
        int ret = handler == null ? -1 : handler.handle(id, session);
        if (ret < 0) {
            manager.forgetReply(id);
            return new P2PResponse(id, ret);
        }
        if (timeout <= 0) {
            return null;
        }
        return manager.awaitReply(id, timeout);
    }
}
