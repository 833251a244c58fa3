// Stand-in for the vendor SDK's info facade: the product key of com.v2.clsdk.ProductConfig.
package com.v2.clsdk;

public class SdkInfo {
    public static String getProductKey() {
        return ProductConfig.getProductKey();
    }
}
