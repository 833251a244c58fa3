package com.arcsoft.closeli.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.SystemClock;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.Toast;

import com.arcsoft.closeli.FileStorage;
import com.privarex.devicecomponents.Device;
import com.v2.clsdk.player.CLXPlayerView;
import com.v2.clsdk.player.PlayerController;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Small helpers of the player pages: toasts, a shared progress dialog, screen and player facts. */
public class CommonUtils {
    /** Clicks closer together than this count as one. */
    private static final long FAST_CLICK_MS = 500;

    private static ProgressDialog progress;
    private static long lastClick;

    private CommonUtils() {
    }

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showToastMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /** Shows the shared progress dialog, replacing one already shown. */
    public static void showProgress(Context context, String message) {
        dismissProgress();
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        progress = ProgressDialog.show(context, null, message, true, false);
    }

    public static void dismissProgress() {
        if (progress != null) {
            try {
                progress.dismiss();
            } catch (RuntimeException e) {
                // the window is gone with its activity
            }
            progress = null;
        }
    }

    /** True when the previous call was less than half a second ago. */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        boolean fast = now - lastClick < FAST_CLICK_MS;
        lastClick = now;
        return fast;
    }

    public static boolean is24HourFormat(Context context) {
        return DateFormat.is24HourFormat(context);
    }

    /** Fills size with the screen's long side ([0]) and short side ([1]) in pixels. */
    public static void getScreenSize(Context context, int[] size) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getRealMetrics(metrics);
        size[0] = Math.max(metrics.widthPixels, metrics.heightPixels);
        size[1] = Math.min(metrics.widthPixels, metrics.heightPixels);
    }

    /** Where the last frame of a camera is kept as its thumbnail. */
    public static String getThumbnailPath(String srcId) {
        return FileStorage.getThumbnailPath() + File.separator + srcId + ".jpg";
    }

    /** Class names of the activities of this app's tasks (base and top of each). */
    public static Collection<String> getRunningActivities(Context context) {
        List<String> names = new ArrayList<>();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return names;
        }
        for (ActivityManager.AppTask task : manager.getAppTasks()) {
            ActivityManager.RecentTaskInfo info = task.getTaskInfo();
            if (info.baseActivity != null) {
                names.add(info.baseActivity.getClassName());
            }
            if (info.topActivity != null && !names.contains(info.topActivity.getClassName())) {
                names.add(info.topActivity.getClassName());
            }
        }
        return names;
    }

    /** One line about the player for the play reports: state, position and device. */
    public static String getPlayerInfo(PlayerController controller, CLXPlayerView view, Device device) {
        if (controller == null) {
            return "";
        }
        return String.format("status=%s;position=%s;bitrate=%s;device=%s", controller.getPlayStatus(),
                controller.getCurrentPosition(), controller.getDownloadBitrate(), device != null ? device.getSrcId() : "");
    }

    /** The text of the video info overlay; detailed adds zoom and statistics state. */
    public static String getPlayerDebugInfo(PlayerController controller, CLXPlayerView view, Device device, boolean detailed) {
        if (controller == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        sb.append("status: ").append(controller.getPlayStatus()).append('\n');
        sb.append("bitrate: ").append(controller.getDownloadBitrate() / 1024).append(" KB/s\n");
        if (detailed) {
            int[] ratio = new int[2];
            controller.getAspectRatio(ratio);
            sb.append("ratio: ").append(ratio[0]).append(':').append(ratio[1]).append('\n');
            sb.append("zoom: ").append(controller.getDisplayZoom()).append("%\n");
            if (device != null) {
                sb.append("device: ").append(device.getSrcId()).append(device.isOnline() ? " online" : " offline").append('\n');
            }
        }
        return sb.toString();
    }
}
