// Stand-in for the relay proxy SDK: sends commands to camera stand-ins and hands their replies to the registered callbacks; a panorama request (command 153, index 1) is answered with pages of solid images (message type 22).
package com.relay.proxy;

import android.graphics.Bitmap;

import com.link.core.device.CameraStandIn;
import com.relay.proxy.command.RelayCommand;
import com.relay.proxy.result.RelayResult;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RelayProxyManager {
    public interface FullRelayProxyCallback {
        void onMessage(String result);

        void onData(int type, int code, String json, byte[] data);

        void onStatus(String result, int errorCode);
    }

    public static final int CMD_PANORAMA = 153;
    public static final int TYPE_PANORAMA_PAGE = 22;
    private static final int PANORAMA_PAGES = 3;

    private static final RelayProxyManager INSTANCE = new RelayProxyManager();

    public static RelayProxyManager getInstance() {
        return INSTANCE;
    }

    private final List<FullRelayProxyCallback> callbacks = new CopyOnWriteArrayList<>();

    public void addCallback(FullRelayProxyCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(FullRelayProxyCallback callback) {
        callbacks.remove(callback);
    }

    /** Sends a command to a camera; code 0 when the camera took it, -1 when it is off. */
    public RelayResult send(String deviceId, RelayCommand command) {
        CameraStandIn camera = CameraStandIn.get(deviceId);
        if (!camera.isOnline()) {
            for (FullRelayProxyCallback cb : callbacks) {
                cb.onStatus(deviceId, -1);
            }
            return new RelayResult(-1);
        }
        for (FullRelayProxyCallback cb : callbacks) {
            cb.onMessage(command.getContent());
        }
        if (command.getCommand() == CMD_PANORAMA && command.getIndex() == 1) {
            sendPanorama(deviceId, camera.getFrameColor());
        }
        return new RelayResult(0);
    }

    private void sendPanorama(String deviceId, int color) {
        for (int page = 1; page <= PANORAMA_PAGES; page++) {
            Bitmap bitmap = Bitmap.createBitmap(160, 90, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(shade(color, page));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            bitmap.recycle();
            String json;
            try {
                json = new JSONObject().put("deviceid", deviceId).put("sum", PANORAMA_PAGES).put("seq", page).toString();
            } catch (Exception e) {
                continue;
            }
            for (FullRelayProxyCallback cb : callbacks) {
                cb.onData(TYPE_PANORAMA_PAGE, 0, json, out.toByteArray());
            }
        }
    }

    private static int shade(int color, int page) {
        int delta = (page - 2) * 0x18;
        int r = Math.max(0, Math.min(255, ((color >> 16) & 0xFF) + delta));
        int g = Math.max(0, Math.min(255, ((color >> 8) & 0xFF) + delta));
        int b = Math.max(0, Math.min(255, (color & 0xFF) + delta));
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }
}
