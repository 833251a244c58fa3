/*
 * Holds one process-wide client in which every API object is built over the same RequestParams and
 * ApiHost instances. init sets up ServerConfig and ProductConfig, replaces the instance and starts
 * the session router. getInstance lazily makes a keyless instance if init has not run. A reference
 * taken before init keeps that old keyless instance, so code should fetch getInstance again after
 * init. The static setters write BaseApi flags, which apply to all instances at once.
 */
package com.arcsoft.closeli;

import android.content.Context;
import android.util.Log;

import com.h.a.p2p.SessionRouter;
import com.sdk.core.device.ClientConfig;
import com.v2.clhttpclient.AppContext;
import com.v2.clhttpclient.api.BaseApi;
import com.v2.clhttpclient.api.RequestParams;
import com.v2.clhttpclient.api.contract.advert.ProxyApiContract;
import com.v2.clhttpclient.api.contract.purchase.TrialApiContract;
import com.v2.clhttpclient.api.contract.smb.SmbApiContract;
import com.v2.clhttpclient.api.contract.upns.UpnsApi;
import com.v2.clhttpclient.api.core.ApiHost;
import com.v2.clhttpclient.api.core.ResultCallback;
import com.v2.clhttpclient.api.impl.account.AccountApi;
import com.v2.clhttpclient.api.impl.advert.ProxyApi;
import com.v2.clhttpclient.api.impl.device.DeviceApiImpl;
import com.v2.clhttpclient.api.impl.gateway.GatewayApiImpl;
import com.v2.clhttpclient.api.impl.purchase.TrialApi;
import com.v2.clhttpclient.api.impl.smb.SmbApi;
import com.v2.clhttpclient.api.impl.upns.UpnsRequestApi;
import com.v2.clhttpclient.api.model.BellWakeUpResult;
import com.v2.clhttpclient.api.model.CheckTrialAllowResult;
import com.v2.clhttpclient.api.model.CloudLoginResult;
import com.v2.clhttpclient.api.model.CloudRequestResult;
import com.v2.clhttpclient.api.model.DeviceUpdateInfo;
import com.v2.clhttpclient.api.model.DeviceUpdateListResult;
import com.v2.clhttpclient.api.model.EsdCheckCompatibilityRet;
import com.v2.clhttpclient.api.model.EsdRequestResult;
import com.v2.clhttpclient.api.model.GetBootStrapAdvertResult;
import com.v2.clhttpclient.api.model.GetBundleIdInfoResult;
import com.v2.clhttpclient.api.model.GetCaptchaResult;
import com.v2.clhttpclient.api.model.GetDeviceListResult;
import com.v2.clhttpclient.api.model.GetMissedEventCountResult;
import com.v2.clhttpclient.api.model.SMBAddFollowResult;
import com.v2.clhttpclient.api.model.SMBRequestResult;
import com.v2.clhttpclient.api.model.ShareIdToTokenResult;
import com.v2.clhttpclient.api.model.SupportMobileCountryResult;
import com.v2.clhttpclient.api.model.UpnsRegisterResult;
import com.v2.clhttpclient.api.model.UpnsRequestResult;
import com.v2.clhttpclient.api.service.device.DeviceService;
import com.v2.clhttpclient.api.service.gateway.GatewayService;
import com.v2.clsdk.ProductConfig;
import com.v2.clsdk.common.util.NetworkUtil;
import com.v2.clsdk.common.util.SdkProvider;
import com.v2.clsdk.server.ServerConfig;
import com.v2.timeline.api.TimelineApi;

import org.json.JSONObject;

import java.util.List;
import java.util.TimeZone;

/**
 * The app's one door to the vendor cloud: account, devices and their settings, sharing, events and
 * clips (getTimelineApi), ads, push registration and trials. Each call hands on to the
 * com.v2.clhttpclient API that owns it; results arrive on the main thread, null when the request
 * failed. The cloud address is ServerConfig's setting.
 */
public class AdvertService {
    /**
     * volatile, so the unlocked first check in getInstance sees an instance published by init or
     * by another thread's lazy creation.
     */
    private static volatile AdvertService instance;

    /**
     * Starts with the product key, secret and flow_info and later gets values from setValue. clear
     * removes only the account keys.
     */
    private final RequestParams params = new RequestParams();
    private final ApiHost host = new ApiHost(null);
    private final AccountApi accountApi;
    private final ProxyApiContract advertApi;
    /**
     * The gateway API serves captchas, activation emails, mobile countries, bundle info, and the
     * compatibility and firmware checks.
     */
    private final GatewayService gatewayApi;
    private final DeviceService deviceApi;
    private final TrialApiContract trialApi;
    /**
     * The store-business API is used by smbLogout, addFollow, removeFollow and getDeviceList.
     */
    private final SmbApiContract smbApi;
    private final UpnsApi upnsApi;
    private final TimelineApi timelineApi;
    /**
     * Sent with checkCompatibility. It is null for the fallback instance, which has no context.
     */
    private final String packageName;

    private AdvertService(Context context, String productKey, String productSecret) {
        params.put("product_key", productKey);
        params.put("product_secret", productSecret);
        // With a null context, flow_info is still put, as null, and packageName below stays null.
        params.put("flow_info", context == null ? null : NetworkUtil.getFlowInfo(context));
        packageName = context == null ? null : context.getPackageName();
        accountApi = new AccountApi(host, params);
        advertApi = ProxyApi.create(host, params);
        gatewayApi = GatewayApiImpl.createApi(host, params);
        deviceApi = DeviceApiImpl.createApi(host, params);
        trialApi = TrialApi.create(host, params);
        smbApi = SmbApi.create(host, params);
        upnsApi = UpnsRequestApi.create(host, params);
        timelineApi = new TimelineApi(host, params);
        // For the getInstance fallback this sets the AppContext client id to null.
        AppContext.getInstance().setClientId(productKey);
    }

    /** Sets up the client for the product and server environment; calls before it reach no cloud. */
    public static synchronized void init(Context context, String productKey, String productSecret, ServerConfig.ServerEnv env) {
        // Runs first so that ServerConfig.getHost and getRegion, passed to the session router
        // below, return the chosen environment's values.
        ServerConfig.init(env);
        ProductConfig.setProduct(productKey, productSecret);
        // Replaces any earlier instance, including a keyless one made by getInstance. Objects that
        // still refer to the old instance keep its params.
        instance = new AdvertService(context, productKey, productSecret);
        // The device session layer (relay, P2P logon) starts against the same cloud host.
        SessionRouter.getInstance().init(context, ServerConfig.getHost(), productKey, productSecret, ServerConfig.getRegion(),
                AppContext.getInstance().getAccount(), null, null, null, null);
    }

    /** Never null: before init it is a client with no product key. */
    public static AdvertService getInstance() {
        // Double-checked locking. The outer check avoids the lock once an instance exists, and the
        // inner check stops two threads from each creating a fallback. init holds the same class
        // lock, so the two cannot interleave. If init runs first the fallback is never made, and
        // if the fallback comes first init replaces it.
        if (instance == null) {
            synchronized (AdvertService.class) {
                if (instance == null) {
                    instance = new AdvertService(null, null, null);
                }
            }
        }
        return instance;
    }

    /** Off: every call answers null without reaching the cloud. */
    public static void setEnabled(boolean enabled) {
        // A static flag, so switching it affects every instance and API object together.
        BaseApi.enabled = enabled;
    }

    public static void setLogEnabled(boolean enabled) {
        BaseApi.logEnabled = enabled;
    }

    /** An android.util.Log priority; values above ASSERT log at ASSERT. */
    public static void setLogLevel(int level) {
        // For example, 9 becomes Log.ASSERT (7). Lower values, even ones below VERBOSE (2), are
        // passed on as given.
        BaseApi.logLevel = Math.min(level, Log.ASSERT);
    }

    /** A value every request carries ("token", "unified_id" ...). */
    public void setValue(String key, String value) {
        // Goes into the shared params. clear removes only token and unified_id, so other keys set
        // here outlive a logout.
        params.put(key, value);
    }

    /** Forgets the signed-in account (logout). */
    public void clear() {
        params.remove("token");
        params.remove("unified_id");
        // The timeline API is reset separately with a null token through its own putValue.
        timelineApi.putValue("token", null);
        AppContext.getInstance().getAccountInfo().clear();
    }

    public TimelineApi getTimelineApi() {
        return timelineApi;
    }

    // ---- account ----

    public <T extends CloudLoginResult> void loginWithPassword(String account, String password, int type, int mode, ResultCallback<T> callback) {
        accountApi.loginWithPassword(account, password, type, mode, callback);
    }

    public <T extends CloudLoginResult> void loginWithToken(String account, String token, ResultCallback<T> callback) {
        accountApi.loginWithToken(account, token, callback);
    }

    public <T extends CloudRequestResult> void queryAccount(String account, ResultCallback<T> callback) {
        accountApi.queryAccount(account, callback);
    }

    /** mode is the dial code of the phone's country, -1 for none. */
    public <T extends GetCaptchaResult> void getCheckCode(String phone, int type, int mode, ResultCallback<T> callback) {
        // Captcha requests go through the gateway API, not the account API.
        gatewayApi.getCaptcha(phone, type, mode, callback);
    }

    public <T extends CloudRequestResult> void verifyCode(String account, String checkCode, String ticket, int type, int mode, ResultCallback<T> callback) {
        accountApi.verifyCode(account, checkCode, ticket, type, mode, callback);
    }

    public <T extends CloudRequestResult> void modifyPassword(String account, String oldPassword, String newPassword, int mode, ResultCallback<T> callback) {
        accountApi.modifyPassword(account, oldPassword, newPassword, mode, callback);
    }

    public <T extends CloudRequestResult> void resendActivationEmail(String account, ResultCallback<T> callback) {
        // Resending uses the gateway's sendActivateEmail.
        gatewayApi.sendActivateEmail(account, callback);
    }

    public <T extends CloudRequestResult> void bindPhone(String phone, String checkCode, ResultCallback<T> callback) {
        accountApi.bindPhone(phone, checkCode, callback);
    }

    public <T extends EsdRequestResult> void changeEmail(String password, String newEmail, ResultCallback<T> callback) {
        accountApi.changeEmail(password, newEmail, callback);
    }

    public <T extends CloudRequestResult> void deleteAccount(String account, String password, ResultCallback<T> callback) {
        accountApi.deleteAccount(account, password, callback);
    }

    /** type 1 login, 2 logout, of this client. */
    public <T extends CloudRequestResult> void reportLogin(ClientConfig client, int type, String bundleId, boolean useBundle, ResultCallback<T> callback) {
        accountApi.reportLogin(client, type, bundleId, useBundle, callback);
    }

    public <T extends SupportMobileCountryResult> void getSupportMobileCountry(ResultCallback<T> callback) {
        gatewayApi.getSupportMobileCountry(callback);
    }

    // ---- store business (SMB) ----

    public <T extends SMBRequestResult> void smbLogout(String token, ResultCallback<T> callback) {
        // Takes an explicit token, unlike getDeviceList, which reads the token from AppContext.
        smbApi.logout(token, callback);
    }

    public <T extends SMBAddFollowResult> void addFollow(String cameraId, String userId, ResultCallback<T> callback) {
        smbApi.addFollow(cameraId, userId, callback);
    }

    public <T extends SMBRequestResult> void removeFollow(String cameraId, ResultCallback<T> callback) {
        smbApi.removeFollow(cameraId, callback);
    }

    // ---- devices ----

    /** The signed-in account's devices with their profile settings and support flags. */
    public <T extends GetDeviceListResult> void getDeviceList(ResultCallback<T> callback) {
        // Reads the token from AppContext at call time, so it reflects whichever account is signed
        // in then. The null argument is passed on as given.
        smbApi.getRdDeviceList(AppContext.getInstance().getToken(), null, callback);
    }

    public <T extends EsdRequestResult> void saveSetting(String deviceId, int connectPolicy, int channelNo, String path, Object bean, ResultCallback<T> callback) {
        deviceApi.saveSetting(deviceId, connectPolicy, channelNo, path, bean, callback);
    }

    public <T extends BellWakeUpResult> void bellWakeUp(String deviceId, ResultCallback<T> callback) {
        deviceApi.bellWakeUp(deviceId, callback);
    }

    public <T extends GetMissedEventCountResult> void getMissedEventCount(String deviceId, ResultCallback<T> callback) {
        deviceApi.getMissedEventCount(deviceId, callback);
    }

    /** A receiver leaves a device shared with it. */
    public <T extends EsdRequestResult> void cancelShare(String deviceId, String deviceKey, int type, ResultCallback<T> callback) {
        deviceApi.cancelShare(deviceId, deviceKey, type, callback);
    }

    /** The owner ends a share of a device. */
    public <T extends EsdRequestResult> void deleteShare(String deviceId, String shareId, int type, ResultCallback<T> callback) {
        deviceApi.deleteShare(deviceId, shareId, type, callback);
    }

    public <T extends ShareIdToTokenResult> void getTokenByShareId(String shareId, ResultCallback<T> callback) {
        deviceApi.getTokenByShareId(shareId, callback);
    }

    // ---- purchase ----

    public <T extends CheckTrialAllowResult> void checkTrialAllow(String[] deviceIds, ResultCallback<T> callback) {
        trialApi.checkTrialAllow(deviceIds, callback);
    }

    // ---- app ----

    public <T extends GetBundleIdInfoResult> void queryBundleInfo(String bundleId, ResultCallback<T> callback) {
        gatewayApi.getBundleIdInfo(bundleId, callback);
    }

    /** Whether a newer app than this version suits these devices (Android, enabled versions only). */
    public <T extends EsdCheckCompatibilityRet> void checkCompatibility(String appVersion, String[] cameraIds, ResultCallback<T> callback) {
        // Fixed values are sent: platform "android", false, "app" and this app's package name,
        // which is null on the keyless instance.
        gatewayApi.checkCompatibility("android", appVersion, cameraIds, false, "app", packageName, callback);
    }

    /** The firmware updates offered for these devices; null when the check failed. */
    public void checkFirmware(String[] cameraIds, final ResultCallback<List<DeviceUpdateInfo>> callback) {
        // The list result is unwrapped. A null result or any nonzero failflag gives the caller
        // null, and otherwise getData() is passed. For example, failflag 0 with data [u1] gives
        // [u1], while failflag 1 gives null even when data is present.
        gatewayApi.checkFirmware(cameraIds, new ResultCallback<DeviceUpdateListResult>() {
            @Override
            public void onResult(DeviceUpdateListResult result) {
                // A null callback is allowed, and the result is then dropped.
                if (callback != null) {
                    callback.onResult(result == null || result.getFailflag() != 0 ? null : result.getData());
                }
            }
        });
    }

    // ---- ads ----

    public <T extends GetBootStrapAdvertResult> void getBootStrapAdvert(String userName, String bundleId, JSONObject platform, ResultCallback<T> callback) {
        // The ad API is used only here. platform is passed on as the given JSON object.
        advertApi.getBootStrapAdvert(userName, bundleId, platform, callback);
    }

    // ---- push (UPNS) ----

    /**
     * Registers this phone for push. The phone's locale and time zone go with it; the OS flag is
     * added to the remark and the push client id to the device name.
     */
    public <T extends UpnsRegisterResult> void registerDevice(String deviceToken, int osType, String osVersion, String deviceUnique,
                                                             String bundleId, boolean useBundle, String deviceName, int subscribeType,
                                                             String platform, Object osFlag, String clientId, String appVersion,
                                                             String deviceModel, String channel, ResultCallback<T> callback) {
        // For example, platform "android" with osFlag 1 gives remark "android/1". A null osFlag
        // leaves the remark as the platform alone. osFlag is joined through its string form.
        String remark = osFlag == null ? platform : platform + "/" + osFlag;
        // For example, deviceName "phone" with clientId "abc" gives "phone/abc". A null or empty
        // clientId leaves the name unchanged.
        String name = clientId == null || clientId.isEmpty() ? deviceName : deviceName + "/" + clientId;
        // The locale comes from SdkProvider and the time zone from the default TimeZone's ID, such
        // as "Europe/Berlin". Both are added here rather than by the caller.
        upnsApi.register(deviceToken, osType, osVersion, deviceUnique, bundleId, useBundle, name, subscribeType, remark,
                SdkProvider.getLocale(), TimeZone.getDefault().getID(), appVersion, deviceModel, channel, callback);
    }

    public <T extends UpnsRequestResult> void requestUpns(String deviceUnique, int subscribeType, String bundleId, boolean useBundle, ResultCallback<T> callback) {
        // All arguments go unchanged to the push API's subscribeAll.
        upnsApi.subscribeAll(deviceUnique, subscribeType, bundleId, useBundle, callback);
    }
}
