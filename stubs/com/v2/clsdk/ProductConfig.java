// Stand-in for the vendor SDK's product identity: the product key the app was set up with.
package com.v2.clsdk;

public class ProductConfig {
    private static volatile String productKey = "";
    private static volatile String productSecret = "";

    /** Called by the SDK set-up with the app's product key and secret. */
    public static void setProduct(String key, String secret) {
        productKey = key == null ? "" : key;
        productSecret = secret == null ? "" : secret;
    }

    public static String getProductKey() {
        return productKey;
    }

    public static String getProductSecret() {
        return productSecret;
    }
}
