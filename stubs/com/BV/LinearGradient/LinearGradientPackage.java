// Stand-in for react-native-linear-gradient's React package: its native views can't run on this host, so it contributes no modules.
package com.BV.LinearGradient;

import com.facebook.react.ReactPackage;

import java.util.Collections;
import java.util.List;

public class LinearGradientPackage implements ReactPackage {
    @Override
    public List<Object> createNativeModules() {
        return Collections.emptyList();
    }
}
