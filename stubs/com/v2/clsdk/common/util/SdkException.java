// Stand-in for the vendor SDK's exception type.
package com.v2.clsdk.common.util;

public class SdkException extends RuntimeException {
    public SdkException(String message) {
        super(message);
    }

    public SdkException(String message, Throwable cause) {
        super(message, cause);
    }
}
