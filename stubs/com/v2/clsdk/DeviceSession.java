// Stand-in for the vendor SDK's per-device session: the device's stream sessions through the session layer (com.h.a.p2p.SessionRouter) and its HTTP session.
package com.v2.clsdk;

import android.text.TextUtils;

import com.h.a.DeviceQueryClient;
import com.h.a.p2p.SessionRouter;
import com.h.a.session.TcpSession;
import com.p2p.client.session.StreamSession;
import com.privarex.devicecomponents.Device;
import com.v2.clsdk.server.ServerConfig;


public class DeviceSession {
    private final Device device;
    private int[] priorityAccess;

    public DeviceSession(Device device) {
        this.device = device;
        this.priorityAccess = device == null ? null : device.getPriorityAccess();
    }

    public void setPriorityAccess(int[] priorityAccess) {
        this.priorityAccess = priorityAccess;
    }

    private int channelNo() {
        try {
            return TextUtils.isEmpty(device.getChannelNo()) ? -1 : Integer.parseInt(device.getChannelNo());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * The device's stream session: download stream or not, playback or live, SD card or cloud;
     * null when the session layer has no route to it.
     */
    public TcpSession getTcpSession(boolean download, boolean playback, boolean sdCard) {
        if (device == null) {
            return null;
        }
        String relaySrcId = device.getRelaySrcId();
        return SessionRouter.getInstance().getStreamSession(download, 0, playback, sdCard, device.isSupportNewP2P(),
                device.getSrcId(), 0, null, null, -1, false, null,
                TextUtils.equals(relaySrcId, device.getSrcId()) ? null : relaySrcId, channelNo(),
                device.isRelayCapable(), null, null, null, null);
    }

    public StreamSession getStreamSession(boolean download, boolean playback, boolean sdCard) {
        TcpSession session = getTcpSession(download, playback, sdCard);
        return session instanceof StreamSession ? (StreamSession) session : null;
    }

    public HttpSession getHttpSession() {
        return new HttpSession();
    }

    /** Questions about the device answered by the cloud over HTTP. */
    public class HttpSession {
        /** POST /lookup/v1/live/count {"peer"}: the device's viewer counts (JSON), or null. */
        public String getLiveCount(String peer) {
            return ask("/lookup/v1/live/count", peer);
        }

        /** POST /lookup/v1/battery: the battery the device last reported ({"battery", "percent"}), or null. */
        public String getBatteryInfo() {
            return ask("/lookup/v1/battery", null);
        }

        private String ask(String path, String peer) {
            try {
                String body = new org.json.JSONObject().put("peer", peer).put("deviceid", device.getSrcId()).toString();
                return DeviceQueryClient.post(ServerConfig.getHost(), path, body);
            } catch (Exception e) {
                return null;
            }
        }
    }
}
