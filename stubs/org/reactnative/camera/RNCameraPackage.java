// Stand-in for react-native-camera's React package: its native views can't run on this host, so it contributes no modules.
package org.reactnative.camera;

import com.facebook.react.ReactPackage;

import java.util.Collections;
import java.util.List;

public class RNCameraPackage implements ReactPackage {
    @Override
    public List<Object> createNativeModules() {
        return Collections.emptyList();
    }
}
