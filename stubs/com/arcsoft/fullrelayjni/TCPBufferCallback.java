// Stand-in for the native relay library's callback type.
package com.arcsoft.fullrelayjni;

public interface TCPBufferCallback {
}
