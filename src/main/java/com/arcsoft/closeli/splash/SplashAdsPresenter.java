/*
 * Fetches splash ad data from the server, keeps the current ad in a local database, and returns
 * the cached ad when its time window covers now. requestAd sends a device description built by
 * buildAdRequestParams. On a 200 reply it saves whether the third-party splash should be used, and
 * passes any ad list to AdvertManager along with a local ".FRESH_ADS" broadcast. It then either
 * clears the stored ads or saves a new bootstrap ad and downloads its image in the background.
 * getCachedAd reads what that flow stored, so it returns null until an ad has been saved and again
 * once the window has passed.
 */
package com.arcsoft.closeli.splash;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.arcsoft.closeli.AppConfig;
import com.arcsoft.closeli.AppConfig2;
import com.arcsoft.closeli.AdvertService;
import com.arcsoft.closeli.DeviceIdUtil;
import com.arcsoft.closeli.IPCamApplication;
import com.arcsoft.closeli.Logger;
import com.arcsoft.closeli.dhmain2.advert.AdvertManager;
import com.arcsoft.closeli.database.AdsInfoHelper;
import com.arcsoft.closeli.utils.FileDownloader;
import com.arcsoft.closeli.utils.PrefsHelper;
import com.arcsoft.closeli.utils.TimeUtils;
import com.privarex.task.AsyncImageTask;
import com.v2.clhttpclient.api.callback.ResultCallback;
import com.v2.clhttpclient.api.model.GetBootStrapAdvertResult;
import com.v2.clsdk.common.net.NetworkUtil;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashAdsPresenter implements SplashAdProvider {
    private Context context;
    private String tag = "SplashAdsPresenter";

    public SplashAdsPresenter() {
        // The application context is held rather than an activity, so the presenter does not keep
        // any screen alive.
        this.context = IPCamApplication.getAppContext();
    }

    @Override
    public SplashAd getCachedAd() {
        SplashAd ad = AdsInfoHelper.getAds(context.getContentResolver());
        if (ad != null) {
            // Both bounds are inclusive: start 1000 and end 2000 make the ad available from 1000
            // through 2000 ms, and getCachedAd returns null at 2001.
            boolean available = System.currentTimeMillis() >= ad.getStartTime() && System.currentTimeMillis() <= ad.getEndTime();
            if (available) {
                return ad;
            }
        }
        return null;
    }

    private void cacheAdImage(final SplashAd ad) {
        // The target path is built from the current time in milliseconds turned into a string.
        final String filename = TimeUtils.buildFilePath(System.currentTimeMillis() + "");
        final File target = new File(filename);

        /*
         * Download Image And Save.
         */
        AsyncImageTask<Void, Void, Boolean> downloadImageTask = new AsyncImageTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                FileDownloader downloader = new FileDownloader(ad.getImageUrl(), 0L, target, null, null);

                Logger.info(tag, "GetDevicePreviewFromCloudTask Download: " + ad.getImageUrl());

                // Runs off the main thread, and the boolean from download decides in onPostExecute
                // whether the path is recorded.
                return downloader.download();
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);

                // Only a successful download updates both the in-memory ad and its database row.
                // On failure the row has no local path, so SplashView loads the remote URL
                // instead.
                if (result) {
                    ad.setLocalImagePath(filename);
                    AdsInfoHelper.updateImagePath(context.getContentResolver(), ad.getAdId(), filename);
                }

            }
        };
        downloadImageTask.execute(new Void[0]);
    }

    @Override
    public void requestAd() {
        String username = PrefsHelper.getInstance(context, "GeneralInfo").getString(".username", "");
        AdvertService.getInstance().getBootStrapAdvert(username, "com.pixplus.aws", buildAdRequestParams(), new ResultCallback<GetBootStrapAdvertResult>() {
            @Override
            public void onResult(GetBootStrapAdvertResult result) {
                // A null result, or any code other than 200, leaves the stored ads and the
                // third-party flag unchanged.
                if (result == null)
                    return;
                if (200 == result.getCode()) {
                    GetBootStrapAdvertResult.BootstrapPage ads = result.getBootstrapPage();

                    boolean useThirdAds = false;
                    GetBootStrapAdvertResult.UseThirdAds useThirdAdsJson = result.getUseThirdAdsJson();
                    int firstLaunch = 0;
                    if (useThirdAdsJson != null) {
                        firstLaunch = result.getUseThirdAdsJson().getUseThirdBootstrapPage();
                    }
                    // Third-party ads are chosen only when both the app id and the slot id are
                    // configured and the server sends useThirdBootstrapPage as 1. A missing
                    // UseThirdAds block keeps firstLaunch at 0, so the flag is saved as false.
                    if (!TextUtils.isEmpty(AppConfig2.getInstance().getThirdAdAppId()) && !TextUtils.isEmpty(AppConfig2.getInstance().getThirdAdSlotId()) && 1 == firstLaunch) {
                        useThirdAds = true;
                    }

                    // The flag is rewritten on every 200 reply, so a later reply can switch it off
                    // again.
                    PrefsHelper.getInstance(IPCamApplication.getAppContext(), "GeneralInfo")
                            .putBoolean(".USE_THIRD_ADS", useThirdAds)
                            .save();

                    if (result.getDataList() != null) {
                        Logger.info(tag, "useThirdAds = "+ useThirdAds + " result.data.size = " + result.getDataList().size());
                        AdvertManager.getInstance().setAdvertData(result);
                        Intent intent = new Intent(".FRESH_ADS");
                        LocalBroadcastManager.getInstance(IPCamApplication.getAppContext()).sendBroadcast(intent);
                    }

                    // A reply without a bootstrap page deletes every stored ad, after which
                    // getCachedAd returns null.
                    if (result.getBootstrapPage() == null) {
                        AdsInfoHelper.deleteAll(context.getContentResolver());
                        Logger.info(tag, "clear all ads");
                    } else {
                        SplashAd splashAd = AdsInfoHelper.getAds(context.getContentResolver());
                        // A page whose id matches the stored ad returns early and skips the image
                        // download; for example, stored id 12 and page id "12" match through
                        // String.valueOf.
                        if (splashAd != null && String.valueOf(splashAd.getAdId()).equals(result.getBootstrapPage().getId()))
                            return;

                        SplashAd newAd = SplashAd.fromBootstrapPage(result.getBootstrapPage());

                        // The ad is saved before its image is fetched, so until cacheAdImage
                        // records a local path it can only be shown from its remote URL.
                        AdsInfoHelper.saveAds(context.getContentResolver(), newAd);

                        cacheAdImage(newAd);
                        Logger.info(tag, "ads = " + ads.getName());
                    }
                }
            }
        });
    }

    /**
     * Returns null only if a JSONException is thrown while filling the object, and that null is
     * then passed to getBootStrapAdvert.
     */
    private JSONObject buildAdRequestParams() {
        JSONObject object = new JSONObject();
        try {
            object.put("os", 1);
            String sMouid = DeviceIdUtil.getDeviceId(context);

            // The device id is added only when it is non-empty, whereas maker and model fall back
            // to "unknown".
            if (!TextUtils.isEmpty(sMouid)) {
                object.put("mouid", sMouid);
            }
            Logger.info(tag, "mouid = " + sMouid);
            if (!TextUtils.isEmpty(Build.MANUFACTURER)) {
                object.put("dve", Build.MANUFACTURER);
            } else {
                object.put("dve", "unknown");
            }

            if (!TextUtils.isEmpty(Build.MODEL)) {
                object.put("dmo", Build.MODEL);
            } else {
                object.put("dmo", "unknown");
            }

            int dop = getOperatorType(context);
            object.put("dop", dop);

            String netType = NetworkUtil.getNetworkType(context);
            // An empty network type or the value 9 is sent as 0; any other value is parsed and
            // sent as an integer, so "4" becomes 4.
            if (!TextUtils.isEmpty(netType) && 9 != Integer.valueOf(netType)) {
                object.put("net_type", Integer.valueOf(netType));
            } else {
                object.put("net_type", 0);
            }

            // The width 640 and height 960 are fixed values and do not depend on the real screen.
            object.put("aw", 640);

            object.put("ah", 960);

            object.put("ai", android.provider.Settings.Secure.getString(context.getContentResolver(),
                    android.provider.Settings.Secure.ANDROID_ID));

            object.put("detype", 1);

            object.put("apv", "3.1038.9.8682");

            object.put("dev", Build.VERSION.SDK_INT);

            object.put("pckname", "com.pixplus.aws");

            object.put("appname", getAppName(context));

            object.put("adtype", 4);

            return object;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取运营商网络类型
     */
    public int getOperatorType(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        // Maps the subscriber id's leading digits to 1, 2 or 3. It returns 0 for an empty id, for
        // an unmatched prefix, or when reading the id throws SecurityException; for example, an id
        // starting with 46002 gives 1.
        int operatorType = 0;
        try {
            String oper = manager.getSubscriberId();
            if (TextUtils.isEmpty(oper)) {
                return 0;
            }
            if (oper.startsWith("46000") || oper.startsWith("46002")) {
                // 中国移动
                operatorType = 1;
            } else if (oper.startsWith("46001")) {
                //系统需要权限 android.permission.READ_PHONE_STATE
                operatorType = 2;  //中国联通
            } else if (oper.startsWith("46003")) {
                operatorType = 3;  //中国电信
            }
        } catch (SecurityException e) {
            Logger.debug(tag, "SecurityException " + e.toString());
        }
        return operatorType;
    }

    /**
     * 获取App名称
     */
    public static String getAppName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            // The label is read as a string resource id from the package's own info, and
            // NameNotFoundException makes the method return null.
            int labelRes = packageInfo.applicationInfo.labelRes;
            String packageName = context.getResources().getString(labelRes);
            return packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

}
