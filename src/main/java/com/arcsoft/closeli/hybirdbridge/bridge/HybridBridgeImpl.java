/*
 * Implements clhybridmodule's HybridBridge for web page requests and forwards most of them to a
 * single HybridHandler proxy. The constructor builds a MethodDispatchHandler, creates the proxy
 * from EmptyHybridHandler's interfaces and registers three handlers: CommonActionHandler, a
 * combined handler from ModuleProxyFactory and a PageActionImpl. Each proxy call is then routed to
 * whichever of those handlers owns the matching method key. Many bridge methods forward under a
 * different name, while getNativeState, webMTA and checkChildDevice are handled here. release
 * clears the dispatcher and drops the handlers and the poller, and must be the last call.
 */
package com.arcsoft.closeli.hybirdbridge.bridge;

import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;

import clhybridmodule.HybridBridge;
import clhybridmodule.HybridRequest;

import com.arcsoft.closeli.IPCamApplication;
import com.arcsoft.closeli.Logger;
import com.arcsoft.closeli.hybirdbridge.handler.CommonActionHandler;
import com.arcsoft.closeli.hybirdbridge.handler.PageActionImpl;
import com.arcsoft.closeli.hybirdbridge.proxy.ModuleProxyFactory;
import com.arcsoft.closeli.hybirdbridge.iotcheck.ChildDevicePoller;
import com.arcsoft.closeli.hybirdbridge.debug.BridgeLogger;
import com.arcsoft.closeli.stats.StatUtils;
import com.privarex.cljsbridge.protocol.BridgeMessage;
import com.privarex.cljsbridge.util.JsonBridgeUtil;
import com.v2.clsdk.log.SdkLogger;

import java.util.HashMap;
import java.util.Properties;

import org.json.JSONObject;

public class HybridBridgeImpl implements HybridBridge {

    /**
     * combinedHandler and pageHandler are also kept outside the dispatcher, so that release can
     * call onBind on them directly.
     */
    private HybridCallbacks.CombinedHandler combinedHandler;
    private HybridCallbacks.PageActionHandler pageHandler;
    /**
     * Single forwarding target for the bridge methods; it is null after release.
     */
    private HybridHandler proxy;
    private Context context;
    private HybridHost host;
    private MethodDispatchHandler dispatcher;

    private final String logTag = "HyBirdBridgeIml";

    public HybridBridgeImpl(Context context, Bundle savedInstanceState, HybridHost host,String url) {
        this.context = context;
        this.host = host;
        this.url = url;
        // The proxy is created before any handler is registered; this works because the dispatcher
        // looks up its target at call time, not when the proxy is built.
        dispatcher = new MethodDispatchHandler();
        proxy = MethodDispatchHandler.createProxy(dispatcher, EmptyHybridHandler.class);
        // Registration order sets precedence. register rebuilds its table in list order, so for a
        // method key shared by several handlers, the one registered last receives the call: here
        // pageHandler wins over the combined handler, which wins over CommonActionHandler.
        dispatcher.register(new CommonActionHandler(context, host));

        // Both fields are still null while the constructor runs, so this block and the next one
        // always execute.
        if (combinedHandler == null) {
            combinedHandler = ModuleProxyFactory.create(context, host);
            dispatcher.register(combinedHandler);
        }

        if (pageHandler == null) {
            // PageActionImpl gets its page URL from host.getPageUrl(), while the url argument is
            // kept for ChildDevicePoller.
            pageHandler = new PageActionImpl(host, savedInstanceState, host.getPageUrl());
            dispatcher.register(pageHandler);
            Logger.info(logTag, String.format("action=[%s], class=[%s], protocol=[%s]", "init setting", this, pageHandler));
        }
    }

    @Override
    public boolean receiveData(String data, clhybridmodule.HybridResponse response) {
        BridgeLogger.log("receiveData:" + data);
        // The data is offered to the registered receiveData handler before it is parsed, so
        // handlers also see data that fails to parse.
        proxy.receiveData(data, response);

        // Every branch returns false: when parsing yields null, when the message has type
        // "message" (its data is only logged), and for any other type.
        BridgeMessage bridgeMessage = JsonBridgeUtil.parse(data);
        if (bridgeMessage == null) {
            return false;
        } else {
            String type = bridgeMessage.getType();
            if ("message".equalsIgnoreCase(type)) {
                SdkLogger.debug(logTag, bridgeMessage.getData().toString());
                return false;
            } else {
                return false;
            }
        }
    }

    @Override
    public void pushPage(clhybridmodule.HybridRequest request) {
        proxy.pushPage(request);
    }

    @Override
    public void closePage(clhybridmodule.HybridRequest request) {
        Logger.info(logTag,"closePage:" + this);
        proxy.closePage(request);
    }

    @Override
    public void closeToPage(clhybridmodule.HybridRequest request) {
        proxy.closeToPage(request);
    }

    @Override
    public void newPage(clhybridmodule.HybridRequest request) {
        proxy.newPage(request);
    }

    @Override
    public void returnPage(clhybridmodule.HybridRequest request) {
        // toString on the proxy also goes through the dispatcher, so this logs the toString of the
        // last registered handler, not of the proxy object.
        Logger.info(logTag, String.format("action=[%s], class=[%s], protocol=[%s]", "returnPage", this, proxy));
        proxy.returnPage(request);
    }

    @Override
    public void setPageTitle(clhybridmodule.HybridRequest request) {
        proxy.setPageTitle(request);
    }

    @Override
    public void openPage(clhybridmodule.HybridRequest request) {
        proxy.openPage(request);
    }

    @Override
    public void openWebPage(clhybridmodule.HybridRequest request) {
        // openWebPage is routed to the same handler method as openPage.
        proxy.openPage(request);
    }

    @Override
    public void setTheme(clhybridmodule.HybridRequest request) {
        proxy.setTheme(request);
    }

    @Override
    public void addDeviceStart(clhybridmodule.HybridRequest request) {
        Logger.info(logTag,"HyBirdAdapter>>>>>addDeviceStart");
        // When combinedHandler is null, a new ModuleProxyFactory is registered last, so its
        // methods take over any key it shares with earlier handlers.
        if (combinedHandler == null) {
            combinedHandler = new ModuleProxyFactory();
            dispatcher.register(combinedHandler);
        }
        // From here on, add-device and Wi-Fi requests are forwarded under lifecycle-style names
        // (addDeviceStart to onAttach, addDeviceWays to onDetach, qrcodeScanResult to onStopped,
        // and so on); the receiving handler must implement the mapped name, not the bridge name.
        proxy.onAttach(request);
    }

    @Override
    public void addDeviceWays(clhybridmodule.HybridRequest request) {
        proxy.onDetach(request);
    }

    @Override
    public void qrcodeScanResult(clhybridmodule.HybridRequest request) {
        proxy.onStopped(request);
    }

    @Override
    public void currentWIFI(clhybridmodule.HybridRequest request) {
        Logger.info(logTag,"HyBirdAdapter>>>>>currentWIFI");
        proxy.onRefresh(request);
    }

    @Override
    public void changeGobackType(clhybridmodule.HybridRequest request) {
        proxy.changeGobackType(request);
    }

    @Override
    public void addDeviceCancelConfirm(clhybridmodule.HybridRequest request) {
        proxy.onSuspend(request);
    }

    @Override
    public void getQrcodeStr(clhybridmodule.HybridRequest request) {
        proxy.onStart(request);
    }

    @Override
    public void adjustScreen(clhybridmodule.HybridRequest request) {
        proxy.adjustScreen(request);
    }

    @Override
    public void addDeviceByScan(clhybridmodule.HybridRequest request) {
        proxy.onProgress(request);
    }

    @Override
    public void addDeviceByRadio(clhybridmodule.HybridRequest request) {
        proxy.onResult(request);
    }

    @Override
    public void qrcodeScan(clhybridmodule.HybridRequest request) {
        proxy.onResume(request);
    }

    @Override
    public void addDeviceByWire(clhybridmodule.HybridRequest request) {
        proxy.onPause(request);
    }

    /**
     * An empty body, like switchCruiseMode, addCompleted and the other empty methods below,
     * accepts the request and neither forwards nor answers it.
     */
    @Override
    public void needUpdateService(clhybridmodule.HybridRequest request) {

    }

    @Override
    public void getNvrList(clhybridmodule.HybridRequest request) {
        proxy.onReset(request);
    }

    @Override
    public void addIot2Nvr(clhybridmodule.HybridRequest request) {
        proxy.onConnecting(request);
    }

    @Override
    public void switchCruiseMode(clhybridmodule.HybridRequest request) {

    }

    @Override
    public void addIot(clhybridmodule.HybridRequest request) {
        proxy.onConnected(request);
    }

    @Override
    public void addCompleted(clhybridmodule.HybridRequest request) {

    }

    @Override
    public void deviceSettingStart(clhybridmodule.HybridRequest request) {

    }

    @Override
    public void getCurrentWifiInfo(clhybridmodule.HybridRequest request) {

    }

    @Override
    public void addIotCancel(clhybridmodule.HybridRequest request) {
        proxy.onDisconnected(request);
    }

    @Override
    public void addDevicesById(clhybridmodule.HybridRequest request) {
        // init is the only forwarded call that also passes the bridge's stored context and host.
        proxy.init(context,host,request);
    }

    @Override
    public void goRootWIFI(clhybridmodule.HybridRequest request) {

    }

    @Override
    public void locationSourceSettings(clhybridmodule.HybridRequest request) {

    }

    @Override
    public void goDeviceUnbind(clhybridmodule.HybridRequest request) {
        proxy.onUpdate(request);
    }

    @Override
    public void fishEyeSetting(clhybridmodule.HybridRequest request) {
        proxy.onShow(request);
    }

    @Override
    public void openPageToApLink(clhybridmodule.HybridRequest request) {
        proxy.onHide(request);
    }

    @Override
    public void closeAllPages(clhybridmodule.HybridRequest request) {
        proxy.closeAllPages(request);
    }

    @Override
    public void bibiButtonClick(clhybridmodule.HybridRequest request) {
        proxy.onFinish(request);
    }

    @Override
    public void switchVideoAdjust(clhybridmodule.HybridRequest request) {

    }

    @Override
    public void getWIFIList(clhybridmodule.HybridRequest request) {
        proxy.onError(request);
    }

    @Override
    public void addDeviceByApLink(clhybridmodule.HybridRequest request) {
        proxy.onRetry(request);
    }

    @Override
    public void setDeviceName(clhybridmodule.HybridRequest request) {
        proxy.onLoad(request);
    }

    @Override
    public void checkNetworkStatus(clhybridmodule.HybridRequest request) {
        proxy.onValidate(request);
    }

    @Override
    public void stopCheckNetworkStatus(clhybridmodule.HybridRequest request) {
        proxy.onUnload(request);
    }

    @Override
    public void checkChildDevice(clhybridmodule.HybridRequest request) {
        // An earlier poller is stopped first, so only the latest polls; release() stops that one.
        if (webHelper != null) {
            webHelper.stop();
        }
        // The new poller is built from this request and the url given to the constructor.
        webHelper = new ChildDevicePoller(request,url);
        webHelper.beginPolling();
    }

    @Override
    public void toPurchase(clhybridmodule.HybridRequest request) {
        proxy.toPurchase(request);
    }

    @Override
    public void saveSetting(clhybridmodule.HybridRequest request) {
        proxy.saveSetting(request);
    }

    @Override
    public void sdCardStatus(clhybridmodule.HybridRequest request) {
        proxy.sdCardStatus(request);
    }

    @Override
    public void sdCardFormat(clhybridmodule.HybridRequest request) {
        proxy.sdCardFormat(request);
    }

    @Override
    public void cameraScanWifiList(clhybridmodule.HybridRequest request) {
        proxy.cameraScanWifiList(request);
    }

    @Override
    public void deleteDevice(clhybridmodule.HybridRequest request) {
        proxy.deleteDevice(request);
    }

    @Override
    public void rebootDevice(clhybridmodule.HybridRequest request) {
        proxy.rebootDevice(request);
    }

    @Override
    public void updateFirmware(clhybridmodule.HybridRequest request) {
        proxy.updateFirmware(request);
    }

    @Override
    public void pageCanGoBack(clhybridmodule.HybridRequest request) {
        proxy.pageCanGoBack(request);
    }

    @Override
    public void addDoorBell(clhybridmodule.HybridRequest request) {
        proxy.addDoorBell(request);
    }

    @Override
    public void indicatorLight(clhybridmodule.HybridRequest request) {
        proxy.indicatorLight(request);
    }

    @Override
    public void statusLight(clhybridmodule.HybridRequest request) {
        proxy.statusLight(request);
    }

    @Override
    public void recordTime(clhybridmodule.HybridRequest request) {
        proxy.recordTime(request);
    }

    @Override
    public void PIRSensitivity(clhybridmodule.HybridRequest request) {
        proxy.PIRSensitivity(request);
    }

    @Override
    public void PIRStatus(clhybridmodule.HybridRequest request) {
        proxy.PIRStatus(request);
    }

    @Override
    public void bellRing(clhybridmodule.HybridRequest request) {
        proxy.bellRing(request);
    }

    @Override
    public void talkVolume(clhybridmodule.HybridRequest request) {
        proxy.talkVolume(request);
    }

    @Override
    public void goBuyServiceTrial(clhybridmodule.HybridRequest request) {
        proxy.goBuyServiceTrial(request);
    }

    @Override
    public void purchaseSuccess(clhybridmodule.HybridRequest request) {
        // purchaseSuccess and callMenuList are forwarded as onPageEnter and onPageExit.
        proxy.onPageEnter(request);
    }

    @Override
    public void callMenuList(clhybridmodule.HybridRequest request) {
        proxy.onPageExit(request);
    }

    @Override
    public void getNativeState(clhybridmodule.HybridRequest request) {
        try {
            // The page receives locationStatus as "1" when either the GPS or the network provider
            // is enabled, and "0" otherwise; any exception is swallowed, and the page then gets no
            // reply.
            HashMap<String, String> stateMap = new HashMap<>();
            boolean isLocationEnabled = isLocationEnabled();
            stateMap.put("locationStatus", isLocationEnabled?"1":"0");
            request.methods.getNativeState(stateMap);
        }catch (Exception e){

        }
    }

    public static final boolean isLocationEnabled() {
        // Uses the application context rather than this.context, so the method can be static. It
        // is true when at least one of the GPS and network providers is on; for example, GPS off
        // and network on gives true.
        LocationManager locationManager = (LocationManager) IPCamApplication.getAppContext()
                .getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return gps || network;
    }

    ChildDevicePoller webHelper;
    /**
     * Set from the constructor's url argument and handed to each new ChildDevicePoller.
     */
    public String url;
    @Override
    public void webMTA(clhybridmodule.HybridRequest request) {
        // subData should be a JSON object with statisticType, statisticKey and statisticValue. The
        // key and value become a single Properties entry reported under the type, so
        // {"statisticType":"click","statisticKey":"btn","statisticValue":"ok"} reports event click
        // with btn=ok. Malformed JSON is caught and only printed.
        String subData = request.subData;
        try {
            JSONObject subObject = new JSONObject(subData);
            String statisticType = subObject.optString("statisticType");
            String statisticKey = subObject.optString("statisticKey");
            String statisticValue = subObject.optString("statisticValue");
            Properties params = new Properties();
            params.put(statisticKey, statisticValue);
            StatUtils.onEventWithProperties(statisticType, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void viewTimeline(clhybridmodule.HybridRequest request) {

    }

    @Override
    public void backHome(clhybridmodule.HybridRequest request) {

    }

    @Override
    public void getPageParams(clhybridmodule.HybridRequest request) {
        proxy.getPageParams(request);
    }

    @Override
    public void purchaseStart(clhybridmodule.HybridRequest request) {

    }

    @Override
    public void getCurrentSetting(HybridRequest hybridRequest) {
        proxy.getCurrentSetting(hybridRequest);
    }

    @Override
    public void useScene(clhybridmodule.HybridRequest request) {
        proxy.useScene(request);
    }

    @Override
    public void renameDevice(clhybridmodule.HybridRequest request) {
        proxy.renameDevice(request);
    }

    @Override
    public void logout(clhybridmodule.HybridRequest request) {

    }

    @Override
    public void unSubShare(clhybridmodule.HybridRequest request) {

    }

    @Override
    public void canSetting(HybridRequest hybridRequest) {
        proxy.canSetting(hybridRequest);
    }

    @Override
    public void getOnLine(clhybridmodule.HybridRequest request) {
        proxy.getOnLine(request);
    }

    @Override
    public void getTimezoneOffset(HybridRequest hybridRequest) {
        proxy.getTimezoneOffset(hybridRequest);
    }

    @Override
    public void cloudFormat(HybridRequest hybridRequest) {
        proxy.cloudFormat(hybridRequest);
    }

    @Override
    public void toNativePage(clhybridmodule.HybridRequest request) {

    }

    /**
     * The dispatcher is cleared and dropped first, then onBind is called directly on the two kept
     * handlers, then the poller is stopped. Afterwards proxy and dispatcher are null, so no
     * forwarding method, and no registration in addDeviceStart, can be used.
     */
    public void release() {
        dispatcher.clear();
        dispatcher = null;
        if (combinedHandler != null) {
            combinedHandler.onBind();
        }
        combinedHandler = null;
        if (pageHandler != null) {
            pageHandler.onBind();
        }
        pageHandler = null;
        proxy = null;
        if(webHelper!=null){
            webHelper.stop();
            webHelper = null;
        }
    }

}
