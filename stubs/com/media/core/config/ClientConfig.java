// Stand-in for the vendor SDK's client identity under its media name: a com.sdk.core.device.ClientConfig read from the context.
package com.media.core.config;

import android.content.Context;

public class ClientConfig extends com.sdk.core.device.ClientConfig {
    private ClientConfig(Context context) {
        super(context);
    }

    public static ClientConfig fromContext(Context context) {
        return new ClientConfig(context);
    }
}
