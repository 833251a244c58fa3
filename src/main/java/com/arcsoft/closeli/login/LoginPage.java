/*
 * A page that delivers a value through ValueCallback and is told when it is shown or hidden.
 */
package com.arcsoft.closeli.login;

import com.arcsoft.closeli.ValueCallback;

public interface LoginPage<T> extends ValueCallback<T> {
    void onShow();

    void onHide();
}
