/*
 * Lets bridge handlers act on the page that hosts them: finish it or load a URL, read and set its
 * URL, change titles, texts, buttons, bar color and brightness, and attach a JS callback. The
 * bridge passes it to CommonActionHandler, ModuleProxyFactory.create, PageActionImpl and handler
 * init, and reads getPageUrl() once for PageActionImpl.
 */
package com.arcsoft.closeli.hybirdbridge.bridge;

import clhybridmodule.HybridModule;
import clhybridmodule.JsCallback;

import com.arcsoft.closeli.hybirdbridge.handler.device.setting.SettingsHandler;

public interface HybridHost {
    
    void finish();

    boolean canGoBack();

    void loadUrl(String url);

    String getPageUrl();

    void setPageUrl(String url);

    HybridModule getNavigator();

    void setBackTitle(String title);

    void setLoadingText(String description);

    void setEmptyText(String description);

    void setErrorText(String description);

    void setTitle(String title);

    void setRightButton(String title);

    void setSubTitle(String title);

    void setLeftButton(String title);

    void setStatusText(String title);

    void setBarColor(String color);

    void setJsCallback(JsCallback module);

    void setBrightness(SettingsHandler.BrightnessMode modeAlwaysOff, float brightness);
}
