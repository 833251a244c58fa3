package com.v2.clhttpclient.api.model;

/**
 * What the cloud knows of an app bundle: the shop (mall) page it opens.
 */
public class GetBundleIdInfoResult extends CloudRequestResult {
    private String mallUrl;

    public String getMallUrl() { return mallUrl; }
}
