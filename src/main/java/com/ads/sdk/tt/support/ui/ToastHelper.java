/*
 * Shows a short toast through the application context and does nothing when the context is null.
 */
package com.ads.sdk.tt.support.ui;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper {
    public static void show(Context context, String msg) {
        if (context != null) {
            Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
        }
    }
}
