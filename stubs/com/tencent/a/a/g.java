// Stand-in for an obfuscated Tencent MID helper (com.tencent.a.a.g): b(Context) prepares a per-install id.
package com.tencent.a.a;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class g {
    private static final String PREFS = "tencent_mid";
    private static volatile String mid;

    /** Loads the install id from preferences, creating it on first use, and returns it. */
    public static synchronized String b(Context context) {
        if (mid == null && context != null) {
            SharedPreferences sp = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            mid = sp.getString("mid", null);
            if (mid == null) {
                mid = UUID.randomUUID().toString().replace("-", "");
                sp.edit().putString("mid", mid).apply();
            }
        }
        return mid;
    }
}
