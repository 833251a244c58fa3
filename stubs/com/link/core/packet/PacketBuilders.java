// Stand-in for the P2P SDK's packet builders: the hole-punch packet.
package com.link.core.packet;

import java.io.UnsupportedEncodingException;

public class PacketBuilders {
    public static class PunchPacketBuilder {
        public byte[] build() throws UnsupportedEncodingException {
            return "{\"request\":127}".getBytes("UTF-8");
        }
    }
}
