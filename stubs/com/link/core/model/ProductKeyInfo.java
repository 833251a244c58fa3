// Stand-in for the P2P SDK's product key record.
package com.link.core.model;

public class ProductKeyInfo {
    private final String productId;
    private final String productKey;
    private final String productSecret;
    private final String licenseKey;

    public ProductKeyInfo(String productId, String productKey, String productSecret, String licenseKey) {
        this.productId = productId;
        this.productKey = productKey;
        this.productSecret = productSecret;
        this.licenseKey = licenseKey;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductKey() {
        return productKey;
    }

    public String getProductSecret() {
        return productSecret;
    }

    public String getLicenseKey() {
        return licenseKey;
    }
}
