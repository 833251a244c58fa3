package com.v2.clhttpclient.api.b;

/**
 * The result callback under the name the session layer uses; the same as the core one.
 */
public interface ResultCallback<T> extends com.v2.clhttpclient.api.core.ResultCallback<T> {
}
