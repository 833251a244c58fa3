/*
 * Registers this install's push token with the server and tracks the progress in static state.
 * startRegistration picks an os type from the build mode and the ROM, then runs registerUpns on a
 * background task. registerUpns polls the matching push SDK for a token, then sends registerDevice
 * requests, waiting on replyLock for each asynchronous answer until one succeeds or failures reach
 * the limit. logout sets a flag that both loops check, so a running registration stops at its next
 * check. The end result is stored in registrationState as NONE or REGISTED.
 */
package com.arcsoft.closeli.upns;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.arcsoft.closeli.AdvertService;
import com.arcsoft.closeli.AppConfig;
import com.arcsoft.closeli.Logger;
import com.arcsoft.closeli.utils.PrefsHelper;
import com.arcsoft.closeli.utils.RomUtils;
import com.privarex.task.AsyncImageTask;
import com.google.firebase.iid.FirebaseInstanceId;
import com.huawei.android.hms.agent.HwPushManager;
import com.v2.clhttpclient.api.model.UpnsRegisterResult;
import com.v2.clhttpclient.api.model.UpnsRequestResult;
import com.v2.clhttpclient.api.callback.ResultCallback;
import com.v2.clsdk.core.settings.SdkManager;
import com.v2.clsdk.common.util.SdkProvider;
import com.v2.clsdk.core.settings.SdkSettings;
import com.v2.clsdk.core.settings.SdkUtils;
import com.sdk.core.device.ClientConfig;

public class UpnsManager {
    private static final String TAG = "UPNSManager";
    /**
     * The os type codes are sent to the server as os_type and also pick the SDK that supplies the
     * token in registerUpns.
     */
    public static int miPushOsType = 25;
    public static int gcmOsType = 26;
    public static int miPushAltOsType = 28;
    public static int huaweiOsType = 27;
    private static int pushOsType = -1;
    /**
     * Written by the registerDevice callback thread and read by the waiting loop, hence volatile.
     */
    private static volatile boolean upnsRegistered;
    /**
     * Counts empty-token retries in the first phase, then is reset and counts failed server
     * answers in the second; 5 ends either phase.
     */
    private static volatile int tokenRetryCount = 0;
    /** Notified when the server answers a registration request. */
    private static final Object replyLock = new Object();

    private static final int NONE = 0;
    private static final int REGISTERING = 2;
    private static final int REGISTED = 3;

    private static int registrationState = NONE;

    /**
     * Set by logout and cleared at the start of each registerUpns run, so a logout made before a
     * new registration does not cancel it.
     */
    private static volatile boolean loggedOut;

    public static void logout() {
        Logger.info(TAG, "upns logout");
        loggedOut = true;
        registrationState = NONE;
    }

    public static void startRegistration(final Context context) {
        new AsyncImageTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                Context appContext = context.getApplicationContext();

                // Set here so the state reads REGISTERING while the task is starting; registerUpns
                // sets it again.
                registrationState = REGISTERING;

                // Legacy mode picks the MiPush family: EMUI gives 27, MIUI gives 28, and any other
                // ROM gives 25; otherwise the Firebase path uses 26.
                if (AppConfig.useLegacyStream) {
                    Logger.info(TAG, "start MiPush register..");
                    int osType = miPushOsType;
                    if (RomUtils.isHuaweiEmui()) {
                        osType = huaweiOsType;
                    } else if (RomUtils.isXiaomiMiui()) {
                        osType = miPushAltOsType;
                    }
                    registerUpns(appContext, osType);
                } else {
                    Logger.info(TAG, "start GCM register..");
                    registerUpns(appContext, gcmOsType);
                }
                return null;
            }

        }.execute();
    }

    /**
     * Blocks the caller with sleeps and waits, so it must not run on the main thread;
     * startRegistration calls it from a background task.
     */
    public static void registerUpns(Context context, int os_type) {
        Logger.info(TAG, "startToRegisterUPNS start, os_type is " + os_type);
        registrationState = REGISTERING;
        loggedOut = false;
        tokenRetryCount = 0;
        String token = null;
        boolean registered;
        // fetch the push token, retrying up to 5 times while it is still empty
        while (true) {
            registered = true;
            if (loggedOut) {
                Logger.info(TAG, "cancel to get registration id because user logout");
            } else {
                if (huaweiOsType == os_type) {
                    token = HwPushManager.getToken();
                } else if (os_type == miPushOsType || miPushAltOsType == os_type) {
                    token = MiPushManager.getRegId(context);
                    Logger.info(TAG, "token = " + token);
                } else {
                    token = FirebaseInstanceId.getInstance().getToken();
                }
                if (TextUtils.isEmpty(token) && tokenRetryCount < 5) {
                    tokenRetryCount++;
                    Logger.info(TAG, String.format("token is empty, sleep and then retry to get token count=[%s]", tokenRetryCount));
                    SystemClock.sleep(200);
                    continue;
                }
                // A non-empty token leaves the loop with registered still true; an empty token
                // after the last retry, or a logout, falls through and sets it false.
                if (!TextUtils.isEmpty(token)) {
                    break;
                }
            }
            registered = false;
            break;
        }

        Logger.info(TAG, "MiPush Register result : " + registered);
        if (loggedOut) {
            registrationState = NONE;
            Logger.info(TAG, "cancelled, set to uninit.");
        } else if (registered) {
            // Reset so the counter now counts failed server answers instead of empty tokens.
            tokenRetryCount = 0;
            Logger.info(TAG, "register token is : " + token);
            upnsRegistered = false;

            // the callback sets upnsRegistered or counts a failed attempt
            while (upnsRegistered == false) {
                if (tokenRetryCount >= 5) {
                    break;
                }
                if (loggedOut) {
                    Logger.info(TAG, "cancel to register because user logout");
                    break;
                }
                String appid = context.getApplicationContext().getPackageName();
                final String registeredToken = token;
                final SdkSettings mySettings = SdkManager.getInstance();

                AdvertService.getInstance().registerDevice(token, os_type, Build.VERSION.SDK_INT + "", ClientConfig.getDeviceId(context),
                        appid, true, Build.MODEL, 1, "Android",
                        SdkProvider.getOsFlag(false), mySettings.clientId, "3.1038.9.8682",
                        Build.MODEL, SdkUtils.getChannel(), new ResultCallback<UpnsRegisterResult>() {
                            @Override
                            public void onResult(UpnsRegisterResult result) {
                                // A null result or any non-zero code counts as one failure toward
                                // the limit of 5.
                                if (null != result && result.getCode() == 0) {
                                    Logger.info(TAG, "registerUPNS success");
                                    Logger.info(TAG, "token = " + registeredToken);
                                    upnsRegistered = true;
                                } else {
                                    Logger.info(TAG, "sleep and then retry to registerDevice");
                                    tokenRetryCount++;
                                }
                                // The notify wakes the waiting loop below, so a fast answer does
                                // not have to sit out the full 3 s.
                                synchronized (replyLock) {
                                    replyLock.notifyAll();
                                }
                            }
                        });
                // Gives the asynchronous callback up to 3 s to set upnsRegistered or count a
                // failure before the loop checks again; its answer ends the wait early.
                synchronized (replyLock) {
                    try {
                        replyLock.wait(3000);
                    } catch (InterruptedException e) {
                        // An interrupt ends the loop, and unless the callback already set
                        // upnsRegistered, the state below falls back to NONE.
                        break;
                    }
                }
            }
        }

        // Logout wins over success; REGISTED needs both a token and a server acceptance, and any
        // other outcome resets to NONE.
        if (loggedOut) {
            registrationState = NONE;
            Logger.info(TAG, "cancelled, set to uninit.");
        } else if (registered && upnsRegistered) {
            registrationState = REGISTED;
        } else {
            registrationState = NONE;
        }
        Logger.info(TAG, "startToRegisterUPNS end");
    }

    public static void queryUpns(final Context context, ResultCallback<UpnsRequestResult> callback) {
        // The bundle id is the one registerUpns registered, so the server finds that registration.
        AdvertService.getInstance().requestUpns(ClientConfig.getDeviceId(context), 2, context.getPackageName(), true, callback);
    }


    /**
     * A null context skips the write; the value goes to the "GeneralInfo" preferences under
     * "UpnsDeviceId" and is saved asynchronously through apply.
     */
    private static void saveDeviceId(Context context, int deviceId) {

        if (null != context) {

            PrefsHelper.open(context, "GeneralInfo").putInt("UpnsDeviceId", deviceId).apply();
        }
    }

    /**
     * Clearing writes -1 rather than removing the key.
     */
    public static void clearDeviceId(Context context) {
        saveDeviceId(context, -1);
    }

}
