package com.arcsoft.closeli.hybirdbridge.handler;

import static com.arcsoft.closeli.hybirdbridge.proxy.BaseHandler.args;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.arcsoft.closeli.hybirdbridge.bridge.HybridCallbacks;
import com.arcsoft.closeli.hybirdbridge.bridge.HybridHost;
import com.arcsoft.closeli.hybirdbridge.debug.BridgeLogger;
import com.arcsoft.closeli.hybirdbridge.handler.device.setting.SettingsHandler;
import com.arcsoft.closeli.utils.UrlConfig;
import com.arcsoft.closeli.utils.WebActivityIntents;
import com.arcsoft.closeli.utils.WebIntentHelper;
import com.privarex.devicecomponents.DeviceManager;

import org.json.JSONObject;

import clhybridmodule.HybridRequest;
import clhybridmodule.HybridResponse;

/**
 * Page navigation and the calls every bridge page shares: titles, theme, screen brightness, page
 * parameters, purchase pages.
 */
public class CommonActionHandler implements HybridCallbacks.DeviceActionHandler, HybridCallbacks.PageLifecycleListener {

    private final Context context;
    private final HybridHost host;

    public CommonActionHandler(Context context, HybridHost host) {
        this.context = context;
        this.host = host;
    }

    private void open(Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** The device the call is about: its data's deviceId, else the page's own. */
    private String deviceId(HybridRequest request) {
        String id = args(request).optString("deviceId");
        return TextUtils.isEmpty(id) ? host.getPageUrl() : id;
    }

    @Override
    public void goBuyServiceTrial(HybridRequest request) {
        WebIntentHelper.startWebActivity(context, deviceId(request), 0);
    }

    @Override
    public void getPageParams(HybridRequest request) {
        if (request != null && request.methods != null) {
            host.setJsCallback(request.methods);
        }
    }

    @Override
    public void receiveData(String data, HybridResponse response) {
        BridgeLogger.log("page data: " + data);
    }

    /** {url}: the page moves on in place. */
    @Override
    public void pushPage(HybridRequest request) {
        String url = args(request).optString("url");
        if (!TextUtils.isEmpty(url)) {
            host.loadUrl(url);
        }
    }

    @Override
    public void closePage(HybridRequest request) {
        host.finish();
    }

    @Override
    public void closeToPage(HybridRequest request) {
        host.finish();
    }

    /** {url}: a new page replaces this one. */
    @Override
    public void newPage(HybridRequest request) {
        String url = args(request).optString("url");
        if (!TextUtils.isEmpty(url)) {
            host.setPageUrl(url);
            host.loadUrl(url);
        }
    }

    @Override
    public void returnPage(HybridRequest request) {
        host.finish();
    }

    @Override
    public void setPageTitle(HybridRequest request) {
        JSONObject args = args(request);
        host.setTitle(args.optString("title"));
        if (args.has("subTitle")) {
            host.setSubTitle(args.optString("subTitle"));
        }
    }

    /** {url, theme?}: opens one of the app's web pages on its own bridge screen. */
    @Override
    public void openPage(HybridRequest request) {
        JSONObject args = args(request);
        String url = args.optString("url");
        if (UrlConfig.isAppPage(url)) {
            open(WebActivityIntents.createWebIntentWithTheme(context, url, args.optString("theme", null), null));
        }
    }

    /** {barColor}: colour of the title bar. */
    @Override
    public void setTheme(HybridRequest request) {
        String color = args(request).optString("barColor");
        if (!TextUtils.isEmpty(color)) {
            host.setBarColor(color);
        }
    }

    /** {luminanceLevel: "high"|"normal"}: holds the screen bright, or lets it go. */
    @Override
    public void adjustScreen(HybridRequest request) {
        boolean high = "high".equalsIgnoreCase(args(request).optString("luminanceLevel"));
        host.setBrightness(high ? SettingsHandler.BrightnessMode.ALWAYS_ON : SettingsHandler.BrightnessMode.ALWAYS_OFF, high ? 1f : -1f);
    }

    /** {title}: what the back button says. */
    @Override
    public void changeGobackType(HybridRequest request) {
        host.setLeftButton(args(request).optString("title"));
    }

    @Override
    public void closeAllPages(HybridRequest request) {
        host.finish();
    }

    @Override
    public void toPurchase(HybridRequest request) {
        open(WebIntentHelper.newWebIntent(context, deviceId(request), 0));
    }

    /** purchaseSuccess: the bought service shows once the device list is read again. */
    @Override
    public void onPageEnter(HybridRequest request) {
        DeviceManager.getInstance().refreshDevices();
    }

    /** callMenuList: {title} of the page's menu button. */
    @Override
    public void onPageExit(HybridRequest request) {
        host.setRightButton(args(request).optString("title"));
    }
}
