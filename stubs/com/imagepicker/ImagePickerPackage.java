// Stand-in for react-native-image-picker's React package: its native views can't run on this host, so it contributes no modules.
package com.imagepicker;

import com.facebook.react.ReactPackage;

import java.util.Collections;
import java.util.List;

public class ImagePickerPackage implements ReactPackage {
    @Override
    public List<Object> createNativeModules() {
        return Collections.emptyList();
    }
}
