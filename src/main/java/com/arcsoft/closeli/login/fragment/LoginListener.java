package com.arcsoft.closeli.login.fragment;

/**
 * Implemented by the activity hosting the login page.
 */
public interface LoginListener {
    /** Called once a login has succeeded and the account was saved. */
    void onLoginReturn();

    /** True when no splash ad is being shown over the login page. */
    boolean isAdsDismissed();
}
