/*
 * Holds the app's cloud login state in static fields and routes account requests to task objects.
 * loginWithMode starts a password or token login only from the logged-out or failed state, keeping
 * at most one task of each kind. The password task reports back through onLoginSuccess or by
 * setting loginState to 2. onLoginSuccess publishes the token and unified id to AdvertService and
 * connects the device session layer, while logout and clear reset the state. The remaining methods
 * each start a one-shot task, act on an invalid-token code or build a signed thumbnail URL.
 */
package com.arcsoft.closeli.cloud;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.arcsoft.closeli.AdvertService;
import com.arcsoft.closeli.AppConfig;
import com.arcsoft.closeli.IPCamApplication;
import com.arcsoft.closeli.Logger;
import com.arcsoft.closeli.utils.Md5Util;
import com.h.a.p2p.SessionRouter;
import com.arcsoft.closeli.utils.PrefsHelper;
import com.arcsoft.closeli.utils.TimeUtils;
import com.peer.sdk.config.P2PConfig;
import com.peer.sdk.config.P2PListener;
import com.v2.clhttpclient.AppContext;
import com.v2.clhttpclient.api.model.AccountInfo;

public class CloudAccountManager {
    /**
     * Display name of the signed-in user: the account email, or the phone number when the email is
     * empty. logout and clear reset it to empty.
     */
    public static String email = "";
    // 0 = logged out, 1 = logged in, 2 = login failed, 3 = logging in
    public static int loginState;
    /**
     * The current password login; a new one cancels and replaces it, and logout and clear drop it.
     */
    private static LoginWithPasswordTask loginTask;
    /**
     * The current token login, handled the same way as loginTask.
     */
    private static LoginWithTokenTask pendingLoginTask;

    static {
        // Runs once when the class loads, before any method here.
        TimeUtils.init();
    }

    public static String getToken() {
        return AppContext.getInstance().getToken();
    }

    public static String getUnifiedId() {
        return AppContext.getInstance().getUnifiedId();
    }

    /**
     * Loads saved credentials into the shared AccountInfo without contacting the cloud; missing
     * keys become empty strings. The saved LoginWith value serves as both the account and the
     * phone number.
     */
    public static void loadDefaultParams(Context context) {
        PrefsHelper prefs = PrefsHelper.getPrefs(context, "GeneralInfo");
        email = prefs.getString(".username", "");
        String loginWith = prefs.getString(".LoginWith", "");
        String password = prefs.getString(".password", "");
        String token = prefs.getString(".cloudtoken", "");
        String unifiedId = prefs.getString(".unifiedID", "");
        // Only whether a token is saved is logged, never the token itself.
        Logger.info("ASCManager", String.format("loadDefaultParams: token = %s", TextUtils.isEmpty(token) ? "null" : "***"));
        Logger.info("ASCManager", String.format("loadDefaultParams: LOGINWITH = %s", loginWith));
        AccountInfo accountInfo = AppContext.getInstance().getAccountInfo();
        accountInfo.setAccount(loginWith);
        accountInfo.setEmail(email);
        accountInfo.setToken(token);
        accountInfo.setPhoneNumber(loginWith);
        accountInfo.setUnifiedId(unifiedId);
        accountInfo.setPassword(password);
        accountInfo.setToken(token);
    }

    public static void onLoginSuccess() {
        loginState = 1;
        AccountInfo accountInfo = AppContext.getInstance().getAccountInfo();
        Logger.info("ASCManager", String.format("szMobile = %s, szEmail = %s, szUserName = %s", accountInfo.getPhoneNumber(), accountInfo.getEmail(), accountInfo.getUserName()));
        P2PConfig.setListener((P2PListener) null);
        email = accountInfo.getEmail();
        // Falls back to the phone number: an empty email with phone "p" gives email "p".
        if ((TextUtils.isEmpty(email)) && (!TextUtils.isEmpty(accountInfo.getPhoneNumber()))) {
            email = accountInfo.getPhoneNumber();
        }
        Logger.info("ASCManager", String.format("Token = %s, userName = %s", TextUtils.isEmpty(accountInfo.getToken()) ? "null" : "***", email));
        TextUtils.isEmpty(accountInfo.getUnifiedId());
        Logger.info("xxx", "login 33333333333333333 = " + email);
        AdvertService.getInstance().setValue("token", AppContext.getInstance().getToken());
        AdvertService.getInstance().setValue("unified_id", AppContext.getInstance().getUnifiedIdValue());
        // The device session layer logs on with the account, as ApplicationManager does on resume.
        SessionRouter.getInstance().connect(AppContext.getInstance().getAccount(), AppContext.getInstance().getToken(),
                AppContext.getInstance().getServerAddress(), AppContext.getInstance().getClientId(), AppConfig.edition.getKey());
    }

    /**
     * Uses mode -1, which is passed through to the request unchanged.
     */
    public static boolean login(String account, String password, String token, AccountLoginCallback callback) {
        return loginWithMode(account, password, token, -1, callback);
    }

    /**
     * Returns true only when a new login starts, and an empty token selects the password task,
     * otherwise the token task. In state 1 it repeats the success steps and returns false. In
     * state 3 (a login already running) it does nothing and returns false.
     */
    public static boolean loginWithMode(String account, String password, String token, int mode, AccountLoginCallback callback) {
        if ((loginState == 0) || (loginState == 2)) {
            // Set before the task starts, so a second call during the request is refused.
            loginState = 3;
            if (TextUtils.isEmpty(token)) {
                if (loginTask != null) {
                    // The old password task's handler then returns at once on its reply, so a late
                    // reply cannot change loginState or call its callback.
                    loginTask.cancel();
                    loginTask = null;
                }
                loginTask = new LoginWithPasswordTask(account, password, mode, callback);
                loginTask.execute();
            } else {
                if (pendingLoginTask != null) {
                    pendingLoginTask.cancel();
                    pendingLoginTask = null;
                }
                pendingLoginTask = new LoginWithTokenTask(account, token, callback);
                pendingLoginTask.execute();
            }
            return true;
        }
        if (loginState == 1) {
            onLoginSuccess();
        }
        return false;
    }

    /**
     * Resets the state and clears AdvertService, so the next login call can start again.
     */
    public static void logout() {
        loginState = 0;
        loginTask = null;
        pendingLoginTask = null;
        Logger.info("ASCManager", "logout: setToken null");
        AdvertService.getInstance().clear();
        email = "";
    }

    /**
     * Ends the login state for the account page's logout. Unlike logout, the account info (token,
     * session id) stays, so that the logout's last request, the store session logout, can still
     * name the session; the next login replaces it.
     */
    public static void clear() {
        loginState = 0;
        loginTask = null;
        pendingLoginTask = null;
        email = "";
    }

    public static void verifyCode(String account, String checkCode, int type, int mode, VerifyCodeTask.VerifyCallback callback) {
        new VerifyCodeTask(account, checkCode, type, mode, callback).execute();
    }

    public static void verifyCode(String account, String checkCode, String ticket, int type, int mode, VerifyCodeTask.VerifyCallback callback) {
        new VerifyCodeTask(account, checkCode, ticket, type, mode, callback).execute();
    }

    public static void queryAccount(String account, QueryAccountTask.QueryCallback callback) {
        new QueryAccountTask(account, callback).execute();
    }

    /**
     * Passes mode -1, as login does.
     */
    public static void getCheckCode(String phone, String ticket, int type, GetCloudCheckCodeTask.CheckCodeCallback callback) {
        getCheckCode(phone, ticket, type, -1, callback);
    }

    public static void getCheckCode(String phone, String ticket, int type, int mode, GetCloudCheckCodeTask.CheckCodeCallback callback) {
        new GetCloudCheckCodeTask(phone, ticket, type, mode, callback).execute();
    }

    public static void modifyPassword(String account, String oldPassword, String newPassword, int mode, ModifyPasswordTask.ModifyPasswordCallback callback) {
        new ModifyPasswordTask(account, oldPassword, newPassword, mode, callback).execute();
    }

    public static void bindPhoneNumber(String phone, String checkCode, BindPhoneNumberTask.BindPhoneCallback callback) {
        new BindPhoneNumberTask(phone, checkCode, callback).execute();
    }

    public static void resendActivationEmail(String account, AccountRequest.Callback callback) {
        AdvertService.getInstance().resendActivationEmail(account, new AccountRequest("resendActivationEmail", callback));
    }

    /**
     * True only after a successful login and until logout or clear; state 3, during a login,
     * counts as not logged in.
     */
    public static boolean isLoggedIn() {
        return loginState == 1;
    }

    /** Code 205: the cloud no longer takes the token, so the device list page ends the session. */
    public static void checkToken(int code) {
        // Other codes are ignored; the local ".InvalidToken" broadcast goes to its receivers in
        // this process.
        if (code == 205) {
            LocalBroadcastManager.getInstance(IPCamApplication.getAppContext()).sendBroadcast(new Intent(".InvalidToken"));
        }
    }

    public static String buildThumbnailUrl(String server, long timestamp, String deviceId, String shareToken) {
        // sig = md5(signKey + "&" + params), with params in name order, channel 2, size "320x180"
        // and the token the URL carries (the share token when given, else the account token).
        String token = TextUtils.isEmpty(shareToken) ? getToken() : shareToken;
        String params = String.format("channel_id=%s&client_id=%s&device_id=%s&size=%s&timestamp=%s&token=%s", 2L, AppConfig.edition.getKey(), deviceId, "320x180", timestamp, token);
        String sig = Md5Util.md5(AppConfig.edition.getSecret() + "&" + params);
        // The two URLs differ only in the token query value.
        if (!TextUtils.isEmpty(shareToken)) {
            return String.format("%s/lecam/v1/section/thumbnail?client_id=%s&token=%s&device_id=%s&channel_id=%s&timestamp=%s&size=%s&sig=%s", server, AppConfig.edition.getKey(), shareToken, deviceId, 2L, timestamp, "320x180", sig);
        }
        // Here the token in the URL is getToken(), the same value the signed params used when
        // shareToken is empty.
        return String.format("%s/lecam/v1/section/thumbnail?client_id=%s&token=%s&device_id=%s&channel_id=%s&timestamp=%s&size=%s&sig=%s", server, AppConfig.edition.getKey(), getToken(), deviceId, 2L, timestamp, "320x180", sig);
    }
}
