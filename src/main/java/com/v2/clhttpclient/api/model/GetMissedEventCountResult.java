package com.v2.clhttpclient.api.model;

/**
 * The number of events the user has not seen, as text in data0.
 */
public class GetMissedEventCountResult extends EsdRequestResult {
    private String data0;

    public String getData0() { return data0; }
}
