package com.arcsoft.reactnative;

import android.os.Build;

import clhybridmodule.HybridModule;
import clhybridmodule.JsCallback;

import com.arcsoft.closeli.AppConfig;
import com.arcsoft.closeli.IPCamApplication;
import com.arcsoft.closeli.hybirdbridge.bridge.HybridHost;
import com.arcsoft.closeli.hybirdbridge.handler.device.setting.SettingsHandler;
import com.arcsoft.closeli.utils.PrefsHelper;
import com.privarex.cljsbridge.NetworkUtils;
import com.sdk.core.device.ClientConfig;
import com.pixplus.aws.R;
import com.v2.clhttpclient.AppContext;
import com.v2.clsdk.SdkInfo;
import com.v2.clsdk.common.utils.MacAddressUtils;
import com.v2.clsdk.common.utils.SdkProvider;

import java.util.HashMap;

/**
 * A default HybridHost in which every method does nothing or returns null/false, except
 * setJsCallback. Callers override only what they need.
 */
public class ReactPageParams implements HybridHost {

    public String routerPage = "";
    public String devType = "";

    /**
     * Either argument may be null, which replaces the "" defaults.
     */
    public ReactPageParams(String routerPage, String devType) {
        this.routerPage = routerPage;
        this.devType = devType;
    }

    @Override
    public void setPageUrl(String str) {

    }

    @Override
    public String getPageUrl() {
        return null;
    }

    @Override
    public boolean canGoBack() {
        return false;
    }

    @Override
    public HybridModule getNavigator() {
        return null;
    }

    @Override
    public void setTitle(String str) {

    }

    @Override
    public void setBackTitle(String str) {

    }

    @Override
    public void setRightButton(String str) {

    }

    @Override
    public void setLeftButton(String str) {

    }

    @Override
    public void finish() {

    }

    @Override
    public void setSubTitle(String str) {

    }

    @Override
    public void loadUrl(String str) {

    }

    @Override
    public void setBarColor(String str) {

    }

    @Override
    public void setStatusText(String str) {

    }

    @Override
    public void setBrightness(SettingsHandler.BrightnessMode mode, float level) {

    }

    @Override
    public void setLoadingText(String str) {

    }

    @Override
    public void setEmptyText(String str) {

    }

    @Override
    public void setErrorText(String str) {

    }

    /**
     * Collects app, session and environment details into one map and hands it to the JS side as
     * page params. Exceptions thrown by the callback are caught and logged, so overrides that call
     * super still run their own code.
     */
    @Override
    public void setJsCallback(JsCallback jsCallback) {
        HashMap<String, Object> hashMap = new HashMap<>();
        String packageName = IPCamApplication.getAppContext().getResources().getString(R.string.app_name);
        // For example, "android_28" on API level 28.
        String osVersion = "android_" + Build.VERSION.SDK_INT;
        hashMap.put("appName", packageName);
        hashMap.put("bundleId", "com.pixplus.aws");
        hashMap.put("appVersion", "3.1038.9.8682");
        hashMap.put("productKey", SdkInfo.getProductKey());
        hashMap.put("osVersion", osVersion);
        hashMap.put("token", AppContext.getInstance().getToken());
        hashMap.put("lang", SdkProvider.getLanguage());
        hashMap.put("username", AppContext.getInstance().getUsername());
        // The key is always sent, but with a null value.
        hashMap.put("hemuToken", null);
        hashMap.put("protocolVersion", "1");
        hashMap.put("fromResourceId", ClientConfig.getResourceId(IPCamApplication.getAppContext()));
        hashMap.put("macAddress", MacAddressUtils.getMacAddress(IPCamApplication.getAppContext()));
        hashMap.put("ipAddress", NetworkUtils.getIpAddress(IPCamApplication.getAppContext()));
        hashMap.put("routerPage", routerPage);
        PrefsHelper prefsHelper = PrefsHelper.getPrefs(IPCamApplication.getAppContext(), "GeneralInfo");
        // Reads the "Environment" flag from the "GeneralInfo" prefs. When it is missing it
        // defaults to false, which reports "pro".
        boolean isStg = prefsHelper.getBoolean("Environment", false);

        hashMap.put("environment", isStg ? "stg" : "pro");
        hashMap.put("devType", devType);
        // "aws" when background push is disabled, otherwise "aliyun".
        hashMap.put("platform", AppConfig.disableBackgroundPush ?"aws":"aliyun");
        try {
            jsCallback.getPageParams(hashMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
