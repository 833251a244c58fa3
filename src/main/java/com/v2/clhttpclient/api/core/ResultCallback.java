package com.v2.clhttpclient.api.core;

/**
 * Receives the parsed answer of one cloud request, or null when the request failed. It stays an
 * interface: BaseApi and SmbApi read the result type from the implementing class's generic
 * interface.
 */
public interface ResultCallback<T> {
    void onResult(T result);
}
