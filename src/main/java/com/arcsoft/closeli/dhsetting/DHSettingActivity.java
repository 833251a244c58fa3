/*
 * Hosts a device settings web page inside a bridge WebView and answers the page's requests for one
 * camera, whose ids come from the launching intent. onCreate reads the device, channel and parent
 * ids, builds one encoded parameter string used both as the first POST body and as the cache's
 * request params, then installs the view client, chrome client and message handler and starts a
 * two-minute timer. Page messages reach DHMessageHandler, which dispatches on the action and the
 * "activity" field to device updates, event-bus posts, SD card queries or navigation. A relay
 * listener, added in onCreate and removed in onDestroy, forwards SD card format results back to
 * the page.
 */
package com.arcsoft.closeli.dhsetting;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.arcsoft.closeli.AppConfig;
import com.arcsoft.closeli.ApplicationManager;
import com.arcsoft.closeli.IPCamApplication;
import com.arcsoft.closeli.Logger;
import com.arcsoft.closeli.FileStorage;
import com.arcsoft.closeli.base.BaseActivity;
import com.arcsoft.closeli.data.CameraStore;
import com.arcsoft.closeli.event.AppEvent;
import com.arcsoft.closeli.h5.WebRequest;
import com.arcsoft.closeli.h5.cache.WebCache;
import com.arcsoft.closeli.h5.webview.JSCLBridgeWebView;
import com.arcsoft.closeli.hybirdbridge.debug.BridgeLogger;
import com.arcsoft.closeli.iot.IOTDomainManager;
import com.arcsoft.closeli.network.ForegroundRestorer;
import com.arcsoft.closeli.utils.ClockSettings;
import com.arcsoft.closeli.utils.TimeUtils;
import com.arcsoft.closeli.utils.TimeZoneUtils;
import com.arcsoft.closeli.utils.WebActivityIntents;
import com.arcsoft.closeli.utils.WebIntentHelper;
import com.arcsoft.fullrelayjni.SDCardInfo;
import com.privarex.task.AsyncImageTask;
import com.privarex.cljsbridge.BridgeCallback;
import com.privarex.cljsbridge.BridgeHandler;
import com.privarex.cljsbridge.BridgeWebView;
import com.privarex.cljsbridge.BridgeWebViewClient;
import com.privarex.cljsbridge.protocol.BridgeMessage;
import com.privarex.cljsbridge.util.JsonBridgeUtil;
import com.privarex.devicecomponents.Device;
import com.privarex.devicecomponents.DeviceManager;
import com.pixplus.aws.R;
import com.link.core.ConnectionManager;
import com.relay.client.command.JsonResponse;
import com.h.a.session.NotificationHub;
import com.h.a.session.RelaySession;
import com.v2.clhttpclient.AppContext;
import com.v2.clsdk.DeviceClient;
import com.v2.clsdk.ProductConfig;
import com.v2.clsdk.common.util.NetworkUtil;
import com.v2.clsdk.common.util.SdkProvider;

import org.greenrobot.eventbus.EventBus;

import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class DHSettingActivity extends BaseActivity {

    private BridgeWebView webView;

    private ImageView backButton;
    private TextView titleView;
    private ProgressBar progressBar;

    private String deviceId;
    private String channelNo;
    private String parentDeviceId;
    /**
     * Stays null when the ".src" extra is empty or no device matches, so each use below checks it
     * first.
     */
    private Device camera;

    /**
     * Built even when camera is null; querySdCardStatus returns before using it in that case.
     */
    private DeviceClient cameraClient;
    /**
     * Used both to match the page's incoming "activity" value and as the request name of the
     * reply.
     */
    private final String pageParamsAction = "getPageParams";
    /**
     * The handler has no callback, so message 1 is never handled and only acts as a flag.
     * hasMessages(1) stays true until 120000 ms after onCreate, or until onPause removes it.
     */
    private Handler timeoutHandler = new Handler();

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dhsetting);
        deviceId = getIntent().getStringExtra(".src");
        channelNo = getIntent().getStringExtra(".CHANNEL_ID");
        // A channel of "-1" is treated as no channel here, in buildUrlParams and in
        // sendPageParams.
        parentDeviceId = getIntent().getStringExtra(".PARENT_MAC");
        if (!TextUtils.isEmpty(deviceId)) {
            camera = DeviceManager.getInstance().findDevice(null, deviceId);
        }
        // The client is created before any page message can ask for SD card data.
        cameraClient = new DeviceClient(camera);

        webView = (BridgeWebView)findViewById(R.id.bw_doorbell_setting);
        backButton = (ImageView)findViewById(R.id.iv_back);
        // The back button follows the same rule as onBackPressed: on the fallback error page it
        // finishes the activity even when history exists, instead of stepping back.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView != null && webView.canGoBack()){
                    if (JSCLBridgeWebView.ERROR_PAGE_URL.equalsIgnoreCase(webView.getUrl())){
                        DHSettingActivity.this.finish();
                    }else {
                        webView.goBack();
                    }
                }else {
                    DHSettingActivity.this.finish();
                }
            }
        });
        titleView = (TextView)findViewById(R.id.tv_title);
        progressBar = (ProgressBar)findViewById(R.id.pb_loading);
        // DOM storage, database and JavaScript are enabled before any load, so the first page
        // already has them.
        WebSettings settings = webView.getSettings();
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setJavaScriptEnabled(true);

        DHWebViewClient client = new DHWebViewClient(webView);
        // The same string goes into the cache via setRequestParams and into the POST body below,
        // so both describe the same device.
        String urlParams = buildUrlParams();
        // cache lifetime: one day
        client.configureCache(true, FileStorage.getWebCacheFolder(), 86400000L, urlParams);

        webView.setWebViewClient(client);
        webView.setDefaultHandler(new DHMessageHandler());
        webView.setWebChromeClient(new DHChromeClient());

        // The page is loaded by POST, with the encoded params as the body in the platform default
        // charset.
        webView.postUrl(IOTDomainManager.URL_DOOR_BELL_SETTING, urlParams.getBytes());
        //120s超时
        timeoutHandler.removeMessages(1);
        // 2 * 60 * 1000 = 120000 ms, matching the 120 s window.
        timeoutHandler.sendEmptyMessageDelayed(1, 2 * 60 * 1000);
        // Registered here and removed in onDestroy, so SD card format results reach this webView
        // only while the activity is alive.
        ConnectionManager.getInstance().addListener(deviceListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //恢复html
        WebRequest webRequest = WebRequest.create("reload");
        webRequest.put("code", "0");
        webView.send(webRequest.build());
    }

    /**
     * Replies through the callback of the request that asked, not through webView.send. Any
     * exception is swallowed, so the page still gets whatever fields were added before the
     * failure.
     */
    private void sendPageParams(BridgeCallback callback){
        JSONObject data = new JSONObject();
        try {
            data.put("appName", getResources().getString(R.string.app_name));
            data.put("lang", SdkProvider.getLanguage());
            data.put("deviceId", deviceId);
            data.put("productKey", ProductConfig.getProductKey());
            data.put("token", AppContext.getInstance().getToken());
            data.put("username", AppContext.getInstance().getUsername());
            data.put("bundleId", "com.example.camapp");
            data.put("protocolVersion", "12");
            data.put("osVersion", "android_"+android.os.Build.VERSION.SDK_INT);
            data.put("appVersion", "3.1038.9.8682");
            // org.json's put with a null value removes the key, so "hemuToken" never appears in
            // the reply; a null parentDeviceId is left out the same way.
            data.put("hemuToken", null);
            // For example, channelNo "2" is sent, while null or "-1" leaves the field out.
            if (this.channelNo != null && !this.channelNo.equals("-1")){
                data.put("channelNo", channelNo);
            }
            data.put("parentDeviceId", parentDeviceId);
            //添加网络状态
            data.put("flowInfo", NetworkUtil.getFlowInfo(IPCamApplication.getAppContext()));
            // Receives null instead of "-1" for the channel, following the same no-channel rule.
            WebActivityIntents.putDeviceExtras(null, data, deviceId, parentDeviceId, "-1".equals(channelNo) ? null : channelNo);
        }catch (Exception e){

        }
        WebRequest webRequest = WebRequest.create(pageParamsAction);
        webRequest.put("data", data);
        callback.onCallBack(webRequest.build());
    }

    /** sd卡格式化 */
    public void postSdCardFormat() {
        // Only posts an app event and sends no reply here. The page learns the outcome later from
        // deviceListener, under the name "sdCardFormat".
        EventBus.getDefault().post(
                new AppEvent(7));
    }

    /** 磁云格式化 */
    public void postCloudFormat() {
        // Only posts an app event; nothing in this class answers the page for it.
        EventBus.getDefault().post(
                new AppEvent(13));
    }

    /**
     * 获取sdcard使用状态
     */
    public void querySdCardStatus(final String eventName, final BridgeCallback callback) {
        BridgeLogger.log("sdCardStatus find camera:" + camera);
        // With no camera the method returns without any reply, so the page gets no sdCardStatus
        // answer.
        if (camera == null) {
            return;
        }
        // One usage object is shared by the background and UI-thread halves; the background half
        // fills it and onPostExecute reads it.
        final SDCardInfo.SDCardUsage sdCardUsage = new SDCardInfo.SDCardUsage();
        new AsyncImageTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... par) {
                // Resetting before the query means a failed call still reports 0, 0 and false
                // instead of stale values.
                sdCardUsage.freesize = 0;
                sdCardUsage.totalsize = 0;
                sdCardUsage.iswriting = false;
                // A blocking device call, kept off the main thread by the task; its integer result
                // becomes the reply code.
                int result = cameraClient.getSdCardUsage(sdCardUsage);
                BridgeLogger.log(String.format("sdCardStatus result=[%s], total=[%s], free=[%s]", result, sdCardUsage.totalsize, sdCardUsage.freesize));
                return result;
            }

            @Override
            protected void onPostExecute(Integer result) {
                // Pushed through webView.send under eventName, not through the callback. Sizes go
                // as strings and code is the result as a string, for example 0 becomes "0".
                WebRequest webRequest = WebRequest.create(eventName);
                JSONObject data = new JSONObject();
                try {
                    data.put("freeSize", String.valueOf(sdCardUsage.freesize));
                    data.put("totalSize", String.valueOf(sdCardUsage.totalsize));
                    data.put("isWriting", sdCardUsage.iswriting);
                }catch (JSONException e){
                    e.printStackTrace();
                }
                webRequest.put("data", data);
                webRequest.put("code", String.valueOf(result));
                webView.send(webRequest.build());
            }
        }.execute();
    }

    /**
     * 设置页面是否支持设置<br/>
     * 需要检查的设备，须在120s超时内且在线时才支持<br/>
     * 其他设备均支持
     * @return 是否支持
     */
    private boolean isSettingSupported() {
        // True only within 120 s of onCreate and only if onPause has not removed the message.
        boolean hasTimeoutMsg = timeoutHandler != null && timeoutHandler.hasMessages(1);
        boolean isOnline = camera != null && camera.isOnline();
        Logger.debug("DHSettingActivity", String.format("isSupportSetting,has msg:%s, is online:%s", hasTimeoutMsg, isOnline));
        // Only devices that need a connection check are limited. For example, one opened three
        // minutes ago and online gets false. Every other device, and a null camera, gets true.
        if (camera != null && camera.needsConnectionCheck()) {
            return hasTimeoutMsg && isOnline;
        } else {
            return true;
        }
    }

    private void loadFallbackPage(){
        // Called from onReceivedError when the failing page is not in the cache.
        webView.loadUrl(JSCLBridgeWebView.ERROR_PAGE_URL);
    }

    private void navigate(String url, String method, String data){
        // The method is matched ignoring case; any other value, or null, loads nothing.
        if ("post".equalsIgnoreCase(method)){
            webView.postUrl(url, data.getBytes());
        }else if ("get".equalsIgnoreCase(method)){
            webView.loadUrl(url);
        }
    }

    /**
     * putOpt skips null values, so missing ids are left out and "-1" channels are omitted. Returns
     * null only when a JSONException is thrown.
     */
    private String buildUrlParams() {
        JSONObject data = new JSONObject();
        try {
            data.putOpt("deviceId", deviceId);
            if (channelNo != null && !channelNo.equals("-1")){
                data.putOpt("channelNo", channelNo);
            }
            data.putOpt("parentDeviceId", parentDeviceId);
            return JsonBridgeUtil.encodeParams(data);
        }catch (JSONException e){
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onBackPressed() {
        // The same rule as the back button: leaving the error page finishes the activity,
        // otherwise history is walked back first.
        if (webView != null && webView.canGoBack()){
            if (JSCLBridgeWebView.ERROR_PAGE_URL.equalsIgnoreCase(webView.getUrl())){
                DHSettingActivity.this.finish();
            }else {
                webView.goBack();
            }
        }else {
            this.finish();
        }
    }

    /**
     * When cacheEnabled is set, every request is first offered to WebCache. A null response lets
     * the WebView fetch from the network as usual.
     */
    private class DHWebViewClient extends BridgeWebViewClient {

        private boolean cacheEnabled;
        private WebCache cache;

        DHWebViewClient(BridgeWebView webView) {
            super(webView);
        }

        /**
         * Called in onCreate before the client is installed and the first page is posted, so cache
         * is set before any request arrives.
         */
        public void configureCache(boolean enable, String cacheFolder, long maxCacheTime, String url){
            this.cacheEnabled = enable;
            cache = new WebCache(cacheFolder, maxCacheTime);
            cache.setRequestParams(url);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            if (cacheEnabled){
                return loadCachedResponse(url);
            }
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            if (cacheEnabled){
                // getUrl on API 21 and up; otherwise the request's string form is used as the
                // lookup key.
                if (Build.VERSION.SDK_INT >= 21) {
                    return loadCachedResponse(request.getUrl().toString());
                } else {
                    return loadCachedResponse(request.toString());
                }
            }else {
                return super.shouldInterceptRequest(view, request);
            }
        }

        /**
         * Returns null for an empty URL, an unconfigured cache or any exception from the cache.
         * Null means no interception, so a cache failure falls back to a normal load.
         */
        private WebResourceResponse loadCachedResponse(String url){
            if (TextUtils.isEmpty(url)){
                return null;
            }
            //没配置缓存
            if (cache == null){
                return null;
            }
            try {
                return cache.getResponse(url);
            }catch (Exception e){
                return null;
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Logger.debug("DHSettingActivity", String.format("onReceivedError failingUrl = [%s], errorCode = [%s]" , failingUrl, errorCode));
            // If the current page is held in the cache, the error is ignored and the cached
            // content stays on screen. cache is non-null whenever cacheEnabled is true, since both
            // are set in configureCache.
            if (cacheEnabled && cache.contains(view.getUrl())){
                return;
            }
            // The blank page replaces the failed content before the fallback error page loads.
            view.loadUrl("about:blank");
            loadFallbackPage();
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Logger.debug("DHSettingActivity", String.format("onPageStarted url = [%s]", url));
            super.onPageStarted(view, url, favicon);

            // Shown on each page start and hidden on finish; onProgressChanged also hides it at
            // 100.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.d("DHSettingActivity", String.format("onPageFinished url = [%s]", url));
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onFormResubmission(WebView view, Message dontResend, Message resend) {
            // Form resubmission is always allowed without prompting, so POSTed pages reload when
            // navigated to again.
            resend.sendToTarget();
        }
    }

    private class DHChromeClient extends WebChromeClient{

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            Log.d("DHSettingActivity", String.format("onReceivedTitle title = [%s]", title));
            // The title is only applied while the app is in the foreground; otherwise it is logged
            // and dropped.
            if (ForegroundRestorer.isInForeground()){
                titleView.setText(title);
            }
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Values of 100 or more hide the bar; lower values update it, for example 40 shows 40.
            if (newProgress >= 100){
                progressBar.setVisibility(View.GONE);
            }else {
                progressBar.setProgress(newProgress);
            }
        }
    }

    /**
     * Parses each raw bridge string and drops anything that does not parse. Most action and
     * activity names are matched ignoring case, but "title" and "deleteDevice" must match exactly.
     */
    private class DHMessageHandler extends BridgeHandler {

        @Override
        public void handle(String message, final BridgeCallback callback) {
            Logger.debug("DHSettingActivity", String.format("MessageHandler receive data = [%s]", message));

            BridgeMessage jsMessage = JsonBridgeUtil.parseMessage(message);
            if (jsMessage == null){
                return;
            }
            String action = jsMessage.getAction();
            if ("message".equalsIgnoreCase(action)){
                JSONObject data = jsMessage.getParams();
                if (data != null){
                    String messageType = data.optString("activity");
                    if ("viewTimeline".equalsIgnoreCase(messageType)){
                        // optInt gives 0 when "value" is missing or not numeric, and that 0 is
                        // then stored and persisted.
                        int index = data.optInt("value");
                        if (camera != null) {
                            camera.setPlayRecordMode(index);
                            DeviceManager.getInstance().updateDevice(camera);
                        }
                    }else if ("sdCardFormat".equalsIgnoreCase(messageType)){
                        postSdCardFormat();
                    }else if ("cloudFormat".equalsIgnoreCase(messageType)) {
                        postCloudFormat();
                    }else if ("sdCardStatus".equalsIgnoreCase(messageType)){
                        // The callback is passed on, but querySdCardStatus replies through
                        // webView.send instead.
                        querySdCardStatus(messageType, callback);
                    }else if ("closeAllPages".equalsIgnoreCase(messageType)){
                        // The activity finishes first and then posts an app event.
                        DHSettingActivity.this.finish();
                        EventBus.getDefault().post(
                                new AppEvent(11));
                    }else if ("canSetting".equalsIgnoreCase(messageType)) {
                        // No reply at all if the device is no longer registered or no callback was
                        // given. Otherwise code "1" means settings are allowed and "0" means they
                        // are not.
                        if (DeviceManager.getInstance().findDevice(null, deviceId) != null && callback != null) {
                            WebRequest webRequest = WebRequest.create("canSetting");
                            webRequest.put("code", isSettingSupported() ? "1" : "0");
                            callback.onCallBack(webRequest.build());
                        }
                    }else if ("toPurchase".equalsIgnoreCase(messageType)) {
                        // Opens a separate web activity for this device, built by WebIntentHelper.
                        Intent intent = WebIntentHelper.newWebIntent(DHSettingActivity.this,
                                deviceId, 7);
                        startActivity(intent);
                    }else if ("title".equals(messageType)) {
                        String deviceName = data.optString("value");
                        // The device is looked up again instead of using camera, so the rename
                        // applies to the instance currently held by DeviceManager.
                        Device device = DeviceManager.getInstance().findDevice(null, deviceId);
                        if (device != null) {
                            device.setName(deviceName);
                            DeviceManager.getInstance().updateDevice(device);
                        }
                    }else if ("deleteDevice".equals(messageType)) {
                        // The id comes from the page and may differ from deviceId. It is removed
                        // from DeviceManager and CameraStore, then announced with a local
                        // ".DeleteCamera" broadcast carrying the id under ".src".
                        String deleteDevId = data.optString("value");
                        DeviceManager.getInstance().removeDevice(deleteDevId);
                        CameraStore.getInstance().remove(deleteDevId);
                        Intent deleteCameraIntent = new Intent(".DeleteCamera");
                        deleteCameraIntent.putExtra(".src", deleteDevId);
                        LocalBroadcastManager.getInstance(DHSettingActivity.this).sendBroadcast(deleteCameraIntent);
                    }else if ("timeZone".equalsIgnoreCase(messageType)) {
                        String timeZone = data.optString("value");
                        // The page's zone string is turned into a zone id for the clock. When
                        // AppConfig.showSplash is set, a display name is also passed.
                        if (AppConfig.showSplash) {
                            ClockSettings.setTimeZone(TimeZone.getTimeZone(TimeZoneUtils.getTimeZoneId(timeZone)),
                                    TimeZoneUtils.getTimeZoneName(DHSettingActivity.this.getApplicationContext(),
                                            TimeZoneUtils.getTimeZoneId(timeZone)), TimeUtils.getTimeFormat(DHSettingActivity.this.getApplicationContext()));
                        } else {
                            ClockSettings.setTimeZone(TimeZone.getTimeZone(TimeZoneUtils.getTimeZoneId(timeZone)),
                                    TimeUtils.getTimeFormat(DHSettingActivity.this.getApplicationContext()));
                        }
                        Device device = DeviceManager.getInstance().findDevice(null, deviceId);
                        if (device != null) {
                            // The device stores the raw string as the page sent it, not the
                            // converted id.
                            device.setTimeZone(timeZone);
                            DeviceManager.getInstance().updateDevice(device);
                        }
                    } else if (pageParamsAction.equalsIgnoreCase(messageType)) {
                        // The reply goes to the requesting callback, built by sendPageParams.
                        sendPageParams(callback);
                    }
                }
            }else if ("closePage".equalsIgnoreCase(action)){
                DHSettingActivity.this.finish();
            }else if ("pushPage".equalsIgnoreCase(action)){
                // Navigates and keeps history, so back can return to the current page.
                navigate(jsMessage.getUrl(), jsMessage.getMethod(), jsMessage.getData());
            }else if ("newPage".equalsIgnoreCase(action)){
                // History is cleared before navigating, unlike pushPage.
                webView.clearHistory();
                navigate(jsMessage.getUrl(), jsMessage.getMethod(), jsMessage.getData());
            }else if ("setPageTitle".equalsIgnoreCase(action)){
                JSONObject param = jsMessage.getParams();
                if (param != null) {
                    titleView.setText(param.optString("title"));
                }
            }else if ("openPage".equalsIgnoreCase(action)){
                // do nothing
            }
        }
    }

    /**
     * Acts only on JsonResponse bodies that answer an SD card format request. The other three
     * callbacks are empty.
     */
    private RelaySession deviceListener = new RelaySession() {
        @Override
        public void dispatch(NotificationHub.EventType type, Object body, Map<String, String> context) {
            if (body instanceof JsonResponse) {
                JsonResponse scmd = (JsonResponse) body;
                BridgeLogger.log(String.format("setting >> message=[%s], ResponseRequest=[%s], ResponseSubrequest=[%s]",
                        scmd.getMessage(), scmd.getRequest(), scmd.getSubRequest()));
                // 87: response to the sd card format request
                if (87 ==
                        scmd.getSubRequest()) {
                    BridgeLogger.log(String
                            .format("格式化sd卡，result=[%s]", scmd.getResult()));
                    WebRequest webRequest = WebRequest.create("sdCardFormat");
                    // The page receives the device's result value as "code" under the name
                    // "sdCardFormat", the same name that started the request.
                    webRequest.put("code", scmd.getResult());
                    webView.send(webRequest.build());
                }
            }
        }

        @Override
        public void notify(String s, String s1) {

        }

        @Override
        public void notifyStatus(String s, String s1, Object o) {

        }

        @Override
        public void notifyEvent(String s, String s1, Object o) {

        }
    };

    @Override
    public String getSrcId() {
        // Gives the base activity the id of the device this page shows.
        return this.deviceId;
    }

    @Override
    public void removeDevice(final String devId, String name,
                     boolean removeFromServer) {
        Logger.debug("DHSettingActivity", "removeDevice cameraInfo srcId is " +devId);
        super.removeDevice(devId, name, removeFromServer);
        // After the base removal, this page closes only when the removed id matches its own
        // device, ignoring case; an empty id never closes it.
        if (!TextUtils.isEmpty(devId) && devId.equalsIgnoreCase(deviceId)) {
            finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.debug("DHSettingActivity", "onPause setting isFinishing:" + isFinishing());
        // Nothing happens when the activity is finishing or the app is still in the foreground.
        if (isFinishing() || !ApplicationManager.getInstance().isInBackground()) {
            return;
        }
        EventBus.getDefault().post(
                new AppEvent(10));
        // Removing the timer here makes isSettingSupported return false for checked devices after
        // the app has been in the background.
        timeoutHandler.removeMessages(1);
    }

    /**
     * Relay events sent to the activity itself are ignored; SD card format responses go through
     * deviceListener instead.
     */
    @Override
    public void dispatch(NotificationHub.EventType event, Object data, Map<String, String> context) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops format results from being sent to this webView after the activity is destroyed.
        ConnectionManager.getInstance().removeListener(deviceListener);
    }
}
