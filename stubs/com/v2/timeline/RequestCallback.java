// Stand-in for the vendor timeline SDK's data callback: the result, then completion (elapsed ms, bytes), or an error code; skipped once inactive.
package com.v2.timeline;

public interface RequestCallback<T> {
    void onResult(T result);

    void onComplete(long elapsedTime, long fileSize);

    void onError(int errorCode);

    boolean isActive();
}
