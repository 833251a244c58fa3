// Stand-in for the vendor SDK's device client: SD card facts read from the device over its stream session.
package com.v2.clsdk;

import com.arcsoft.fullrelayjni.SDCardInfo;
import com.h.a.session.TcpSession;
import com.privarex.devicecomponents.Device;

public class DeviceClient {
    private final Device device;

    public DeviceClient(Device device) {
        this.device = device;
    }

    /** Fills the card's total and free bytes; 0 when the device answered, -1 otherwise. */
    public int getSdCardUsage(SDCardInfo.SDCardUsage usage) {
        TcpSession session = new DeviceSession(device).getTcpSession(false, true, true);
        if (session == null) {
            session = new DeviceSession(device).getTcpSession(false, false, false);
        }
        return session == null ? -1 : session.queryDiskUsage(usage, null);
    }
}
