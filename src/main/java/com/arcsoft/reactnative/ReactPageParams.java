/*
 * Gives the hybrid bridge a host whose page, navigation and UI setters do nothing; it holds only a
 * router page and a device type. Its one working method, setJsCallback, gathers app, account,
 * device, network and environment details into a map and hands them to JavaScript as page
 * parameters. The activity's anonymous subclass overrides the getters and extends setJsCallback.
 */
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

public class ReactPageParams implements HybridHost {

    /**
     * The empty defaults are replaced by the constructor, which may store null when the intent
     * extras are missing.
     */
    public String routerPage = "";
    public String devType = "";

    public ReactPageParams(String routerPage, String devType) {
        this.routerPage = routerPage;
        this.devType = devType;
    }

    /**
     * This setter and the others below are no-ops, and the getters return null or false unless a
     * subclass overrides them.
     */
    @Override
    public void setPageUrl(String url) {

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
    public void setTitle(String title) {

    }

    @Override
    public void setBackTitle(String title) {

    }

    @Override
    public void setRightButton(String title) {

    }

    @Override
    public void setLeftButton(String title) {

    }

    @Override
    public void finish() {

    }

    @Override
    public void setSubTitle(String title) {

    }

    @Override
    public void loadUrl(String url) {

    }

    @Override
    public void setBarColor(String color) {

    }

    @Override
    public void setStatusText(String title) {

    }

    @Override
    public void setBrightness(SettingsHandler.BrightnessMode mode, float level) {

    }

    @Override
    public void setLoadingText(String description) {

    }

    @Override
    public void setEmptyText(String description) {

    }

    @Override
    public void setErrorText(String description) {

    }

    @Override
    public void setJsCallback(JsCallback jsCallback) {
        // HashMap accepts null values, so hemuToken goes to JavaScript as an explicit null entry.
        HashMap<String, Object> params = new HashMap<>();
        String packageName = IPCamApplication.getAppContext().getResources().getString(R.string.app_name);
        // For example, API level 29 gives "android_29".
        String osVersion = "android_" + Build.VERSION.SDK_INT;
        params.put("appName", packageName);
        params.put("bundleId", "com.pixplus.aws");
        params.put("appVersion", "3.1038.9.8682");
        params.put("productKey", SdkInfo.getProductKey());
        params.put("osVersion", osVersion);
        params.put("token", AppContext.getInstance().getToken());
        params.put("lang", SdkProvider.getLanguage());
        params.put("username", AppContext.getInstance().getUsername());
        params.put("hemuToken", null);
        params.put("protocolVersion", "1");
        params.put("fromResourceId", ClientConfig.getResourceId(IPCamApplication.getAppContext()));
        params.put("macAddress", MacAddressUtils.getMacAddress(IPCamApplication.getAppContext()));
        params.put("ipAddress", NetworkUtils.getIpAddress(IPCamApplication.getAppContext()));
        params.put("routerPage", routerPage);
        PrefsHelper prefsHelper = PrefsHelper.getPrefs(IPCamApplication.getAppContext(), "GeneralInfo");
        // Reads the "Environment" flag from the "GeneralInfo" prefs, defaulting to false: true
        // sends "stg", false sends "pro".
        boolean isStg = prefsHelper.getBoolean("Environment", false);

        params.put("environment", isStg ? "stg" : "pro");
        params.put("devType", devType);
        // A static config flag chooses the platform: true gives "aws", false gives "aliyun".
        params.put("platform", AppConfig.disableBackgroundPush ?"aws":"aliyun");
        // Exceptions from the callback are printed and swallowed, so a subclass that calls super
        // first still runs its own follow-up, such as hiding the loading bar.
        try {
            jsCallback.getPageParams(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
