// Stand-in for the vendor SDK's settings query: sends a settings request to a device (over P2P when it is logged on there, else through the relay) and waits for its answer.
package com.v2.clsdk.request;

import com.arcsoft.fullrelayjni.FullRelayJni;
import com.h.a.c.PeerId;
import com.h.a.p2p.LogonSessionManager;
import com.h.a.session.NotificationHub;
import com.h.a.session.P2PSession;
import com.link.core.ConnectionManager;
import com.link.core.RequestTask;
import com.link.core.model.JsonResponse;
import com.link.core.model.P2PRequest;
import com.peer.sdk.model.P2PResponse;
import com.privarex.devicecomponents.Device;

import org.json.JSONObject;

public class DeviceSettingsQuery {
    private final Device device;
    private final P2PSession session;

    public DeviceSettingsQuery(Device device, P2PSession session) {
        this.device = device;
        this.session = session;
    }

    /** The device's answer; a response with code -1 when it could not be reached, null when it did not answer in time. */
    public P2PResponse execute() {
        if (device == null || session == null) {
            return null;
        }
        String fullId = ConnectionManager.getInstance().getFullPeerId(device.getSrcId());
        if (fullId != null) {
            final PeerId peerId = new PeerId(fullId);
            return new RequestTask(peerId, 1, null,
                    (sessionId, s) -> LogonSessionManager.getInstance().open(peerId, s), session).execute();
        }
        String requestId = session instanceof P2PRequest ? ((P2PRequest) session).getRequestId() : null;
        long link = FullRelayJni.open(device.getRelaySrcId(), device.getRelayServerHost(), device.getRelayServerPort());
        if (link <= 0) {
            return new com.link.core.model.P2PResponse(requestId, -1);
        }
        try {
            String reply = FullRelayJni.request(link, session.getPeerId());
            if (reply == null) {
                return new com.link.core.model.P2PResponse(requestId, -1);
            }
            JSONObject json = new JSONObject(reply);
            JSONObject sent = new JSONObject(session.getPeerId());
            JSONObject content = sent.optJSONObject("msgContent");
            JSONObject source = content != null ? content : sent;
            JsonResponse response = new JsonResponse(requestId, json.optInt("code", -1),
                    json.has("data") ? json.optString("data") : null, source.optInt("request"), source.optInt("subRequest"));
            ConnectionManager.getInstance().dispatch(NotificationHub.EventType.Setting, response, null);
            return response;
        } catch (Exception e) {
            return new com.link.core.model.P2PResponse(requestId, -1);
        } finally {
            FullRelayJni.close(link);
        }
    }
}
