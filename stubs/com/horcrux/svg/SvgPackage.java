// Stand-in for react-native-svg's React package: its native views can't run on this host, so it contributes no modules.
package com.horcrux.svg;

import com.facebook.react.ReactPackage;

import java.util.Collections;
import java.util.List;

public class SvgPackage implements ReactPackage {
    @Override
    public List<Object> createNativeModules() {
        return Collections.emptyList();
    }
}
