/*
 * Builds the installation identity once in create: the package name and version from the
 * PackageManager, and a client id hashed from the Android id. Lookups that throw fall back to
 * defaults instead of failing.
 */
package com.h.a.b;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.security.MessageDigest;

/**
 * Identity of this app installation on the device network: an 18 character client id derived from
 * the Android id, plus the package and version it runs as.
 */
public class ClientConfig {
    /** Receives the session layer's client-level notices. */
    public interface ClientCallback {
    }

    private String clientId;
    private String packageName;
    private String versionName;

    public static ClientConfig create(Context context) {
        ClientConfig config = new ClientConfig();
        String androidId = null;
        if (context != null) {
            config.packageName = context.getPackageName();
            try {
                // An unknown package or any other failure leaves an empty version rather than
                // null.
                config.versionName = context.getPackageManager().getPackageInfo(config.packageName, 0).versionName;
            } catch (Exception e) {
                config.versionName = "";
            }
            try {
                androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Exception e) {
                androidId = null;
            }
        }
        // Without an Android id, the package name is hashed instead. With a null context both are
        // null, and String.valueOf hashes the text "null".
        if (TextUtils.isEmpty(androidId)) {
            androidId = String.valueOf(config.packageName);
        }
        // The six-character prefix plus 12 hex digits gives the 18-character id that PeerId treats
        // as the trailing device or client id.
        config.clientId = "andrC_" + hex12(androidId);
        return config;
    }

    private static String hex12(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            // Formats the first six MD5 bytes as two hex digits each; a byte of -1 prints as ff,
            // not with a sign.
            for (int i = 0; i < 6; i++) {
                sb.append(String.format("%02x", digest[i]));
            }
            return sb.toString();
        } catch (Exception e) {
            return "000000000000";
        }
    }

    public String getClientId() {
        return clientId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getVersionName() {
        return versionName;
    }
}
