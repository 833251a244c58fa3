/*
 * Hosts a React Native screen and wires the JavaScript bridge's requests to Android actions:
 * opening a help page, the system Wi-Fi and location settings, window brightness, and moving to a
 * device's sub-device list. createReactDelegate reads the router page, device type, parent MAC and
 * source id from the launching intent, then builds the bridge object that the returned module
 * wraps. onCreate registers a local broadcast receiver that can later replace the parent MAC and
 * the bridge's url. It also adds a centered progress bar that stays until JavaScript registers its
 * callback. onDestroy unregisters that receiver and releases the bridge.
 */
package com.arcsoft.reactnative;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import clhybridmodule.HybridRequest;
import clhybridmodule.HybridModule;
import clhybridmodule.JsCallback;
import clhybridmodule.reactnative.HybridReactPackage;
import clhybridmodule.reactnative.activity.VariableBundleActivity;

import com.BV.LinearGradient.LinearGradientPackage;
import com.airbnb.android.react.lottie.LottiePackage;
import com.arcsoft.closeli.ApplicationManager;
import com.arcsoft.closeli.IPCamApplication;
import com.arcsoft.closeli.adddevice.helper.AddDeviceHelper;
import com.arcsoft.closeli.adddevice.helper.DeviceAddSettings;
import com.arcsoft.closeli.dhmain2.DeviceListSubActivity;
import com.arcsoft.closeli.hybirdbridge.bridge.HybridBridgeImpl;
import com.arcsoft.closeli.utils.ScreenUtils;
import com.arcsoft.closeli.utils.WebActivityIntents;
import com.privarex.cljsbridge.util.JsonBridgeUtil;
import com.privarex.cljsbridge.protocol.BridgeMessage;
import com.privarex.devicecomponents.Device;
import com.privarex.devicecomponents.DeviceManager;
import com.facebook.react.ReactPackage;
import com.horcrux.svg.SvgPackage;
import com.imagepicker.ImagePickerPackage;
import com.pixplus.aws.R;
import com.reactnative.ivpusic.imagepicker.PickerPackage;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.reactnative.camera.RNCameraPackage;

public class CLXReactNativeActivity extends VariableBundleActivity {

    /**
     * Built in createReactDelegate and then used by onActivityResult, the broadcast receiver and
     * onDestroy.
     */
    HybridBridgeImpl hybridPage;

    /**
     * Starts as the intent's parent MAC and is passed to the bridge constructor; a
     * ".GetDelaySRCID" broadcast can overwrite it later.
     */
    String parentMac;

    /**
     * When non-empty, the host reports that it can go back and returns this id as its page url.
     */
    String changeWifiSrcId;

    BroadcastReceiver delaySrcReceiver;

    LocalBroadcastManager broadcastManager;

    /**
     * Created in onCreate and hidden once JavaScript hands over its callback.
     */
    ProgressBar loadingBar;

    @Override
    protected List<ReactPackage> getReactPackages() {
        // The hybrid package gets this activity's module, so JavaScript calls reach the bridge
        // built in createReactDelegate.
        return Arrays.<ReactPackage>asList(new HybridReactPackage(getHybridModule()),
                new LinearGradientPackage(),
                new RNCameraPackage(),
                new PickerPackage(),
                new com.react_native_code_generator.a_2(),
                new ImagePickerPackage(),
                new LottiePackage(),
                new com.krazylabs.a_2(), new SvgPackage());
    }

    @Override
    protected HybridModule createReactDelegate() {
        final String routerPage = this.getIntent().getStringExtra("INTENT_KEY_ROUTER_PAGE");
        final String devType = this.getIntent().getStringExtra("INTENT_KEY_DEV_TYPE");
        parentMac = this.getIntent().getStringExtra("INTENT_KEY_PARENT_MAC");
        changeWifiSrcId = this.getIntent().getStringExtra("INTENT_KEY_CHANGE_WIFI_SRCID");

        final CLXReactNativeActivity activity = this;
        hybridPage = new HybridBridgeImpl(this, null, new ReactPageParams(routerPage, devType){
            @Override
            public boolean canGoBack() {
                // TextUtils.isEmpty also covers null, so this is true only for a non-empty id.
                return changeWifiSrcId != null && !TextUtils.isEmpty(changeWifiSrcId);
            }

            @Override
            public String getPageUrl() {
                return changeWifiSrcId;
            }

            @Override
            public HybridModule getNavigator() {
                return activity.getHybridModule();
            }

            @Override
            public void setJsCallback(JsCallback jsCallback) {
                super.setJsCallback(jsCallback);
                // Posted to the main looper so the view is changed on the UI thread, whichever
                // thread delivers the callback.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        loadingBar.setVisibility(ProgressBar.INVISIBLE);
                    }
                });
            }
        }, parentMac){
            @Override
            public void openWebPage(HybridRequest request) {
                String route = null;
                try {
                    // If subData is not valid JSON, route stays null and the help intent is still
                    // started with a null route.
                    route = new JSONObject(request.subData).optString("route");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Intent intent = WebActivityIntents.createHelpFeedbackIntent(activity, route);
                activity.startActivity(intent);
            }

            @Override
            public void goRootWIFI(HybridRequest request) {
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                // Request code 10 is shared with the location settings screen, so returning from
                // either one re-queries the current Wi-Fi in onActivityResult.
                activity.startActivityForResult(intent,10);
            }

            @Override
            public void locationSourceSettings(HybridRequest request) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                activity.startActivityForResult(intent,10);
            }

            @Override
            public void closePage(HybridRequest request) {
                activity.finish();
            };

            @Override
            public void adjustScreen(HybridRequest request) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Example payload: a message whose object is
                        // {"luminanceLevel":"high","alwaysOn":true}. It saves the current system
                        // brightness, sets the window to 255 (factor 1.0) and keeps the screen on.
                        String data = request.data;
                        BridgeMessage result = JsonBridgeUtil.parse(data);
                        if(result == null){
                            return;
                        }
                        JSONObject jo = result.getJsonObject();
                        if(jo == null){
                            return;
                        }
                        String luminanceLevel = jo.optString("luminanceLevel");
                        boolean alwaysOn = jo.optBoolean("alwaysOn");
                        // "normal" restores only when "high" has saved a value earlier, since
                        // savedBrightness starts at -1. Any other level leaves brightness alone,
                        // but alwaysOn is still applied. A missing alwaysOn reads as false and
                        // clears the flag.
                        if("high".equalsIgnoreCase(luminanceLevel)){
                            savedBrightness = getScreenBrightness();
                            setScreenBrightness(255);
                        }else if("normal".equalsIgnoreCase(luminanceLevel)){
                            if (savedBrightness >= 0) {
                                setScreenBrightness(savedBrightness);
                            }
                        }
                        setKeepScreenOn(alwaysOn);
                    }
                });
            }

            @Override
            public void closeToPage(HybridRequest request) {
                Log.d(url, "closeToPage: " + url);
                // A "deviceAddChildren" router page just closes. Otherwise, if url holds a device
                // id, that device's sub-device list replaces this screen. With no url, the screen
                // just finishes.
                if(routerPage!=null && (routerPage.equals(RouterPage.DEVICE_ADD_CHILDREN.toString()))){
                    activity.finish();
                } else if (url != null) {
                    Intent intent = new Intent();
                    Device dev = DeviceManager.getInstance().getDevice(null, url);
                    // Passes the device's id, name, share state and maximum sub-device count to
                    // the sub-device list under these extra keys.
                    intent.putExtra(".PARENT_MAC", dev.getSrcId());
                    intent.putExtra(".Title", dev.getName());
                    intent.putExtra(".IS_FROM_SHARE", dev.isPrivateShare());
                    intent.putExtra(".MAX_SUB_NO", dev.getMaxSubNo());
                    intent.setClass(CLXReactNativeActivity.this, DeviceListSubActivity.class);
                    CLXReactNativeActivity.this.startActivity(intent);
                    CLXReactNativeActivity.this.finish();
                } else {
                    activity.finish();
                }
            }
        };
        return new HybridModule(hybridPage);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is ignored, so leaving the settings screen with back also triggers a
        // Wi-Fi refresh. The request carries only a method name.
        if (requestCode==10){
            HybridRequest brench = new HybridRequest();
            brench.methodName = "currentWIFI";
            hybridPage.currentWIFI(brench);
        }
    }

    /**
     * -1 means nothing has been saved yet; only the "high" path of adjustScreen sets it.
     */
    private int savedBrightness = -1;

    /**
     * Reads the system-wide SCREEN_BRIGHTNESS setting (0–255) and falls back to 100 if that
     * setting is not found.
     */
    public int getScreenBrightness() {
        try {
            return Settings.System.getInt(getContentResolver(),Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return 100;
    }

    /**
     * Changes only this window's brightness, not the system setting. -1 is passed through, which
     * tells the window to follow the system level. Other values are raised to at least 1 and
     * divided by 255: 255 gives 1.0, 128 about 0.502, and 0 gives 1/255.
     */
    public void setScreenBrightness(int value) {
        int bvalue = value;
        final Window window = getWindow();
        final WindowManager.LayoutParams params = window.getAttributes();
        if (value == -1) {
            params.screenBrightness = -1;
        }else{
            bvalue = bvalue > 0 ? bvalue: 1;
            params.screenBrightness = bvalue / 255f;
        }

        // adjustScreen already runs on the UI thread, where runOnUiThread runs the task at once;
        // other callers get it queued.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                window.setAttributes(params);
            }
        });
    }

    /**
     * FLAG_KEEP_SCREEN_ON keeps the display awake only while this window is visible.
     */
    public void setKeepScreenOn(boolean alwaysOn) {
        if(alwaysOn){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }else{
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Reports the app's background and foreground changes to the app-wide manager on every
        // pause and resume of this screen.
        ApplicationManager.getInstance().onEnterBackground();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ApplicationManager.getInstance().onEnterForeground();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resumes the React instance as soon as the activity is created, with this activity as
        // host and back-button handler.
        reactInstanceManager.onHostResume(this, this);
        DeviceAddSettings.getInstance().init();
        AddDeviceHelper.getInstance().init();

        //注册接收设备 srcId 的广播
        registerDelayReceiver();
        ScreenUtils.setStatusBarColor(this, R.color.clr_transparent_white);

        // A null drawable keeps the platform's default spinner.
        loadingBar = createLoadingBar(this, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Uses the manager and receiver that registerDelayReceiver set up in onCreate.
        broadcastManager.unregisterReceiver(delaySrcReceiver);

        hybridPage.release();
    }

    private ProgressBar createLoadingBar(Activity activity, Drawable animationDrawable) {
        // android.R.id.content is the frame holding the activity's content; adding the bar last
        // draws it centered on top.
        FrameLayout layout = activity.findViewById(android.R.id.content);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        ProgressBar pb = new ProgressBar(activity);
        pb.setVisibility(View.VISIBLE);
        pb.setLayoutParams(params);
        if (animationDrawable != null) {
            pb.setIndeterminateDrawable(animationDrawable);
        }
        layout.addView(pb);
        return pb;
    }

    void registerDelayReceiver() {
        // Takes the manager from the application context rather than from this activity.
        broadcastManager = LocalBroadcastManager.getInstance(IPCamApplication.getAppContext());

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(".GetDelaySRCID");
        delaySrcReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // If the ".src" extra is missing, both values become null, so closeToPage then
                // just finishes.
                parentMac = intent.getStringExtra(".src");
                hybridPage.url = parentMac;
            }
        };
        broadcastManager.registerReceiver(delaySrcReceiver, intentFilter);
    }

    /**
     * toString gives the string compared with the router page extra, e.g. DEVICE_ADD_CHILDREN
     * gives "deviceAddChildren".
     */
    public static enum RouterPage {
        DEVICE_ADD_CHILDREN("deviceAddChildren"),
        ADD_MODE_LIST("addModeList");

        private final String value;

        private RouterPage(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    /**
     * toString gives "1" for DELAY_DEVICE and "0" for OTHER_DEVICE.
     */
    public static enum DeviceType {
        DELAY_DEVICE("1"),
        OTHER_DEVICE("0");
        private final String value;

        private DeviceType(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }
    }
}
