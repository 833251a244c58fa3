/*
 * Checks the runtime permissions the third-party splash ad needs, and launches the ad activity. On
 * API 23 and up, checkPermissions collects whichever of phone state, external storage write and
 * fine location are not yet granted. If asked to, it requests the missing ones under request code
 * 1024, and it returns true only when none is missing. Below API 23 it always returns true.
 * startSplash sends a stat report with the configured third-party app and slot ids, then opens
 * MosSplashSubActivity without any transition animation.
 */
package com.arcsoft.closeli.splash;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.arcsoft.closeli.AppConfig2;
import com.adsdk.core.AdStatsReporter;
import com.pixplus.aws.R;

import java.util.ArrayList;
import java.util.List;

public class MosAdsTool
{

    public boolean checkPermissions(Activity activity, boolean needRequestIfNotSupported)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            List<String> notPermissionNames = new ArrayList<String>();
            if (activity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
            {
                notPermissionNames.add(Manifest.permission.READ_PHONE_STATE);
            }

            if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            {
                notPermissionNames.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            if (activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            {
                notPermissionNames.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }

            if (notPermissionNames.size() == 0)
            {
                return true;
            }
            else
            {
                // The false return does not wait for the user's answer, which the platform
                // delivers later with request code 1024.
                if (needRequestIfNotSupported)
                {
                    String[] nPermissionNames = new String[notPermissionNames.size()];
                    notPermissionNames.toArray(nPermissionNames);
                    activity.requestPermissions(nPermissionNames, 1024);
                }
                return false;
            }
        }
        else
        {
            return true;
        }
    }

    public void startSplash(Activity activity)
    {
        Log.d("AdsLog", "MosAdsTool permissionSuccess:");
        Intent intent = new Intent(activity, MosSplashSubActivity.class);
        AdStatsReporter.report(AppConfig2.getInstance().getThirdAdAppId(), AppConfig2.getInstance().getThirdAdSlotId(), "1");
        activity.startActivity(intent);
        // Enter and exit both use no_anim, so the splash covers the caller with no visible
        // transition; MosSplashSubActivity.finish uses the same resource on the way out.
        activity.overridePendingTransition(R.anim.no_anim, R.anim.no_anim);
    }
}
