// Stand-in for the vendor SDK's client settings: this installation's client id.
package com.v2.clsdk.core.settings;

public class SdkSettings {
    public final String clientId;

    public SdkSettings(String clientId) {
        this.clientId = clientId;
    }
}
