package com.arcsoft.closeli;

import android.content.Context;
import android.text.TextUtils;

import com.arcsoft.closeli.utils.PrefsHelper;

import java.util.UUID;

/**
 * A stable id of this installation, made once and kept in the prefs.
 */
public class DeviceIdUtil {
    public static synchronized String getDeviceId(Context context) {
        PrefsHelper prefs = PrefsHelper.getInstance(context, "GeneralInfo");
        String id = prefs.getString(".DEVICE_ID", "");
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.putString(".DEVICE_ID", id).commit();
        }
        return id;
    }
}
