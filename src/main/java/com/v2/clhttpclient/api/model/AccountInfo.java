/*
 * Mutable holder of the signed-in user's identity fields and credentials, filled through setters
 * and read through getters with no checks or conversion. clear empties it in place, so every
 * holder of a reference to this object sees the emptied state.
 */
package com.v2.clhttpclient.api.model;

/**
 * The signed-in account as the cloud client keeps it: who the user is and the token that proves
 * it. One instance lives in AppContext.
 */
public class AccountInfo {
    private String userId;
    private String sessionId;
    private String userName;
    private String account;
    private String email;
    private String phoneNumber;
    private String password;
    /**
     * Starts null like every field here and stays null until setToken is called, so readers must
     * handle null.
     */
    private String token;
    private String unifiedId;

    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getSessionId() { return sessionId; }
    public void setSessionId(String sessionId) { this.sessionId = sessionId; }
    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
    public String getAccount() { return account; }
    public void setAccount(String account) { this.account = account; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public String getPhoneNumber() { return phoneNumber; }
    public void setPhoneNumber(String phoneNumber) { this.phoneNumber = phoneNumber; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }
    public String getUnifiedId() { return unifiedId; }
    public void setUnifiedId(String unifiedId) { this.unifiedId = unifiedId; }

    /** Forgets everything; the object itself stays shared. */
    public void clear() {
        // The chained assignment gives all nine fields null in one statement; a field added to the
        // class must be added here or it survives clear.
        userId = sessionId = userName = account = email = phoneNumber = password = token = unifiedId = null;
    }
}
