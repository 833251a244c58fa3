/*
 * Device-service answer that adds four product strings, an id, a key, a secret and a license key,
 * to failflag and message.
 */
package com.v2.clhttpclient.api.model;

public class GetProductKeyInfoResult extends EsdRequestResult {
    private String productId;
    private String productKey;
    private String productSecret;
    private String licenseKey;

    public String getProductId() { return productId; }
    public String getProductKey() { return productKey; }
    public String getProductSecret() { return productSecret; }
    public String getLicenseKey() { return licenseKey; }
}
