// Stand-in for the native P2P library's callback type (the stand-in wrapper reports through com.link.core.ConnectionManager instead).
package com.arcsoft.p2p;

public interface P2PWrapperCallback {
}
