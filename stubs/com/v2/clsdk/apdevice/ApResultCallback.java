// Stand-in for the vendor AP-device SDK's callback under its manager name.
package com.v2.clsdk.apdevice;

public interface ApResultCallback<T> {
    void onResult(T result);
}
