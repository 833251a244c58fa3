package com.v2.clhttpclient.api.callback;

/**
 * The result callback the app's pages implement. Callers name the receiving method onResult,
 * onResponse or onSuccess; each forwards to the next, so a callback overrides any one of them and
 * every call reaches it.
 */
public interface ResultCallback<T> extends com.v2.clhttpclient.api.b.ResultCallback<T> {
    @Override
    default void onResult(T result) {
        onResponse(result);
    }

    default void onResponse(T result) {
        onSuccess(result);
    }

    default void onSuccess(T result) {
        onResult(result);
    }
}
