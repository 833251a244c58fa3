// Stand-in for the peer SDK's connect policy: how the app reaches cameras (0 automatic, 1 relay only, 2 P2P only), kept in the app's preferences.
package com.peer.sdk.policy;

import android.content.Context;

public class ConnectPolicy {
    public static final int AUTO = 0;
    private static final String PREFS = "clsdk_connect";

    public static int getPolicy(Context context) {
        if (context == null) {
            return AUTO;
        }
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt("policy", AUTO);
    }

}
