/*
 * Static app-wide helpers that share process-wide state: the display time zone and its name, the
 * 12/24-hour flag, one progress dialog and the last click time. Every formatting and day-boundary
 * method reads displayZone. init(zone, name, is24Hour) therefore moves all of them to a device's
 * zone until init() or init(context) resets it to the phone's zone. Only one progress dialog is
 * tracked: showing a new one first dismisses the old one. Many methods are plain aliases of
 * others.
 */
package com.arcsoft.closeli.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.arcsoft.closeli.FileStorage;
import com.arcsoft.closeli.cloud.CloudAccountManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * App-wide helpers: time and date formatting in the display time zone, screen sizes, toasts,
 * progress dialogs, the soft keyboard and file paths.
 */
public class TimeUtils {
    private static Context appContext;
    /**
     * Starts as the phone's zone when the class loads.
     */
    private static TimeZone displayZone = TimeZone.getDefault();
    /**
     * Null means getDisplayZoneName falls back to the zone's own display name.
     */
    private static String displayZoneName;
    private static boolean use24Hour = true;
    private static ProgressDialog progressDialog;
    /**
     * elapsedRealtime of the last isFastClick call; 0 until the first call.
     */
    private static long lastClickTime;

    /** Resets the display time zone to the phone's. */
    public static void init() {
        displayZone = TimeZone.getDefault();
        displayZoneName = null;
    }

    public static void init(Context context) {
        // This keeps the application context rather than the caller, so the static field holds no
        // activity.
        appContext = context.getApplicationContext();
        init();
        // The flag comes from the phone setting; init() alone leaves the previous flag in place.
        use24Hour = DateFormat.is24HourFormat(appContext);
    }

    /** Shows times in a device's time zone (the player page) with its display name. */
    public static void init(TimeZone zone, String zoneName, boolean is24Hour) {
        // A null zone falls back to the phone's zone, while a null name clears the override.
        displayZone = zone != null ? zone : TimeZone.getDefault();
        displayZoneName = zoneName;
        use24Hour = is24Hour;
    }

    public static void initTimeSettings(Context context) {
        init(context);
    }

    public static String getDisplayZoneName() {
        return displayZoneName != null ? displayZoneName : displayZone.getDisplayName();
    }

    private static String format(String pattern, long time) {
        // A new formatter is built each call because displayZone can change between calls and
        // SimpleDateFormat is not safe to share across threads.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        format.setTimeZone(displayZone);
        return format.format(new Date(time));
    }

    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    public static String currentTimeString() {
        // Always 24-hour with milliseconds, whatever use24Hour says.
        return format("yyyy-MM-dd HH:mm:ss.SSS", System.currentTimeMillis());
    }

    /** Time of day, 24- or 12-hour as the settings say. */
    public static String formatTime(long time) {
        // In 12-hour mode, 14:05:09 becomes "02:05:09" followed by the locale's PM marker.
        return format(use24Hour ? "HH:mm:ss" : "hh:mm:ss a", time);
    }

    public static String formatDateTime(Context context, long time) {
        return format(use24Hour ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd hh:mm:ss a", time);
    }

    /** Today's date as shown on the AI tab. */
    public static String getDateText() {
        return format("yyyy-MM-dd", System.currentTimeMillis());
    }

    /** Today's date, for once-a-day comparisons. */
    public static String getTodayDate() {
        // A compact form with no separators, so two equal strings mean the same day in the display
        // zone.
        return format("yyyyMMdd", System.currentTimeMillis());
    }

    public static String getTimeFormat(Context context) {
        // This reads the phone setting directly, not use24Hour, so it ignores a zone set by
        // init(zone, ...).
        return DateFormat.is24HourFormat(context) ? "24" : "12";
    }

    private static Calendar calendar(long time) {
        // The calendar uses the display zone, so hour and day fields are local to that zone.
        Calendar calendar = Calendar.getInstance(displayZone);
        calendar.setTimeInMillis(time);
        return calendar;
    }

    public static int getHour(long time) {
        return calendar(time).get(Calendar.HOUR_OF_DAY);
    }

    public static long getDayStart(long time) {
        Calendar calendar = calendar(time);
        // Clearing hour, minute, second and millisecond gives midnight in the display zone.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /** The last millisecond of the day. */
    public static long getDayEnd(long time) {
        Calendar calendar = calendar(getDayStart(time));
        // The code adds a calendar day rather than 86,400,000 ms, so a day with a clock shift
        // keeps its real length. One millisecond less then gives the day's last instant; on a
        // normal day that is start + 86,399,999.
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTimeInMillis() - 1;
    }

    public static boolean isToday(long time) {
        // Both instants are cut to their day start in the display zone, so "today" follows a
        // device's zone when one is set.
        return getDayStart(time) == getDayStart(System.currentTimeMillis());
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static boolean isPortraitPreferred(Context context) {
        Configuration config = context.getResources().getConfiguration();
        // Screens under 600 dp on their smallest side count as portrait-first; wider ones, usually
        // tablets, do not.
        return config.smallestScreenWidthDp < 600;
    }

    public static String getAppName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        return String.valueOf(context.getPackageManager().getApplicationLabel(info));
    }

    public static String getAppLabel(Context context) {
        return getAppName(context);
    }

    public static boolean isLoggedIn(Context context) {
        return CloudAccountManager.isLoggedIn();
    }

    /** Free space of the external storage in MB. */
    public static long getFreeSpace() {
        File dir = Environment.getExternalStorageDirectory();
        if (dir == null || !dir.exists()) {
            return 0;
        }
        StatFs stat = new StatFs(dir.getPath());
        // Bytes free to the app, rounded down to whole MB: 1,572,864 bytes gives 1.
        return stat.getAvailableBytes() / (1024 * 1024);
    }

    /** Where a downloaded file (a splash ad image) is kept. */
    public static String buildFilePath(String name) {
        File dir = new File(FileStorage.getImageCachePath());
        // The directory is created if absent; the path is returned whatever mkdirs reports.
        dir.mkdirs();
        return new File(dir, name).getPath();
    }

    public static String getThumbnailPath(String srcId) {
        File dir = new File(FileStorage.getThumbnailPath());
        dir.mkdirs();
        return new File(dir, srcId + ".jpg").getPath();
    }

    private static Point screenSize(Context context) {
        // Display metrics follow the current orientation, so width and height swap on rotation.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    public static int getScreenWidth(Context context) {
        return screenSize(context).x;
    }

    public static int getScreenHeight(Context context) {
        return screenSize(context).y;
    }

    /** Fills size with the screen width and height. */
    public static void measureViewSize(Context context, int[] size) {
        Point point = screenSize(context);
        // size must have at least two slots.
        size[0] = point.x;
        size[1] = point.y;
    }

    public static void setStatusBarTransparent(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    public static void setNavigationBarTransparent(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
    }

    /** True when called again within 500 ms. */
    public static boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        // Calls at 1000 and 1300 ms give true (300 < 500). The time is stored even on a fast call,
        // so taps 400 ms apart keep returning true. Once the device has been up 500 ms, the first
        // call returns false.
        boolean fast = now - lastClickTime < 500;
        lastClickTime = now;
        return fast;
    }

    public static boolean isFastDoubleClick() {
        return isFastClick();
    }

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showTextToast(Context context, String text) {
        showToast(context, text);
    }

    public static void showMessage(Context context, String text) {
        // This is the long toast; showToast uses the short one.
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The call is skipped when there is no view to take the window token from.
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showProgressDialog(Context context, String message, boolean cancelable) {
        // This drops the previous dialog so the static field never loses track of one still
        // showing.
        dismissProgressDialog();
        // ProgressDialog needs a context that can show a window, usually an Activity.
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(cancelable);
        progressDialog.show();
    }

    public static void showProgressDialog(Context context, String message) {
        showProgressDialog(context, message, false);
    }

    public static void showProgress(Context context) {
        showProgressDialog(context, null, false);
    }

    public static void showLoading(Context context) {
        showProgress(context);
    }

    public static void showLoading(Context context, String message) {
        showProgressDialog(context, message, false);
    }

    public static void showLoadingDialog(Context context) {
        showProgress(context);
    }

    public static void dismissProgressDialog() {
        if (progressDialog != null) {
            // dismiss can throw once the owning activity's window is gone; the error is printed
            // instead.
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The field is cleared even when dismiss failed, so the next show starts fresh.
            progressDialog = null;
        }
    }

    public static void dismissProgress() {
        dismissProgressDialog();
    }

    public static void hideLoading() {
        dismissProgressDialog();
    }

    public static void hideLoadingDialog() {
        dismissProgressDialog();
    }

    /** Fills a CLGP event's device with the model and service status of the known device srcId. */
    public static void fillDeviceInfo(com.arcsoft.closeli.fulllink.model.CLGPDevice clgpDevice, String srcId) {
        com.privarex.devicecomponents.Device device =
                com.privarex.devicecomponents.DeviceManager.getInstance().findDevice(null, srcId);
        // This does nothing when there is no target or no matching device.
        if (clgpDevice == null || device == null) {
            return;
        }
        clgpDevice.setModel(device.getModel());
        clgpDevice.setServiceStatus(device.getServiceStatus());
    }
}
