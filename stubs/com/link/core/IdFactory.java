// Stand-in for the P2P SDK's request factory.
package com.link.core;

import com.h.a.session.P2PSession;
import com.link.core.device.CameraStandIn;
import com.link.core.model.P2PRequest;

public class IdFactory {
    public static P2PSession createStreamUrlSession(String srcId, int channel) {
        P2PRequest request = new P2PRequest(CameraStandIn.REQ_STREAM_URL, CameraStandIn.REQ_STREAM_URL);
        request.setSrcId(srcId);
        request.setChannel(channel);
        return request;
    }

    public static P2PSession createSdCardInfoSession() {
        return new P2PRequest(1792, CameraStandIn.REQ_SDCARD_INFO);
    }
}
