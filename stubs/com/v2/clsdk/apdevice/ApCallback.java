// Stand-in for the vendor AP-device SDK's callback.
package com.v2.clsdk.apdevice;

public interface ApCallback<T> {
    void onResult(T result);
}
