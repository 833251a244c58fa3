// Stand-in for lottie-react-native's React package: its native views can't run on this host, so it contributes no modules.
package com.airbnb.android.react.lottie;

import com.facebook.react.ReactPackage;

import java.util.Collections;
import java.util.List;

public class LottiePackage implements ReactPackage {
    @Override
    public List<Object> createNativeModules() {
        return Collections.emptyList();
    }
}
