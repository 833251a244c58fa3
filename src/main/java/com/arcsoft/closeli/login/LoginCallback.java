/*
 * Callback contract for login and registration results: errors with code and message, failure,
 * timeout, success with account details, status changes and refresh requests.
 */
package com.arcsoft.closeli.login;

import com.v2.clhttpclient.api.model.AccountInfo;

public interface LoginCallback {

    void onLoginError(String errorCode, String errorMessage);

    void onLoginFailed(int type);

    void onLoginSuccess(int type, AccountInfo accountInfo);

    void onLoginTimeout(int type);

    void onRegisterSuccess(int type, AccountInfo account);

    void onStatusChanged(int loginStatus);

    void onRefresh();

}
