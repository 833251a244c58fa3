/*
 * Groups the handler methods into four interfaces that HybridHandler joins into one. The bridge's
 * proxy implements that union, and the dispatcher sends each call to whichever registered object
 * has a method with the same return type, name and parameter types. Splitting the groups lets each
 * handler implement only its part; for example, PageActionImpl is held as a PageActionHandler and
 * the ModuleProxyFactory result as a CombinedHandler.
 */
package com.arcsoft.closeli.hybirdbridge.bridge;

import clhybridmodule.HybridRequest;

import com.arcsoft.closeli.hybirdbridge.proxy.ModuleCallbacks;

public interface HybridCallbacks {

    /**
     * Page navigation and purchase requests. Its receiveData returns void, unlike HybridBridge's,
     * so handlers only observe the data and the bridge computes its own result.
     */
    interface DeviceActionHandler {
        void goBuyServiceTrial(clhybridmodule.HybridRequest request);
        void getPageParams(clhybridmodule.HybridRequest request);
        void receiveData(String data, clhybridmodule.HybridResponse response);
        void pushPage(clhybridmodule.HybridRequest request);
        void closePage(clhybridmodule.HybridRequest request);
        void closeToPage(clhybridmodule.HybridRequest request);
        void newPage(clhybridmodule.HybridRequest request);
        void returnPage(clhybridmodule.HybridRequest request);
        void setPageTitle(clhybridmodule.HybridRequest request);
        void openPage(clhybridmodule.HybridRequest request);
        void setTheme(clhybridmodule.HybridRequest request);
        void adjustScreen(clhybridmodule.HybridRequest request);
        void changeGobackType(clhybridmodule.HybridRequest request);
        void closeAllPages(clhybridmodule.HybridRequest request);
        void toPurchase(clhybridmodule.HybridRequest request);
    }

    /**
     * Receives the bridge's purchaseSuccess and callMenuList requests.
     */
    interface PageLifecycleListener {
        void onPageEnter(clhybridmodule.HybridRequest request);
        void onPageExit(clhybridmodule.HybridRequest request);
    }

    /**
     * Device control and settings requests; onBind takes no request and is called by the bridge's
     * release on the page handler.
     */
    interface PageActionHandler {
        void pageCanGoBack(clhybridmodule.HybridRequest request);
        void indicatorLight(clhybridmodule.HybridRequest request);
        void statusLight(clhybridmodule.HybridRequest request);
        void recordTime(clhybridmodule.HybridRequest request);
        void bellRing(clhybridmodule.HybridRequest request);
        void talkVolume(clhybridmodule.HybridRequest request);
        void useScene(clhybridmodule.HybridRequest request);
        void renameDevice(clhybridmodule.HybridRequest request);
        void getOnLine(clhybridmodule.HybridRequest request);
        void onBind();
        void cameraScanWifiList(HybridRequest hybridRequest);
        void addDoorBell(HybridRequest hybridRequest);
        void PIRSensitivity(HybridRequest hybridRequest);
        void PIRStatus(HybridRequest hybridRequest);
        void getCurrentSetting(HybridRequest hybridRequest);

        void saveSetting(HybridRequest hybridRequest);

        void canSetting(HybridRequest hybridRequest);

        void sdCardStatus(HybridRequest hybridRequest);

        void sdCardFormat(HybridRequest hybridRequest);

        void getTimezoneOffset(HybridRequest hybridRequest);

        void cloudFormat(HybridRequest hybridRequest);

        void deleteDevice(HybridRequest hybridRequest);

        void rebootDevice(HybridRequest hybridRequest);

        void updateFirmware(HybridRequest hybridRequest);
    }

    /**
     * Joins the module callback interfaces into one type, so ModuleProxyFactory's result can be
     * held and registered as a single handler.
     */
    interface CombinedHandler
            extends ModuleCallbacks.ErrorCallbacks,
            ModuleCallbacks.LifecycleCallbacks,
            ModuleCallbacks.InitCallback,
            ModuleCallbacks.ConnectCallbacks,
            ModuleCallbacks.ProgressCallbacks,
            ModuleCallbacks.ResultCallback,
            ModuleCallbacks.StateCallbacks {
        // no additional methods, just flattening previous interfaces
    }
}
