// Stand-in for the vendor SDK's device connection: wakes a sleeping device over P2P when it is reachable there, else through the relay.
package com.v2.clsdk;

import com.arcsoft.fullrelayjni.FullRelayJni;
import com.link.core.ConnectionManager;
import com.link.core.device.CameraStandIn;
import com.privarex.devicecomponents.Device;

public class DeviceConnection {
    private final Device device;
    private final P2PClient p2pClient = new P2PClient();
    private volatile boolean released;

    public DeviceConnection(Device device) {
        this.device = device;
    }

    public P2PClient getP2PClient() {
        return p2pClient;
    }

    public void release() {
        released = true;
    }

    public class P2PClient {
        /** Sends a wake-up (type 31) to the device; 0 when it took it, -1 otherwise. */
        public int wakeup(String peer, int type) {
            if (released || device == null) {
                return -1;
            }
            String srcId = device.getSrcId();
            String fullId = ConnectionManager.getInstance().getFullPeerId(srcId);
            String message = "{\"request\":" + type + ",\"subRequest\":" + type + ",\"peer\":\"" + peer + "\"}";
            if (fullId != null) {
                return ConnectionManager.getInstance().deliver(fullId, message);
            }
            long link = FullRelayJni.open(device.getRelaySrcId(), device.getRelayServerHost(), device.getRelayServerPort());
            if (link <= 0) {
                return -1;
            }
            try {
                CameraStandIn.get(device.getRelaySrcId()).wakeup();
                return FullRelayJni.request(link, message) == null ? -1 : 0;
            } finally {
                FullRelayJni.close(link);
            }
        }
    }
}
