/*
 * Builds JSON bodies for the account calls, signs them and posts them to the core host through
 * BaseApi.post. Each body starts from base(), which adds the product key as client_id and, when
 * asked, the shared token; postSigned then adds sig. Calls that change stored account data wrap
 * the caller's callback, so AppContext's AccountInfo is updated on success before deliver hands
 * the answer on. The answer is re-parsed into the caller's result type when that type differs.
 */
package com.v2.clhttpclient.api.impl.account;

import android.text.TextUtils;

import com.sdk.core.device.ClientConfig;
import com.v2.clhttpclient.AppContext;
import com.v2.clhttpclient.api.BaseApi;
import com.v2.clhttpclient.api.RequestParams;
import com.v2.clhttpclient.api.core.ApiHost;
import com.v2.clhttpclient.api.core.ResultCallback;
import com.v2.clhttpclient.api.model.AccountInfo;
import com.v2.clhttpclient.api.model.CloudLoginResult;
import com.v2.clhttpclient.api.model.CloudRequestResult;
import com.v2.clhttpclient.api.model.EsdRequestResult;
import com.v2.clhttpclient.utils.JsonUtils;
import com.v2.clsdk.common.util.PasswordEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user account on the core host: sign in by password or token, check codes, password, phone
 * and e-mail, delete, and login reports. Bodies are signed with sign() under sig, like the other
 * core calls. A successful login fills AppContext's AccountInfo before the callback runs.
 */
public class AccountApi extends BaseApi {
    /**
     * Each path is appended to getCoreHost(). BaseApi skips the request and answers null when that
     * host is null or empty.
     */
    private static final String LOGIN_PATH = "/core/v1/user/login";
    private static final String TOKEN_LOGIN_PATH = "/core/v1/user/token/login";
    private static final String QUERY_PATH = "/core/v1/user/query";
    private static final String VERIFY_CODE_PATH = "/core/v1/checkcode/verify";
    private static final String CHANGE_PASSWORD_PATH = "/core/v1/user/change_password";
    private static final String BIND_MOBILE_PATH = "/core/v1/user/bind_mobile";
    private static final String CHANGE_EMAIL_PATH = "/core/v1/user/change_email";
    private static final String DELETE_PATH = "/core/v1/user/delete";
    private static final String REPORT_LOGIN_PATH = "/core/v1/user/report_login";

    /**
     * base() reads product_key and token from params without a null check, so a null params object
     * fails the first call that builds a body.
     */
    public AccountApi(ApiHost host, RequestParams params) {
        this.apiHost = host;
        this.requestParams = params;
    }

    /**
     * A null product_key or token goes to JSONObject.put, which removes the key instead of storing
     * it, so the body then lacks client_id or token.
     */
    private JSONObject base(boolean withToken) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("client_id", requestParams.get("product_key"));
        if (withToken) {
            json.put("token", requestParams.get("token"));
        }
        return json;
    }

    /**
     * The signature covers the body text before sig is added, which is the same text
     * BaseApi.isValid signs again after removing sig. If adding sig throws, the body is posted
     * without it.
     */
    private <T> void postSigned(String path, JSONObject json, ResultCallback<T> callback) {
        try {
            json.put("sig", sign(json.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post(apiHost.getCoreHost(), path, json.toString(), callback);
    }

    /** type: 1 account name or e-mail; mode -1 leaves the mode out. */
    public <T extends CloudLoginResult> void loginWithPassword(final String account, final String password, int type, int mode,
                                                              final ResultCallback<T> callback) {
        // If building the body throws, the fields put so far are still signed and posted; if
        // base() itself throws, the empty object made here is sent.
        JSONObject json = new JSONObject();
        try {
            json = base(false);
            json.put("account", account);
            // The server gets the encoded password, while LoginSaver keeps the plain one for
            // AccountInfo.
            json.put("password", PasswordEncoder.encode(password));
            json.put("type", type);
            if (mode != -1) {
                json.put("mode", mode);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // LoginSaver implements ResultCallback<CloudLoginResult>, so BaseApi parses the answer as
        // CloudLoginResult, and deliver later converts it to the caller's type.
        postSigned(LOGIN_PATH, json, new LoginSaver<>(account, password, callback));
    }

    public <T extends CloudLoginResult> void loginWithToken(String account, String token, ResultCallback<T> callback) {
        JSONObject json = new JSONObject();
        try {
            json = base(false);
            json.put("account", account);
            json.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A null password makes LoginSaver keep the stored password as it is, because a token
        // login carries no password.
        postSigned(TOKEN_LOGIN_PATH, json, new LoginSaver<>(account, null, callback));
    }

    /** Code 0 when the account exists. */
    public <T extends CloudRequestResult> void queryAccount(String account, ResultCallback<T> callback) {
        JSONObject json = new JSONObject();
        try {
            json = base(false);
            json.put("account", account);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The caller's callback is passed straight through, so BaseApi parses the answer into its
        // own type argument and AccountInfo is not touched.
        postSigned(QUERY_PATH, json, callback);
    }

    public <T extends CloudRequestResult> void verifyCode(String account, String checkCode, String ticket, int type, int mode,
                                                         ResultCallback<T> callback) {
        JSONObject json = new JSONObject();
        try {
            json = base(false);
            // This body sends the account under mobile, not account. A ticket is added only when
            // non-empty, and a mode only when it is not -1.
            json.put("mobile", account);
            json.put("checkcode", checkCode);
            json.put("type", type);
            if (!TextUtils.isEmpty(ticket)) {
                json.put("ticket", ticket);
            }
            if (mode != -1) {
                json.put("mode", mode);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postSigned(VERIFY_CODE_PATH, json, callback);
    }

    public <T extends CloudRequestResult> void modifyPassword(String account, String oldPassword, final String newPassword, int mode,
                                                             final ResultCallback<T> callback) {
        JSONObject json = new JSONObject();
        try {
            // base(true) adds the shared token next to the account and both encoded passwords.
            json = base(true);
            json.put("account", account);
            json.put("password", PasswordEncoder.encode(oldPassword));
            json.put("new_password", PasswordEncoder.encode(newPassword));
            if (mode != -1) {
                json.put("mode", mode);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The wrapper is typed CloudRequestResult, so the answer is parsed as that type. On code 0
        // the plain new password is stored before the caller's callback runs, so the caller
        // already reads the new value from AccountInfo.
        postSigned(CHANGE_PASSWORD_PATH, json, new ResultCallback<CloudRequestResult>() {
            @Override
            public void onResult(CloudRequestResult result) {
                if (result != null && result.getCode() == 0) {
                    AppContext.getInstance().getAccountInfo().setPassword(newPassword);
                }
                deliver(callback, result);
            }
        });
    }

    public <T extends CloudRequestResult> void bindPhone(final String phone, String checkCode, final ResultCallback<T> callback) {
        JSONObject json = new JSONObject();
        try {
            json = base(true);
            json.put("mobile", phone);
            json.put("checkcode", checkCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The stored phone number changes only on code 0, and always before the caller sees the
        // result.
        postSigned(BIND_MOBILE_PATH, json, new ResultCallback<CloudRequestResult>() {
            @Override
            public void onResult(CloudRequestResult result) {
                if (result != null && result.getCode() == 0) {
                    AppContext.getInstance().getAccountInfo().setPhoneNumber(phone);
                }
                deliver(callback, result);
            }
        });
    }

    /** Answers with failflag 0 when the e-mail was changed. */
    public <T extends EsdRequestResult> void changeEmail(String password, final String newEmail, final ResultCallback<T> callback) {
        JSONObject json = new JSONObject();
        try {
            json = base(true);
            json.put("password", PasswordEncoder.encode(password));
            json.put("email", newEmail);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Unlike the other calls, success here is judged by failflag on an EsdRequestResult, not
        // by code, and only then is the new e-mail stored.
        postSigned(CHANGE_EMAIL_PATH, json, new ResultCallback<EsdRequestResult>() {
            @Override
            public void onResult(EsdRequestResult result) {
                if (result != null && result.getFailflag() == 0) {
                    AppContext.getInstance().getAccountInfo().setEmail(newEmail);
                }
                deliver(callback, result);
            }
        });
    }

    public <T extends CloudRequestResult> void deleteAccount(String account, String password, ResultCallback<T> callback) {
        JSONObject json = new JSONObject();
        try {
            json = base(true);
            json.put("account", account);
            json.put("password", PasswordEncoder.encode(password));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The answer goes straight to the caller; AccountInfo is left as it is whatever the
        // answer.
        postSigned(DELETE_PATH, json, callback);
    }

    /**
     * Tells the cloud this client (its id and MAC) logged in (type 1) or out (type 2).
     */
    public <T extends CloudRequestResult> void reportLogin(ClientConfig client, int type, String bundleId, boolean useBundle,
                                                          ResultCallback<T> callback) {
        JSONObject json = new JSONObject();
        try {
            json = base(true);
            json.put("type", type);
            json.put("bundle_id", bundleId);
            json.put("use_bundle", useBundle);
            // Without a ClientConfig the device_unique and mac fields are left out of the body.
            if (client != null) {
                json.put("device_unique", client.getDeviceId());
                json.put("mac", client.getMac());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postSigned(REPORT_LOGIN_PATH, json, callback);
    }

    /**
     * Hands a result on to a callback typed by its own class: the result is re-read as that type
     * when it differs.
     */
    @SuppressWarnings("unchecked")
    static <T> void deliver(ResultCallback<T> callback, Object result) {
        if (callback == null) {
            return;
        }
        // A null result stands for a failed or empty request and is handed on as null without
        // conversion.
        if (result == null) {
            callback.onResult(null);
            return;
        }
        // resultType reads the type argument of the callback's class. With none, it returns
        // Object, and every result is an Object, so the result passes through unchanged.
        java.lang.reflect.Type type = BaseApi.resultType(callback);
        // Example: a callback typed by a subclass S of CloudLoginResult receives a plain
        // CloudLoginResult that is not an S, so the result is written to JSON and read back as S.
        // A parameterized type argument is never a Class, so it is always read back.
        if (type instanceof Class && ((Class<?>) type).isInstance(result)) {
            callback.onResult((T) result);
        } else {
            callback.onResult((T) JsonUtils.fromJson(JsonUtils.toJson(result), type));
        }
    }

    /**
     * Keeps the account of a successful login (code 0) in AppContext, then hands the result on.
     */
    private static class LoginSaver<T extends CloudLoginResult> implements ResultCallback<CloudLoginResult> {
        private final String account;
        private final String password;
        private final ResultCallback<T> callback;

        LoginSaver(String account, String password, ResultCallback<T> callback) {
            this.account = account;
            this.password = password;
            this.callback = callback;
        }

        @Override
        public void onResult(CloudLoginResult result) {
            // Only code 0 updates AccountInfo. A failed or null answer leaves the earlier account
            // data in place, but it is still handed on.
            if (result != null && result.getCode() == 0) {
                AccountInfo info = AppContext.getInstance().getAccountInfo();
                info.setAccount(account);
                // An empty username in the answer falls back to the account that was used to log
                // in.
                info.setUserName(TextUtils.isEmpty(result.getUsername()) ? account : result.getUsername());
                info.setEmail(result.getEmail());
                info.setPhoneNumber(result.getMobile());
                info.setUserId(result.getUserId());
                info.setUnifiedId(result.getUnifiedId());
                // An empty token in the answer leaves both the stored token and the session id
                // unchanged.
                if (!TextUtils.isEmpty(result.getToken())) {
                    info.setToken(result.getToken());
                    // The store-business calls identify the user by session id; the login token is it.
                    info.setSessionId(result.getToken());
                }
                if (password != null) {
                    info.setPassword(password);
                }
            }
            // deliver runs after the updates, so the caller's callback already sees the new
            // AccountInfo.
            deliver(callback, result);
        }
    }
}
