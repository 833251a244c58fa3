/*
 * Builds its dialog with DialogBuilder: a message chosen by permission kind, a settings button
 * that opens the system app details page for this package, and a cancel button whose null listener
 * means the click only closes the dialog.
 */
package com.arcsoft.closeli.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.pixplus.aws.R;

/** Dialogs shown when the user refused a permission a feature needs. */
public class PermissionDialogs {
    public static final int KIND_STORAGE = 1;
    public static final int KIND_CAMERA = 2;
    public static final int KIND_MICROPHONE = 3;

    private PermissionDialogs() {
    }

    /** Explains the refused permission and offers the app's system settings page. */
    public static void showDeniedDialog(final Activity activity, int kind) {
        // A finishing activity cannot show a new dialog window, so nothing is shown.
        if (activity.isFinishing()) {
            return;
        }
        // Only KIND_MICROPHONE and KIND_CAMERA are matched; every other kind, KIND_STORAGE
        // included, gets the storage text.
        int message = kind == KIND_MICROPHONE ? R.string.permission_denied_microphone
                : kind == KIND_CAMERA ? R.string.permission_denied_camera : R.string.permission_denied_storage;
        DialogBuilder.with(activity).setMessageRes(message)
                .setPositiveButtonRes(R.string.permission_open_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The listener dismisses the dialog itself; CommonDialog then sees that it
                        // is no longer showing and skips its own dismiss.
                        dialog.dismiss();
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivity(intent);
                    }
                })
                .setNegativeButtonRes(R.string.common_cancel, null)
                .build().show();
    }
}
