// Stand-in for the vendor timeline SDK's query callback: the result then progress (done, total), or a failure code; skipped once canceled.
package com.v2.timeline;

public interface TimelineCallback<T> {
    void onSuccess(T result);

    void onProgress(long current, long total);

    void onFailure(int errorCode);

    boolean isCanceled();
}
