/*
 * Callback that receives one value of type T.
 */
package com.arcsoft.closeli;

public interface ValueCallback<T> {
    void onValue(T value);
}
