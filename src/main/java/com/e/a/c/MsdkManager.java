/*
 * Keeps process-wide static state for the ad layer: the package name, a debug flag, device fields,
 * and the registered SDK configs with a cumulative weight table. init must run first, because
 * getAppMetaData reads packageName. addSdkConfig fills both the map and the weight table, and
 * getSdkConfig looks a config up by sign. getRandomSdkConfig draws a sign in proportion to the
 * configs' priorities.
 */
package com.e.a.c;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.device.info.util.DeviceInfoUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

public class MsdkManager {

    public static String sdkVersion = "V4";
    public static String clientVersion = "C4.0.5";
    public static String buildTag = "e9fb";
    public static String encodedDeviceInfo = "";
    public static int sdkInt = 0;
    public static boolean debugMode = false;

    public static String appKey = "";
    public static String appId = "";
    /**
     * Built once, when the class loads, from the three fields above; later changes to those fields
     * do not update it.
     */
    public static String sdkTag = sdkVersion + "-" + clientVersion + "-" + buildTag;
    public static String appSecret = "";
    public static String packageName = "";

    public static String deviceUuid = "";
    public static String imei = "";
    public static String serialNumber = "";
    public static String androidId = "";
    public static String deviceModel = "";
    public static String deviceManufacturer = "";

    /**
     * Keyed by sdkSign, filled by addSdkConfig and read by getSdkConfig.
     */
    private static HashMap<String, ConfigManager> sdkConfigs = new HashMap<>();

    /**
     * Rows in insertion order whose totals never decrease while priorities are non-negative; the
     * last row holds the total weight.
     */
    private static ArrayList<SdkRateEntry> sdkRates = new ArrayList<>();

    public static void init(Activity activity) {
        // Set before anything else because getAppMetaData looks up application info by this field.
        packageName = activity.getPackageName();

        loadDeviceInfo(activity);

        //仅调试用

        String mode = getAppMetaData(activity,"MosAdsDebugMode");

        // Bundle values are read through toString, so both a boolean true and the string "true"
        // turn debug mode on. A missing key gives "" and turns it off.
        if (mode != null && mode.equals("true"))
        {
            debugMode = true;
        }
        else
        {
            debugMode = false;
        }

    }

    public static void loadDeviceInfo(Activity activity)
    {
        try {
            // Any exception here skips the remaining assignments, so every field after the failing
            // line keeps its previous value.
            encodedDeviceInfo = URLEncoder.encode(DeviceInfoUtil.getDeviceInfo(activity), "UTF-8");

            TelephonyManager phoneMgr = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);

            androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
            serialNumber = Build.SERIAL;
            deviceModel = Build.MODEL;
            deviceManufacturer = Build.MANUFACTURER;
            sdkInt = Build.VERSION.SDK_INT;

        } catch (NullPointerException npe){
            Log.d("AdsLog", " initUUID NullPointerException");
        } catch (Exception e) {
            Log.d("AdsLog", " initUUID Exception");
        }
    }

    public static String getActivityMetaData(Activity activity,String metaKey)
    {
        String metaValue = "";

        try {
            ActivityInfo aInfo = activity.getPackageManager().getActivityInfo(activity.getComponentName(), PackageManager.GET_META_DATA);

            // Reads an int meta-data value, 0 if absent, and appends it to "" to return it as
            // decimal text. A null metaData bundle throws, and the method then returns "".
            metaValue = metaValue + aInfo.metaData.getInt(metaKey, 0);
        }catch (PackageManager.NameNotFoundException e) {
            Log.d("AdsLog", " getActivityMetaData PackageManager.NameNotFoundException");
        } catch (Exception e) {
            Log.d("AdsLog", " getActivityMetaData Exception" + " metaKey:" + metaKey);
        }

        return metaValue;
    }

    public static String getAppMetaData(Activity activity,String metaName)
    {
        String metaValue = "";

        try {
            ApplicationInfo appInfo = activity.getPackageManager()
                    .getApplicationInfo(MsdkManager.packageName, PackageManager.GET_META_DATA);

            // A missing key makes get return null and toString throw, which the generic catch
            // turns into a "" result.
            metaValue = appInfo.metaData.get(metaName).toString();

        } catch (PackageManager.NameNotFoundException e) {
            Log.d("AdsLog", " getAppMetaData PackageManager.NameNotFoundException" + " metaKey:" + metaName);
        } catch (Exception e) {
            Log.d("AdsLog", " getAppMetaData Exception" + " metaKey:" + metaName);
        }

        return metaValue;
    }

    public static ConfigManager getSdkConfig(String sign) {
        if (sdkConfigs.containsKey(sign)) {
            return sdkConfigs.get(sign);
        }
        Log.d("AdsLog", " MosData getMDSKey sdkSign：" + sign + "未找到");

        // The placeholder is returned but not stored; its app id "" fails isAppIdValid and its
        // priority is 0.
        ConfigManager emptysub = new ConfigManager("", "", 0, sign);

        return emptysub;
    }

    /** Forgets the registered SDKs, so that a new config replaces the last one. */
    public static void clearSdkConfigs() {
        sdkConfigs.clear();
        sdkRates.clear();
    }

    /**
     * Weights accumulate: GDT 60 then TT 40 gives rows 60 and 100.
     */
    public static void addSdkConfig(ConfigManager ms) {
        // Registering the same sign twice replaces the map entry but appends a second row, so that
        // sign is drawn by its combined weight: 60 twice gives rows 60 and 120, both for that
        // sign.
        sdkConfigs.put(ms.sdkSign, ms);

        int count = sdkRates.size();
        int curRate = 0;
        if (count > 0) {
            SdkRateEntry item = sdkRates.get(count - 1);
            curRate = item.cumulativeRate;
        }

        curRate += ms.priority;

        SdkRateEntry msr = new SdkRateEntry(ms.sdkSign, curRate);
        sdkRates.add(sdkRates.size(), msr);
    }


    public static ConfigManager getRandomSdkConfig() {

        String id = "";

        // 找按比例选择的id

        int count = sdkRates.size();

        // With no rows, the empty sign goes to getSdkConfig, which returns a placeholder config
        // whose sdkSign is "".
        if (count <= 0) {
            id = "";
        } else if (count == 1) {
            SdkRateEntry item = sdkRates.get(0);
            id = item.sdkSign;
        } else {
            SdkRateEntry lastItem = sdkRates.get(count - 1);

            int totalRate = lastItem.cumulativeRate;
            // randRate lies in 0..total-1. With rows 60 and 100, values 0..59 pick the first SDK
            // and 60..99 the second, so each SDK is drawn by its weight.
            int randRate = (int) (totalRate * Math.random());
            Log.d("AdsLog", " getRandomMDSKey  TotalRate：" + totalRate + ", randRate:" + randRate);

            for (int i = 0; i < count; i++) {

                SdkRateEntry item = sdkRates.get(i);

                if (randRate < item.cumulativeRate) {
                    id = item.sdkSign;
                    Log.d("AdsLog", " getRandomMDSKey select posSign：" + id);
                    break;
                }
            }

            // Reached when no row exceeds randRate, for example when every priority was 0: the
            // total is 0, randRate is 0, no 0 < 0 comparison matches, and the last SDK is chosen.
            if (id.isEmpty()) {
                id = lastItem.sdkSign;
            }
        }

        ConfigManager msm = getSdkConfig(id);

        return msm;
    }
}
