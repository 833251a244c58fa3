// Stand-in for the camera firmware: a camera that keeps its own settings, SD card and viewers and answers requests from them.
package com.link.core.device;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CameraStandIn {
    /** Request codes the stand-in understands (the "request" field of a message). */
    public static final int REQ_STREAM_URL = 1;
    public static final int REQ_SDCARD_INFO = 0x55;
    public static final int REQ_SDCARD_FORMAT = 0x57;
    public static final int REQ_GET_SETTING = 0x60;
    public static final int REQ_SET_SETTING = 0x61;
    public static final int REQ_WAKEUP = 31;
    public static final int REQ_LIVE_COUNT = 0x70;
    public static final int REQ_PUNCH = 0x7f;
    public static final int REQ_TIMELINE = 0x80;
    /** Sets one data point: params {"len": id, "param": value}, kept as setting "dp<id>". */
    public static final int REQ_DATA_POINT = 0x62;
    /** Most viewers the camera serves at once. */
    public static final int MAX_VIEWERS = 4;
    /** Device-setting read and write; the sub request names the setting. */
    public static final int REQ_SETTING_GET = 1792;
    public static final int REQ_SETTING_SET = 1793;
    /** Sub requests: restart the camera; the Wi-Fi networks it sees (a camera without Wi-Fi does not offer it). */
    public static final int REQ_REBOOT = 0x58;
    public static final int REQ_WIFI_SCAN = 0x59;

    private static final Map<String, CameraStandIn> CAMERAS = new ConcurrentHashMap<>();

    /** The camera with this id; a camera not seen before is switched on with factory settings. */
    public static CameraStandIn get(String srcId) {
        String key = srcId == null ? "" : srcId;
        CameraStandIn camera = CAMERAS.get(key);
        if (camera == null) {
            camera = new CameraStandIn(key);
            CameraStandIn old = CAMERAS.putIfAbsent(key, camera);
            if (old != null) {
                camera = old;
            }
        }
        return camera;
    }

    private final String srcId;
    private final Map<String, String> settings = new ConcurrentHashMap<>();
    private volatile boolean online = true;
    private volatile boolean awake = true;
    private volatile long sdTotal = 32L * 1024 * 1024 * 1024;
    private volatile long sdUsed = 0;
    private volatile int viewers = 0;
    private volatile boolean talking = false;
    private volatile int batteryPercent = 100;
    private volatile String relayHost;
    private volatile int relayPort;
    private volatile String apIp;
    private volatile int apPort;
    private volatile int restarts;
    private volatile List<String> wifiNetworks = Arrays.asList();

    private CameraStandIn(String srcId) {
        this.srcId = srcId;
    }

    public String getSrcId() {
        return srcId;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public boolean isAwake() {
        return awake;
    }

    public void wakeup() {
        awake = true;
    }

    public void sleep() {
        awake = false;
    }

    public String getSetting(String key) {
        return key == null ? null : settings.get(key);
    }

    public void setSetting(String key, String value) {
        if (key == null) {
            return;
        }
        if (value == null) {
            settings.remove(key);
        } else {
            settings.put(key, value);
        }
    }

    public Map<String, String> getSettings() {
        return settings;
    }

    public long getSdTotal() {
        return sdTotal;
    }

    public long getSdFree() {
        return sdTotal - sdUsed;
    }

    public void formatSdCard() {
        sdUsed = 0;
    }

    public synchronized int addViewer() {
        return ++viewers;
    }

    public synchronized int removeViewer() {
        if (viewers > 0) {
            viewers--;
        }
        return viewers;
    }

    public int getViewers() {
        return viewers;
    }

    public int getBatteryPercent() {
        return batteryPercent;
    }

    public void setBatteryPercent(int percent) {
        this.batteryPercent = percent;
    }

    public boolean isTalking() {
        return talking;
    }

    public void setTalking(boolean talking) {
        this.talking = talking;
    }

    public void setRelay(String host, int port) {
        this.relayHost = host;
        this.relayPort = port;
    }

    public String getRelayHost() {
        return relayHost;
    }

    public int getRelayPort() {
        return relayPort;
    }

    public void setApAddress(String ip, int port) {
        this.apIp = ip;
        this.apPort = port;
    }

    /** How often the camera was restarted. */
    public int getRestarts() {
        return restarts;
    }

    /** The networks the camera sees; null for a camera without Wi-Fi. */
    public void setWifiNetworks(List<String> ssids) {
        this.wifiNetworks = ssids;
    }

    /** Colour of the frames this camera sends (one per camera, so cameras tell apart). */
    public int getFrameColor() {
        int h = srcId.hashCode();
        return 0xFF000000 | (0x40 + (h & 0x7F)) << 16 | (0x40 + ((h >> 8) & 0x7F)) << 8 | (0x40 + ((h >> 16) & 0x7F));
    }

    /**
     * Answers one request message ({"requestid", "request", "subRequest", "params"}) with
     * {"requestid", "code", "data"}: code 0 and the data the request asks for, or a negative code.
     */
    public JSONObject handle(JSONObject message) {
        JSONObject reply = new JSONObject();
        try {
            reply.put("requestid", message.optString("requestid"));
            if (!online) {
                reply.put("code", -1);
                return reply;
            }
            JSONObject content = message.optJSONObject("msgContent");
            JSONObject body = content != null ? content : message;
            int request = body.optInt("request", body.optInt("subRequest"));
            int sub = body.optInt("subRequest", request);
            JSONObject params = body.optJSONObject("params");
            if (params == null) {
                params = body.optJSONObject("requestParams");
            }
            Object data = answer(request, sub, params, message);
            if (data == null) {
                reply.put("code", -2);
            } else {
                reply.put("code", 0);
                reply.put("data", data);
            }
        } catch (JSONException e) {
            try {
                reply.put("code", -3);
            } catch (JSONException ignored) {
            }
        }
        return reply;
    }

    private Object answer(int request, int sub, JSONObject params, JSONObject message) throws JSONException {
        if (request == REQ_WAKEUP || sub == REQ_WAKEUP) {
            wakeup();
            return "";
        }
        if (sub == REQ_SDCARD_INFO || request == REQ_SDCARD_INFO) {
            JSONArray array = new JSONArray();
            JSONObject card = new JSONObject();
            card.put("total", String.valueOf(getSdTotal()));
            card.put("remain", String.valueOf(getSdFree()));
            array.put(card);
            return array.toString();
        }
        if (sub == REQ_SDCARD_FORMAT || request == REQ_SDCARD_FORMAT) {
            formatSdCard();
            return "";
        }
        if (sub == REQ_REBOOT) {
            restarts++;
            return "";
        }
        if (sub == REQ_WIFI_SCAN) {
            List<String> seen = wifiNetworks;
            return seen == null ? null : new JSONArray(seen).toString();
        }
        switch (request) {
            case REQ_STREAM_URL:
                return "relay://" + srcId + "/" + message.optInt("channel", 0);
            case REQ_LIVE_COUNT: {
                JSONObject count = new JSONObject();
                count.put("P2P_live_count", 0);
                count.put("Relay_live_count", viewers);
                count.put("Max_count", MAX_VIEWERS);
                return count.toString();
            }
            case REQ_PUNCH:
                return "";
            case REQ_TIMELINE:
                // the card holds no recordings until something is recorded on it
                return new JSONArray().toString();
            case REQ_SETTING_SET:
                setSetting("sub" + sub, params == null ? "" : params.toString());
                return params == null ? "" : params.toString();
            case REQ_SETTING_GET: {
                String value = getSetting("sub" + sub);
                return value == null ? "{}" : value;
            }
            case REQ_DATA_POINT:
                if (params == null) {
                    return null;
                }
                setSetting("dp" + params.optLong("len"), params.optString("param"));
                return "";
            case REQ_SET_SETTING: {
                if (params != null) {
                    for (java.util.Iterator<String> it = params.keys(); it.hasNext(); ) {
                        String key = it.next();
                        setSetting(key, params.optString(key));
                    }
                }
                return "";
            }
            case REQ_GET_SETTING:
            default: {
                JSONObject values = new JSONObject();
                if (params != null && params.has("key")) {
                    String key = params.optString("key");
                    values.put(key, settings.containsKey(key) ? settings.get(key) : JSONObject.NULL);
                } else {
                    for (Map.Entry<String, String> e : settings.entrySet()) {
                        values.put(e.getKey(), e.getValue());
                    }
                    values.put("request", request);
                    values.put("subRequest", sub);
                }
                return values.toString();
            }
        }
    }
}
