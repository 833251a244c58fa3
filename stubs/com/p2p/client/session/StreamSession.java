// Stand-in for the P2P client SDK's stream session type: the session layer's TCP session (com.h.a.p2p.TcpSessionImpl implements it).
package com.p2p.client.session;

import com.h.a.session.TcpSession;

public interface StreamSession extends TcpSession {
}
