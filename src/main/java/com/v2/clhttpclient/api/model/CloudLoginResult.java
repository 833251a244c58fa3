package com.v2.clhttpclient.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * Answer to a password or token login: the code and, on success, the account's identity and
 * token.
 */
public class CloudLoginResult extends CloudRequestResult {
    private String username;
    private String email;
    private String mobile;
    private String token;
    @SerializedName("user_id")
    private String userId;
    @SerializedName("unified_id")
    private String unifiedId;

    public String getUsername() { return username; }
    public String getEmail() { return email; }
    public String getMobile() { return mobile; }
    public String getToken() { return token; }
    public String getUserId() { return userId; }
    public String getUnifiedId() { return unifiedId; }
}
