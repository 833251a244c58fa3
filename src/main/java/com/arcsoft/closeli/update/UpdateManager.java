package com.arcsoft.closeli.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.arcsoft.closeli.AdvertService;
import com.arcsoft.closeli.Logger;
import com.pixplus.aws.R;
import com.v2.clhttpclient.api.callback.ResultCallback;
import com.v2.clhttpclient.api.model.DeviceUpdateInfo;
import com.v2.clhttpclient.api.model.EsdCheckCompatibilityRet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Firmware update checks for devices and the app's own update check and prompt, both answered by
 * the cloud's auto-update service through AdvertService. A start option (DisabledUpdate) can turn
 * every check off; checks then report no result.
 */
public class UpdateManager {
    private static final String TAG = "UpdateManager";

    /** True while an app update check is running. */
    public static boolean checkingUpdate = false;

    private static boolean updateDisabled = false;
    private static boolean checked = false;
    private static EsdCheckCompatibilityRet savedResult;

    public static void disableUpdate() {
        updateDisabled = true;
    }

    public static boolean isUpdateDisabled() {
        return updateDisabled;
    }

    public static void setChecking(boolean checking) {
        checkingUpdate = checking;
    }

    /** True once an app update check has answered in this run. */
    public static boolean hasChecked() {
        return checked;
    }

    public static void saveResult(EsdCheckCompatibilityRet result) {
        savedResult = result;
    }

    public static EsdCheckCompatibilityRet getSavedResult() {
        return savedResult;
    }

    /**
     * Asks whether a newer app version exists for this version and these devices. The callback
     * gets null when checks are disabled or the request failed.
     */
    public static void checkAppUpdate(String version, String[] deviceIds, final ResultCallback<EsdCheckCompatibilityRet> callback) {
        if (updateDisabled) {
            if (callback != null) {
                callback.onResult(null);
            }
            return;
        }
        checkingUpdate = true;
        AdvertService.getInstance().checkCompatibility(version, deviceIds, new ResultCallback<EsdCheckCompatibilityRet>() {
            @Override
            public void onResult(EsdCheckCompatibilityRet result) {
                checkingUpdate = false;
                checked = result != null;
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        });
    }

    /**
     * Checks the firmware of several devices; the listener gets the ids, the update infos found
     * (empty on failure) and the two flags as given.
     */
    public static void checkDevices(final ArrayList<String> srcIds, final UpdateChecker.UpdateResultListener listener,
                                    final boolean checkForDownload, final boolean checkForInstall) {
        requestFirmware(srcIds, new ResultCallback<List<DeviceUpdateInfo>>() {
            @Override
            public void onResult(List<DeviceUpdateInfo> result) {
                if (listener != null) {
                    listener.onUpdateResult(srcIds, result == null ? new ArrayList<DeviceUpdateInfo>() : result,
                            checkForDownload, checkForInstall);
                }
            }
        });
    }

    public static void checkDevice(String srcId, UpdateChecker.UpdateResultListener listener) {
        checkDevices(new ArrayList<>(Collections.singletonList(srcId)), listener, true, false);
    }

    /**
     * Checks one device's firmware for the live page.
     */
    public static void checkUpdate(String srcId, final UpdateChecker.Listener listener) {
        final ArrayList<String> ids = new ArrayList<>(Collections.singletonList(srcId));
        requestFirmware(ids, new ResultCallback<List<DeviceUpdateInfo>>() {
            @Override
            public void onResult(List<DeviceUpdateInfo> result) {
                if (listener == null) {
                    return;
                }
                boolean available = false;
                if (result != null) {
                    for (DeviceUpdateInfo info : result) {
                        if (info != null && !TextUtils.isEmpty(info.getNewVersion())) {
                            available = true;
                        }
                    }
                }
                listener.onCheckResult(ids, result == null ? new ArrayList<DeviceUpdateInfo>() : result, result != null, available);
            }
        });
    }

    private static void requestFirmware(List<String> srcIds, ResultCallback<List<DeviceUpdateInfo>> callback) {
        List<String> ids = new ArrayList<>();
        if (srcIds != null) {
            for (String id : srcIds) {
                if (!TextUtils.isEmpty(id)) {
                    ids.add(id);
                }
            }
        }
        if (updateDisabled || ids.isEmpty()) {
            callback.onResult(null);
            return;
        }
        AdvertService.getInstance().checkFirmware(ids.toArray(new String[0]), callback);
    }

    /**
     * Tells the user that a device's update failed with a device error code.
     */
    public static void showUpdateError(Activity activity, String deviceName, int error) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.common_oh)
                .setMessage(activity.getString(R.string.update_error_device, deviceName == null ? "" : deviceName,
                        String.format("0x%08X", error)))
                .setPositiveButton(R.string.common_btn_ok, null)
                .show();
    }

    /**
     * Offers the new app version. The download page opens in the browser; a forced update can
     * only be accepted and closes the app's task when dismissed that way.
     */
    public static void startUpdate(final Context context, String version, final String url, int urlType,
                                   String checksum, String clientDesc, final boolean force) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        Logger.info(TAG, "startUpdate version=" + version + ", urlType=" + urlType + ", force=" + force);
        String message = context.getString(R.string.update_app_available, version == null ? "" : version);
        if (!TextUtils.isEmpty(clientDesc)) {
            message = message + "\n\n" + clientDesc;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(R.string.update_app_title)
                .setMessage(message)
                .setCancelable(!force)
                .setPositiveButton(R.string.update_app_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        if (!(context instanceof Activity)) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        try {
                            context.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Logger.info(TAG, "no activity can open " + url);
                        }
                        if (force && context instanceof Activity) {
                            ((Activity) context).finish();
                        }
                    }
                });
        if (!force) {
            builder.setNegativeButton(R.string.common_later, null);
        }
        builder.show();
    }
}
