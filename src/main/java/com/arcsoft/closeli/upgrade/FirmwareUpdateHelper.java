package com.arcsoft.closeli.upgrade;

import android.content.Context;

import com.pixplus.aws.R;

/**
 * The firmware update prompt of the player: its text, and whether it has been shown in this run
 * of the app.
 */
public final class FirmwareUpdateHelper {

    private static volatile boolean prompted;

    private FirmwareUpdateHelper() {
    }

    public static String getUpdateMessage(Context context) {
        return context.getString(R.string.firmware_update_message);
    }

    public static void setPrompted(boolean value) {
        prompted = value;
    }
}
