package com.privarex.feature;

import com.privarex.devicecomponents.Device;

/**
 * Reads a device's feature bits.
 */
public class FeatureUtils {

    /** True when the PTZ bit of the device's ptzFeature is set. */
    public static boolean hasPtz(int ptzFeature) {
        return (ptzFeature & Device.FEATURE_PTZ) != 0;
    }
}
