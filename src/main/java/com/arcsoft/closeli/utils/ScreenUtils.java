/*
 * Static helpers that set window flags, soft-input mode and status-bar styling on an Activity.
 * They also keep a per-activity registry of screen on/off receivers that report to the application
 * manager. Each page gets at most one receiver, and unregisterScreenReceiver finds that same
 * instance, so calls must be paired for the same activity. setupSystemBars only forwards to
 * applyStatusBarStyle.
 */
package com.arcsoft.closeli.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.arcsoft.closeli.ApplicationManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Window and system-bar setup of the pages, and the screen on/off receiver of the main page.
 */
public class ScreenUtils {
    /**
     * An entry lives from registerScreenReceiver until unregisterScreenReceiver for the same
     * activity.
     */
    private static final Map<Activity, BroadcastReceiver> screenReceivers = new HashMap<>();

    public static int getStatusBarHeight(Context context) {
        // This looks up the framework dimension by name; getIdentifier gives 0 when it is absent,
        // and then the height is 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static void setStatusBarColor(Activity activity, int colorRes) {
        Window window = activity.getWindow();
        // The window paints its status bar colour only while this flag is set.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // colorRes is a colour resource id, not a colour value.
        window.setStatusBarColor(activity.getResources().getColor(colorRes));
    }

    /** Draws the page under a transparent status bar. */
    public static void applyStatusBarStyle(Activity activity) {
        Window window = activity.getWindow();
        // The page is laid out from the very top, under the status bar. LAYOUT_STABLE keeps those
        // insets fixed when bars show or hide. Content that must clear the bar can be padded with
        // getStatusBarHeight.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    public static void setupWindow(Activity activity) {
        // The window is panned so the focused field stays visible, instead of being resized, when
        // the keyboard opens.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    public static void setupSystemBars(Activity activity) {
        applyStatusBarStyle(activity);
    }

    public static void applyFullScreen(Activity activity) {
        // Flag and mask are the same bit, so only FLAG_FULLSCREEN is set and the status bar is
        // hidden.
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /** While the page is shown, turning the screen off sends the app to the background. */
    public static void registerScreenReceiver(Activity activity) {
        // A second registration for the same page does nothing, so it can never hold two
        // receivers.
        if (screenReceivers.containsKey(activity)) {
            return;
        }
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Screen on/off broadcasts reach only receivers registered at run time, which is
                // why this is done in code.
                if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                    ApplicationManager.getInstance().onEnterBackground();
                } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                    ApplicationManager.getInstance().onEnterForeground();
                }
            }
        };
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        activity.registerReceiver(receiver, filter);
        screenReceivers.put(activity, receiver);
    }

    public static void unregisterScreenReceiver(Activity activity) {
        // remove returns null for a page never registered or already removed, so a repeated call
        // does nothing.
        BroadcastReceiver receiver = screenReceivers.remove(activity);
        if (receiver != null) {
            activity.unregisterReceiver(receiver);
        }
    }
}
