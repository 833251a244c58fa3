/*
 * Receives a login attempt's result code along with the shared account info.
 */
package com.arcsoft.closeli.cloud;

import com.v2.clhttpclient.api.model.AccountInfo;

public interface AccountLoginCallback {
    void onResult(int code, AccountInfo accountInfo);
}
