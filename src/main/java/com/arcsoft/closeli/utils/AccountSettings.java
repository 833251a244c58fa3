package com.arcsoft.closeli.utils;

import android.content.Context;

/**
 * Account rules and the per-account values kept on the phone.
 */
public class AccountSettings {
    private static final int MIN_PASSWORD_LENGTH = 6;
    private static final int MAX_PASSWORD_LENGTH = 20;

    /** Values that belong to the account that was logged in last. */
    private static final String[] ACCOUNT_KEYS = {
            ".indexSaveJSON", "VipNumber", "NeedSetVip", ".SmbLoginPassword", ".shorttoken", "SmbPhoneNumber"
    };

    public static int getMinPasswordLength() {
        return MIN_PASSWORD_LENGTH;
    }

    public static int getMaxPasswordLength() {
        return MAX_PASSWORD_LENGTH;
    }

    /** Drops the previous account's values when another account logs in. */
    public static void reset(Context context) {
        if (context == null) {
            return;
        }
        PrefsHelper prefs = PrefsHelper.getInstance(context, "GeneralInfo");
        for (String key : ACCOUNT_KEYS) {
            prefs.remove(key);
        }
        prefs.commit();
    }
}
