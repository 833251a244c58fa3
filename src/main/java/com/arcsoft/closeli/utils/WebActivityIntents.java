/*
 * Builds Intents for the in-app web, hybrid, React Native and AP-link screens. Web screens get the
 * URL, title and post data under the "..url", "..title" and "..WebViewPostData" extras. The post
 * data is a JSONObject, or null, passed through JsonBridgeUtil.toPostData. The hybrid and React
 * Native builders first set the JsonBridgeUtil environment from SdkEnvironment. putDeviceExtras
 * fills in the parent device and channel of sub-devices from DeviceManager, then writes the device
 * fields into both the Intent and the JSON.
 */
package com.arcsoft.closeli.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.arcsoft.closeli.AppConfig;
import com.arcsoft.closeli.aplink.APConnectActivity;
import com.arcsoft.closeli.h5.DHWebActivity;
import com.arcsoft.closeli.hybirdbridge.HyBirdActivity;
import com.arcsoft.reactnative.CLXReactNativeActivity;
import com.privarex.devicecomponents.Device;
import com.privarex.devicecomponents.DeviceManager;
import com.pixplus.aws.R;
import com.v2.clsdk.common.config.SdkEnvironment;

import org.json.JSONException;
import org.json.JSONObject;

import clhybridmodule.HybridLogConfig;

public class WebActivityIntents {
    /**
     * AppConfig.isTestPackage decides between the test and production help-feedback base URLs.
     */
    public static String getBaseUrl() {
        if (AppConfig.isTestPackage) {
            return UrlConfig.helpFeedbackTestUrl;
        } else {
            return UrlConfig.helpFeedbackUrl;
        }
    }

    /**
     * The post data carries appName and backButtonType "0". A non-empty path is joined to the base
     * URL as is, so the caller supplies any separator.
     */
    public static Intent createHelpFeedbackIntent(Context context, String path) {
        final Intent helpFeedbackIntent = new Intent(context, DHWebActivity.class);
        JSONObject jsonObject = new JSONObject();
        // A JSONException is only printed, and the intent is still built. If getAppName returns
        // null, put removes the key, so appName is absent from the post data.
        try {
            jsonObject.put("appName", getAppName(context));
            jsonObject.put("backButtonType", "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String webViewPostData = com.privarex.cljsbridge.util.JsonBridgeUtil.toPostData(jsonObject);
        String url = WebActivityIntents.getBaseUrl();
        if (path != null && !TextUtils.isEmpty(path)) {
            url = url + path;
        }
        helpFeedbackIntent.putExtra("..url", url);
        helpFeedbackIntent.putExtra("..WebViewPostData", webViewPostData);
        // The title uses the test-package string when AppConfig.isTestPackage is set.
        helpFeedbackIntent.putExtra("..title", context.getResources().getString(AppConfig.isTestPackage ? R.string.left_drawer_help_feedback_tk : R.string.left_drawer_help_feedback));
        return helpFeedbackIntent;
    }

    /**
     * Same post data as help feedback, but with a fixed URL and no path.
     */
    public static Intent createMoreServiceIntent(Context context) {
        final Intent moreServiceIntent = new Intent(context, DHWebActivity.class);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("appName", getAppName(context));
            jsonObject.put("backButtonType", "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String webViewPostData = com.privarex.cljsbridge.util.JsonBridgeUtil.toPostData(jsonObject);

        String url = UrlConfig.moreServiceUrl;
        moreServiceIntent.putExtra("..url", url);
        moreServiceIntent.putExtra("..WebViewPostData", webViewPostData);
        moreServiceIntent.putExtra("..title", context.getResources().getString(R.string.moreService));
        return moreServiceIntent;
    }

    /**
     * Same post data as help feedback, but with the please-wait URL and title.
     */
    public static Intent createPleaseWaitIntent(Context context) {
        final Intent moreServiceIntent = new Intent(context, DHWebActivity.class);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("appName", getAppName(context));
            jsonObject.put("backButtonType", "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String webViewPostData = com.privarex.cljsbridge.util.JsonBridgeUtil.toPostData(jsonObject);

        String url = UrlConfig.pleaseWaitUrl;
        moreServiceIntent.putExtra("..url", url);
        moreServiceIntent.putExtra("..WebViewPostData", webViewPostData);
        moreServiceIntent.putExtra("..title", context.getResources().getString(R.string.please_wait));
        return moreServiceIntent;
    }

    /**
     * Sends no post-data fields. AppConfig.useRegisterTipTitle picks between the two title
     * strings.
     */
    public static Intent createEulaIntent(Context context) {
        String url = UrlConfig.eulaUrl;
        Intent webIntent = new Intent(context, DHWebActivity.class);
        // The cast makes the null match the JSONObject-typed toPostData parameter.
        String webViewPostData = com.privarex.cljsbridge.util.JsonBridgeUtil.toPostData((JSONObject) null);
        webIntent.putExtra("..url", url);
        webIntent.putExtra("..WebViewPostData", webViewPostData);
        webIntent.putExtra("..title", context.getResources().getString(AppConfig.useRegisterTipTitle ? R.string.register_xr_tip2 : R.string.common_eula));
        return webIntent;
    }

    public static Intent createPrivacyPolicyIntent(Context context) {
        // Unlike the other fixed pages, the URL comes from a method call rather than a field.
        String url = UrlConfig.getPrivacyPolicyUrl();
        Intent webIntent = new Intent(context, DHWebActivity.class);
        String webViewPostData = com.privarex.cljsbridge.util.JsonBridgeUtil.toPostData((JSONObject) null);
        webIntent.putExtra("..url", url);
        webIntent.putExtra("..WebViewPostData", webViewPostData);
        webIntent.putExtra("..title", context.getResources().getString(R.string.login_privacy_policy));
        return webIntent;
    }

    public static Intent createLegalNoticesIntent(Context context) {
        String url = UrlConfig.legalNoticesUrl;
        Intent webIntent = new Intent(context, DHWebActivity.class);
        String webViewPostData = com.privarex.cljsbridge.util.JsonBridgeUtil.toPostData((JSONObject) null);
        webIntent.putExtra("..url", url);
        webIntent.putExtra("..WebViewPostData", webViewPostData);
        webIntent.putExtra("..title", context.getResources().getString(R.string.about_legal_notices));
        return webIntent;
    }

    /**
     * Passes all values through unchanged, nulls included, and sets no title extra.
     */
    public static Intent createWebIntent(Context context, String url, String webViewLoadType, String webViewThemeData, String webViewPostData) {
        Intent webIntent = new Intent(context, DHWebActivity.class);
        webIntent.putExtra("..url", url);
        webIntent.putExtra("..WebViewPostData", webViewPostData);
        webIntent.putExtra("..WebViewThemeData", webViewThemeData);
        webIntent.putExtra("..WebViewLoadType", webViewLoadType);
        return webIntent;
    }


    //跳转react native add页面
    public static Intent createAddDeviceIntent(Context context) {
        // Every call resets the bridge environment and turns on hybrid logging as a side effect.
        // The children, other-device and delay-device builders all start from this intent.
        com.privarex.cljsbridge.util.JsonBridgeUtil.setEnvironment(SdkEnvironment.get());
        final Intent addDeviceIntent = new Intent(context, CLXReactNativeActivity.class);
        addDeviceIntent.putExtra("MODULE_CODE", "ADD_Device");
        HybridLogConfig.setCLXHybridLog(true);
        return addDeviceIntent;
    }

    public static Intent createAddChildrenIntent(Context context, String parentMac) {
        final Intent addDeviceIntent = createAddDeviceIntent(context);
        // Routes the React Native page straight to adding children under the given parent MAC.
        addDeviceIntent.putExtra("INTENT_KEY_ROUTER_PAGE", CLXReactNativeActivity.RouterPage.DEVICE_ADD_CHILDREN.toString());
        addDeviceIntent.putExtra("INTENT_KEY_PARENT_MAC", parentMac);
        return addDeviceIntent;
    }

    public static Intent createOtherDeviceIntent(Context context, String srcId) {
        final Intent addDeviceIntent = createAddDeviceIntent(context);
        //add ×Type对应rn跳转入参
        addDeviceIntent.putExtra("INTENT_KEY_CHANGE_WIFI_SRCID", srcId);
        String ropErString = CLXReactNativeActivity.RouterPage.ADD_MODE_LIST.toString();
        String devTypeString = CLXReactNativeActivity.DeviceType.OTHER_DEVICE.toString();
        addDeviceIntent.putExtra("INTENT_KEY_ROUTER_PAGE", ropErString);
        addDeviceIntent.putExtra("INTENT_KEY_DEV_TYPE", devTypeString);
        return addDeviceIntent;
    }

    public static Intent createDelayDeviceIntent(Context context, String srcId) {
        final Intent addDeviceIntent = createAddDeviceIntent(context);
        //add ×Type对应rn跳转入参
        addDeviceIntent.putExtra("INTENT_KEY_CHANGE_WIFI_SRCID", srcId);
        String ropErString = CLXReactNativeActivity.RouterPage.ADD_MODE_LIST.toString();
        String devTypeString = CLXReactNativeActivity.DeviceType.DELAY_DEVICE.toString();
        addDeviceIntent.putExtra("INTENT_KEY_ROUTER_PAGE", ropErString);
        addDeviceIntent.putExtra("INTENT_KEY_DEV_TYPE", devTypeString);
        return addDeviceIntent;
    }

    /**
     * Sends no appName, and passes null parent and channel so putDeviceExtras looks them up.
     * deviceId and ".src" are written again by putDeviceExtras with the same value.
     */
    public static Intent createHybridIntent(Context context, String deviceId, String cloudToken) {
        com.privarex.cljsbridge.util.JsonBridgeUtil.setEnvironment(SdkEnvironment.get());
        final Intent hybridIntent = new Intent(context, HyBirdActivity.class);
        hybridIntent.putExtra(".src", deviceId);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("deviceId", deviceId);
            putDeviceExtras(hybridIntent, jsonObject, deviceId, null, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = UrlConfig.deviceHybridUrl;

        hybridIntent.putExtra("..url", url);
        hybridIntent.putExtra(".cloudtoken", cloudToken);
        String webViewPostData = com.privarex.cljsbridge.util.JsonBridgeUtil.toPostData(jsonObject);
        hybridIntent.putExtra("..WebViewPostData", webViewPostData);
        // Same offline-cache flag as the internal hybrid builder.
        hybridIntent.putExtra("..WebViewOffLineCache", true);
        return hybridIntent;
    }

    /**
     * Cloud hybrid page without a channel or parent, so both are looked up for sub-devices.
     */
    public static Intent createCloudHybridIntent(Context context, String deviceId, String cloudToken) {
        return createHybridIntentInternal(context, UrlConfig.cloudHybridUrl, deviceId, cloudToken, null, null);
    }

    public static Intent createHybridWebIntent(Context context, String deviceId, String cloudToken, String channelId, String parentMac) {
        return createHybridIntentInternal(context, UrlConfig.hybridWebUrl, deviceId, cloudToken, channelId, parentMac);
    }

    /**
     * Shared by the cloud and web hybrid builders, which differ only in URL, channel and parent.
     */
    private static Intent createHybridIntentInternal(Context context, String urlConfig, String deviceId, String cloudToken, String channelId, String parentMac) {
        com.privarex.cljsbridge.util.JsonBridgeUtil.setEnvironment(SdkEnvironment.get());
        final Intent hybridIntent = new Intent(context, HyBirdActivity.class);
        hybridIntent.putExtra(".cloudtoken", cloudToken);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("deviceId", deviceId);
            jsonObject.put("appName", context.getResources().getString(R.string.app_name));
            // A given parentMac or channelId is kept, while an empty one is looked up from the
            // device.
            putDeviceExtras(hybridIntent, jsonObject, deviceId, parentMac, channelId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 子设备的channelNo和parentDeviceId赋值
        if (!TextUtils.isEmpty(channelId)) {
            hybridIntent.putExtra(".CHANNEL_ID", channelId);
        }
        if (!TextUtils.isEmpty(parentMac)) {
            hybridIntent.putExtra(".PARENT_MAC", parentMac);
        }
        // src
        hybridIntent.putExtra(".src", deviceId);

        String url = urlConfig;
        hybridIntent.putExtra("..url", url);

        String webViewPostData = com.privarex.cljsbridge.util.JsonBridgeUtil.toPostData(jsonObject);
        hybridIntent.putExtra("..WebViewPostData", webViewPostData);
        hybridIntent.putExtra("..WebViewOffLineCache", true);
        return hybridIntent;
    }

    //android ap-link添加
    public static Intent createApLinkAddIntent(Context context) {
        final Intent apLinkIntent = new Intent(context, APConnectActivity.class);
        apLinkIntent.putExtra("..url", "file:///android_asset/aplink/apLinkAdd.html");
        String webViewPostData = com.privarex.cljsbridge.util.JsonBridgeUtil.toPostData((JSONObject) null);
        apLinkIntent.putExtra("..WebViewPostData", webViewPostData);
        return apLinkIntent;
    }

    public static Intent createWebIntentWithTheme(Context context, String url, String webViewThemeData, String webViewPostData) {
        Intent webIntent = new Intent(context, DHWebActivity.class);
        webIntent.putExtra("..url", url);
        webIntent.putExtra("..WebViewPostData", webViewPostData);
        webIntent.putExtra("..WebViewThemeData", webViewThemeData);
        return webIntent;
    }

    // FIXME 提取Activity-Intent公共代码逻辑重构
    public static void putDeviceExtras(Intent intent, JSONObject jsonObject, String deviceId, String parentDeviceId, String channelNo) throws JSONException {
        Device device = null;
        if (TextUtils.isEmpty(parentDeviceId)) {
            device = DeviceManager.getInstance().findDevice(null, deviceId);
            if (device != null) {
                if (device.isSubDevice()) {
                    parentDeviceId = device.getParentDeviceId();
                }
            }
        }

        if (TextUtils.isEmpty(channelNo)) {
            if (null == device) {
                device = DeviceManager.getInstance().findDevice(null, deviceId);
            }
            if (device != null) {
                if (device.isSubDevice()) {
                    channelNo = device.getChannelNo();
                }
            }
        }

        // Either target may be null and is then skipped, so this can fill only the Intent or only
        // the JSON.
        if (null != intent) {
            intent.putExtra(".src", deviceId);
            intent.putExtra(".PARENT_MAC", parentDeviceId);
            intent.putExtra(".CHANNEL_ID", channelNo);
        }
        if (null != jsonObject) {
            jsonObject.put("deviceId", deviceId);
            // With org.json, putting a null removes the key, so a top-level device sends no
            // channelNo or parentDeviceId.
            jsonObject.put("channelNo", channelNo);
            jsonObject.put("parentDeviceId", parentDeviceId);
        }
    }

    /**
     * Resolves the label resource id from this package's info. Returns null only when the package
     * lookup fails.
     */
    public static String getAppName(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
            int i = info.applicationInfo.labelRes;
            return context.getResources().getString(i);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }
}
