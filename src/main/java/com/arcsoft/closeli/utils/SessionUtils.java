package com.arcsoft.closeli.utils;

import android.content.Context;

import com.arcsoft.closeli.cloud.CloudAccountManager;
import com.v2.clhttpclient.AppContext;
import com.v2.clhttpclient.api.model.AccountInfo;

/**
 * Ends the login session on the phone: the saved and the in-memory tokens are dropped, so the
 * next start shows the login page.
 */
public class SessionUtils {

    public static void clearSession(Context context) {
        if (context != null) {
            PrefsHelper prefs = PrefsHelper.getInstance(context, "GeneralInfo");
            prefs.putString(".cloudtoken", "");
            prefs.remove(".shorttoken");
            prefs.commit();
        }
        AccountInfo info = AppContext.getInstance().getAccountInfo();
        if (info != null) {
            info.setToken("");
        }
        CloudAccountManager.email = "";
    }
}
