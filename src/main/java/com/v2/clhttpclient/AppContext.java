package com.v2.clhttpclient;

import com.v2.clhttpclient.api.model.AccountInfo;

/**
 * The cloud client's process-wide state: the signed-in account and the server it talks to.
 */
public class AppContext {
    private static final AppContext INSTANCE = new AppContext();

    private final AccountInfo accountInfo = new AccountInfo();
    private volatile String serverAddress;
    private volatile String clientId;

    public static AppContext getInstance() {
        return INSTANCE;
    }

    public AccountInfo getAccountInfo() {
        return accountInfo;
    }

    /** The same account, under the name the user pages use. */
    public AccountInfo getUserInfo() {
        return accountInfo;
    }

    /** The same account, under the name the session code uses. */
    public AccountInfo getSession() {
        return accountInfo;
    }

    public String getToken() {
        return accountInfo.getToken();
    }

    public String getAccessToken() {
        return accountInfo.getToken();
    }

    public String getUnifiedId() {
        return accountInfo.getUnifiedId();
    }

    /** The unified id as sent in requests: empty, never null. */
    public String getUnifiedIdValue() {
        String id = accountInfo.getUnifiedId();
        return id == null ? "" : id;
    }

    public String getEmail() {
        return accountInfo.getEmail();
    }

    public String getAccount() {
        return accountInfo.getAccount();
    }

    public String getPassword() {
        return accountInfo.getPassword();
    }

    /** The name the user signed in with: the account, else the e-mail, else the phone number. */
    public String getUsername() {
        if (accountInfo.getAccount() != null && !accountInfo.getAccount().isEmpty()) {
            return accountInfo.getAccount();
        }
        if (accountInfo.getEmail() != null && !accountInfo.getEmail().isEmpty()) {
            return accountInfo.getEmail();
        }
        return accountInfo.getPhoneNumber();
    }

    /** The cloud base URL: one set here, else ServerConfig's setting. */
    public String getServerAddress() {
        String address = serverAddress;
        return address != null ? address : com.v2.clsdk.server.ServerConfig.getHost();
    }

    public void setServerAddress(String serverAddress) {
        this.serverAddress = serverAddress;
    }

    /** The product key the app identifies itself with (sent as client_id). */
    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }
}
