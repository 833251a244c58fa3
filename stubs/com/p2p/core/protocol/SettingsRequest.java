// Stand-in for the P2P protocol's settings request: sets one camera setting (sub request) to a value.
package com.p2p.core.protocol;

public class SettingsRequest extends com.link.core.model.P2PRequest {
    public SettingsRequest(int request, int subRequest, int value, String srcId) {
        super(request, subRequest);
        putParam("value", value);
        setSrcId(srcId);
    }
}
