// Stand-in for the vendor AP-device SDK: talks to the camera whose Wi-Fi the phone is on (a camera stand-in; its MAC and address come from the settings clsdk.ap.mac / clsdk.ap.ip / clsdk.ap.port); answers come from that camera's own state.
package com.v2.clsdk.apdevice;

import android.text.TextUtils;

import com.link.core.device.CameraStandIn;
import com.v2.clsdk.apdevice.model.CLXApGetDeviceInfoResult;
import com.v2.clsdk.apdevice.model.CLXApVerifyResult;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ApDeviceClient {
    private static final ApDeviceClient INSTANCE = new ApDeviceClient();
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public static ApDeviceClient getInstance() {
        return INSTANCE;
    }

    private ApDeviceClient() {
    }

    private static String mac() {
        return System.getProperty("clsdk.ap.mac", "");
    }

    /** The camera on the AP network, or null when the phone is on no camera's Wi-Fi. */
    private static CameraStandIn camera() {
        String mac = mac();
        if (TextUtils.isEmpty(mac)) {
            return null;
        }
        CameraStandIn camera = CameraStandIn.get(mac);
        if (camera.getSetting("ap_iv") == null) {
            camera.setSetting("ap_iv", hash("iv" + mac).substring(0, 16));
            camera.setSetting("ap_key", hash("key" + mac).substring(0, 32));
            camera.setSetting("hd", "1");
            camera.setSetting("rotate", "0");
            camera.setSetting("light", "0");
        }
        return camera.isOnline() ? camera : null;
    }

    private static String hash(String text) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return String.valueOf(text.hashCode());
        }
    }

    CLXApGetDeviceInfoResult readDeviceInfo() {
        CameraStandIn camera = camera();
        if (camera == null) {
            return new CLXApGetDeviceInfoResult(-1, null, null, null, null, null);
        }
        return new CLXApGetDeviceInfoResult(0, camera.getSetting("ap_iv"), camera.getSetting("ap_key"),
                new CLXApGetDeviceInfoResult.Setting(camera.getSetting("hd"), camera.getSetting("rotate"), camera.getSetting("light")),
                Arrays.asList("hd", "rotate", "light", "sdcard"),
                new CLXApGetDeviceInfoResult.DeviceInfo(mac(), System.getProperty("clsdk.ap.ip", "localhost"),
                        Integer.getInteger("clsdk.ap.port", 8000)));
    }

    /**
     * Logs in to the camera: a camera still in its factory state takes the first password it is
     * given; afterwards only that password is accepted (code -2 otherwise).
     */
    CLXApVerifyResult login(String account, String password, String iv, String key) {
        CameraStandIn camera = camera();
        if (camera == null) {
            return new CLXApVerifyResult(-1, null);
        }
        if (TextUtils.isEmpty(password) || !TextUtils.equals(key, camera.getSetting("ap_key"))) {
            return new CLXApVerifyResult(-2, null);
        }
        synchronized (camera) {
            String stored = camera.getSetting("ap_password");
            if (stored == null) {
                camera.setSetting("ap_password", password);
            } else if (!stored.equals(password)) {
                return new CLXApVerifyResult(-2, null);
            }
        }
        return new CLXApVerifyResult(0, hash(account + ":" + password + ":" + iv).substring(0, 16));
    }

    CLXApVerifyResult changePassword(String oldPassword, String newPassword, String iv, String key) {
        CLXApVerifyResult check = login("", oldPassword, iv, key);
        if (check.getCode() != 0 || TextUtils.isEmpty(newPassword)) {
            return check.getCode() != 0 ? check : new CLXApVerifyResult(-3, null);
        }
        camera().setSetting("ap_password", newPassword);
        return login("", newPassword, iv, key);
    }

    public void getDeviceInfo(final ApCallback<CLXApGetDeviceInfoResult> callback) {
        EXECUTOR.execute(() -> callback.onResult(readDeviceInfo()));
    }

    public void verify(final String account, final String password, final String iv, final String key, String ip, int port,
                       final ApCallback<CLXApVerifyResult> callback) {
        EXECUTOR.execute(() -> callback.onResult(login(account, password, iv, key)));
    }

    void modifyPassword(final String oldPassword, final String newPassword, final String iv, final String key,
                        final ApCallback<CLXApVerifyResult> callback) {
        EXECUTOR.execute(() -> callback.onResult(changePassword(oldPassword, newPassword, iv, key)));
    }
}
