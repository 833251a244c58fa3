/*
 * Starts the ad SDK for one activity and reports the outcome to an AdPosition. After
 * MsdkManager.init, the app id and secret are filled from the edition if no id is set yet, and
 * init fails at once if there is still none. Otherwise the ad config is requested, and the parsed
 * response's code decides between onSuccess and onFail.
 */
package com.ads.sdk;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.util.Log;

import com.arcsoft.closeli.AppConfig;
import com.e.a.SdkCallback;
import com.e.a.c.AdConfigParser;
import com.e.a.c.AdConfigRequest;
import com.e.a.c.MsdkManager;

/**
 * The ad SDK init: collects the device facts, requests the ad config for this app and registers
 * the SDK sections it holds. The app id and secret are [ads] APP_ID and APP_SECRET of the edition.
 */
public class AdStatsReporter {
    private static final String CHANNEL_ID = "default";

    public void init(Activity activity, final AdPosition position) {
        MsdkManager.init(activity);
        // Edition values are used only when no id is set after MsdkManager.init, so an existing id
        // is kept. valueOrEmpty turns a null into "", which the next check catches.
        if (TextUtils.isEmpty(MsdkManager.appId)) {
            MsdkManager.appId = valueOrEmpty(AppConfig.edition.getAdsAppId());
            MsdkManager.appSecret = valueOrEmpty(AppConfig.edition.getAdsAppSecret());
        }
        if (TextUtils.isEmpty(MsdkManager.appId)) {
            position.onFail(new AdErrorInfo(810, "ad app id not configured"));
            return;
        }
        // A failed package lookup is only logged, and the request then goes out with version code
        // "0".
        String versionCode = "0";
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            versionCode = String.valueOf(info.versionCode);
        } catch (Exception e) {
            Log.d("AdsLog", "AdStatsReporter no package info: " + e);
        }
        AdConfigRequest.requestConfig(MsdkManager.appId, CHANNEL_ID, versionCode, activity.getPackageName(),
                MsdkManager.appSecret, new SdkCallback() {
                    @Override
                    public void onSuccess(String json) {
                        AdErrorInfo result = AdConfigParser.parseResponse(json);
                        // Only code 0 counts as success; any other code reaches onFail as the
                        // parsed result itself.
                        if (result.getCode() == 0) {
                            position.onSuccess();
                        } else {
                            position.onFail(result);
                        }
                    }

                    @Override
                    public void onError(AdErrorInfo error) {
                        position.onFail(error);
                    }
                });
    }

    private static String valueOrEmpty(String value) {
        return value == null ? "" : value;
    }
}
