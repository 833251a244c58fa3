/*
 * Creates a random hex string once per install and keeps it in private shared preferences. init
 * loads it or creates it, and getSuffix returns the value the last init set.
 */
package com.arcsoft.closeli.database.db;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;

/**
 * The password of the cache database: made once per install and kept in private preferences.
 */
public final class DatabaseKey {
    private static final String PREFS = "CacheDatabase";
    private static final String KEY = ".dbSuffix";
    private static String suffix = "";

    private DatabaseKey() {
    }

    public static synchronized void init(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String stored = prefs.getString(KEY, null);
        if (stored == null) {
            byte[] bytes = new byte[16];
            // 16 random bytes, each written as two lowercase hex digits, make a 32-character
            // string.
            new SecureRandom().nextBytes(bytes);
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02x", b));
            }
            stored = sb.toString();
            // apply writes in the background, but the in-memory preferences already hold the value
            // for later reads.
            prefs.edit().putString(KEY, stored).apply();
        }
        suffix = stored;
    }

    public static synchronized String getSuffix() {
        return suffix;
    }
}
