// Stand-in for the vendor SDK's environment setting: the name of the server environment in use.
package com.v2.clsdk.common.config;

public final class SdkEnvironment {

    private SdkEnvironment() {
    }

    /** "pro", unless the system property clsdk.environment names another one (e.g. "stg"). */
    public static String get() {
        return System.getProperty("clsdk.environment", "pro");
    }
}
