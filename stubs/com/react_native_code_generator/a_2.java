// Stand-in for an obfuscated React Native module package's React package: its native views can't run on this host, so it contributes no modules.
package com.react_native_code_generator;

import com.facebook.react.ReactPackage;

import java.util.Collections;
import java.util.List;

public class a_2 implements ReactPackage {
    @Override
    public List<Object> createNativeModules() {
        return Collections.emptyList();
    }
}
