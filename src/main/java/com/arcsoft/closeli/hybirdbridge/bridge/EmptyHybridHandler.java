/*
 * Provides a do-nothing implementation of every HybridHandler method, and its class object is what
 * the bridge passes to MethodDispatchHandler.createProxy. The proxy takes its interface list from
 * this class's getInterfaces(), so it implements HybridHandler, and each call on it is routed to
 * whichever registered handler owns the matching method key rather than to these bodies. Keeping
 * this class complete against HybridHandler lets the interface grow without breaking proxy
 * creation.
 */
package com.arcsoft.closeli.hybirdbridge.bridge;

import android.content.Context;

import clhybridmodule.HybridRequest;

/**
 * HybridHandler must stay a directly declared interface here, because getInterfaces() returns only
 * the interfaces named in this class's own implements clause, and createProxy casts the proxy to
 * HybridHandler.
 */
public class EmptyHybridHandler implements HybridHandler {
    /**
     * The parameter type is written both as clhybridmodule.HybridRequest and as the imported
     * HybridRequest; through the import these are the same class, so the dispatch keys built from
     * simple names match either way.
     */
    @Override
    public void pageCanGoBack(clhybridmodule.HybridRequest request) {

    }

    @Override
    public void indicatorLight(clhybridmodule.HybridRequest request) {

    }

    @Override
    public void statusLight(clhybridmodule.HybridRequest request) {

    }

    @Override
    public void recordTime(clhybridmodule.HybridRequest request) {

    }

    @Override
    public void bellRing(clhybridmodule.HybridRequest request) {

    }

    @Override
    public void talkVolume(clhybridmodule.HybridRequest request) {

    }

    @Override
    public void goBuyServiceTrial(clhybridmodule.HybridRequest request) {

    }

    @Override
    public void getPageParams(clhybridmodule.HybridRequest request) {

    }

    @Override
    public void useScene(clhybridmodule.HybridRequest request) {

    }

    @Override
    public void renameDevice(clhybridmodule.HybridRequest request) {

    }

    @Override
    public void getOnLine(clhybridmodule.HybridRequest request) {

    }

    /**
     * onBind is the only method here that takes no request; the bridge's release calls it directly
     * on its page and combined handlers, not through the proxy.
     */
    @Override
    public void onBind() {

    }

    /**
     * init is the only method that receives a Context and a host; the bridge's addDevicesById
     * forwards its stored ones together with the request.
     */
    @Override
    public void init(Context context, HybridHost hybridHost, clhybridmodule.HybridRequest request) {

    }

    /**
     * Lifecycle-named methods such as onAttach, onStopped or onRefresh carry bridge requests that
     * have other names; for example, addDeviceStart arrives as onAttach and qrcodeScanResult
     * arrives as onStopped.
     */
    @Override
    public void onAttach(HybridRequest hybridRequest) {

    }

    /**
     * This receiveData returns nothing; the bridge calls it first and then works out its own
     * boolean result by parsing the data itself.
     */
    @Override
    public void receiveData(String data, clhybridmodule.HybridResponse response) {

    }

    @Override
    public void pushPage(clhybridmodule.HybridRequest request) {

    }

    @Override
    public void onDetach(HybridRequest hybridRequest) {

    }

    @Override
    public void closePage(clhybridmodule.HybridRequest request) {

    }

    @Override
    public void closeToPage(clhybridmodule.HybridRequest request) {

    }

    @Override
    public void newPage(clhybridmodule.HybridRequest request) {

    }

    @Override
    public void onSuspend(HybridRequest hybridRequest) {

    }

    @Override
    public void returnPage(clhybridmodule.HybridRequest request) {

    }

    @Override
    public void cameraScanWifiList(HybridRequest hybridRequest) {

    }

    @Override
    public void setPageTitle(clhybridmodule.HybridRequest request) {

    }

    @Override
    public void onProgress(HybridRequest hybridRequest) {

    }

    @Override
    public void openPage(clhybridmodule.HybridRequest request) {

    }

    @Override
    public void onResult(HybridRequest hybridRequest) {

    }

    @Override
    public void setTheme(clhybridmodule.HybridRequest request) {

    }

    @Override
    public void onPause(HybridRequest hybridRequest) {

    }

    @Override
    public void onRefresh(HybridRequest hybridRequest) {

    }

    @Override
    public void adjustScreen(clhybridmodule.HybridRequest request) {

    }

    @Override
    public void onStart(HybridRequest hybridRequest) {

    }

    @Override
    public void addDoorBell(HybridRequest hybridRequest) {

    }

    @Override
    public void onResume(HybridRequest hybridRequest) {

    }

    @Override
    public void onError(HybridRequest hybridRequest) {

    }

    @Override
    public void onStopped(HybridRequest hybridRequest) {

    }

    @Override
    public void onRetry(HybridRequest hybridRequest) {

    }

    @Override
    public void onReset(HybridRequest hybridRequest) {

    }

    @Override
    public void changeGobackType(clhybridmodule.HybridRequest request) {

    }

    @Override
    public void onConnecting(HybridRequest hybridRequest) {

    }

    /**
     * PIRSensitivity and PIRStatus start with capitals, and the method key uses each name exactly,
     * so a handler must spell them the same way to receive them.
     */
    @Override
    public void PIRSensitivity(HybridRequest hybridRequest) {

    }

    @Override
    public void onUpdate(HybridRequest hybridRequest) {

    }

    @Override
    public void PIRStatus(HybridRequest hybridRequest) {

    }

    @Override
    public void closeAllPages(clhybridmodule.HybridRequest request) {

    }

    @Override
    public void onConnected(HybridRequest hybridRequest) {

    }

    @Override
    public void onFinish(HybridRequest hybridRequest) {

    }

    @Override
    public void onDisconnected(HybridRequest hybridRequest) {

    }

    @Override
    public void onLoad(HybridRequest hybridRequest) {

    }

    @Override
    public void getCurrentSetting(HybridRequest hybridRequest) {

    }

    @Override
    public void onUnload(HybridRequest hybridRequest) {

    }

    @Override
    public void onShow(HybridRequest hybridRequest) {

    }

    @Override
    public void toPurchase(clhybridmodule.HybridRequest request) {

    }

    @Override
    public void onHide(HybridRequest hybridRequest) {

    }

    @Override
    public void saveSetting(HybridRequest hybridRequest) {

    }

    @Override
    public void canSetting(HybridRequest hybridRequest) {

    }

    @Override
    public void sdCardStatus(HybridRequest hybridRequest) {

    }

    @Override
    public void onValidate(HybridRequest hybridRequest) {

    }

    @Override
    public void sdCardFormat(HybridRequest hybridRequest) {

    }

    @Override
    public void getTimezoneOffset(HybridRequest hybridRequest) {

    }

    @Override
    public void cloudFormat(HybridRequest hybridRequest) {

    }

    /**
     * onPageEnter and onPageExit carry the bridge's purchaseSuccess and callMenuList requests.
     */
    @Override
    public void onPageEnter(clhybridmodule.HybridRequest request) {

    }

    @Override
    public void deleteDevice(HybridRequest hybridRequest) {

    }

    @Override
    public void onPageExit(clhybridmodule.HybridRequest request) {

    }

    @Override
    public void rebootDevice(HybridRequest hybridRequest) {

    }

    @Override
    public void updateFirmware(HybridRequest hybridRequest) {

    }
};
