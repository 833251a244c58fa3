// Stand-in for the peer SDK's listener type.
package com.peer.sdk.config;

public interface P2PListener {
}
