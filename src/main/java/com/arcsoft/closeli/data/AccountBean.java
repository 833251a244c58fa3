package com.arcsoft.closeli.data;

import android.text.TextUtils;

import com.v2.clhttpclient.api.model.AccountInfo;

/**
 * What the account page shows: the signed-in user's phone number and e-mail, and the password
 * saved on the phone.
 */
public class AccountBean {
    private String phoneNumber;
    private String email;
    private final String password;

    public AccountBean(AccountInfo userInfo, String password) {
        if (userInfo != null) {
            this.phoneNumber = userInfo.getPhoneNumber();
            this.email = userInfo.getEmail();
        }
        this.password = password == null ? "" : password;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public boolean hasEmail() {
        return !TextUtils.isEmpty(email);
    }

    /** The e-mail, or "" when the account has none. */
    public String getEmail() {
        return email == null ? "" : email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }
}
