// Stand-in for the vendor SDK's client identity: this phone's MAC, its device id (the session layer's client id) and its resource id.
package com.sdk.core.device;

import android.content.Context;

import com.v2.clsdk.common.utils.MacAddressUtils;

public class ClientConfig {
    private final String deviceId;
    private final String macAddress;

    protected ClientConfig(Context context) {
        this.deviceId = getDeviceId(context);
        this.macAddress = getMacAddress(context);
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getMac() {
        return macAddress;
    }

    public static String getMacAddress(Context context) {
        return context == null ? "" : MacAddressUtils.getMacAddress(context);
    }

    /** This installation's client id. */
    public static String getDeviceId(Context context) {
        return com.h.a.b.ClientConfig.create(context).getClientId();
    }

    /** The id this client is known by as a resource on the cloud: its client id. */
    public static String getResourceId(Context context) {
        return getDeviceId(context);
    }
}
