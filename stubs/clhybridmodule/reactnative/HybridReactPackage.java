// Stand-in for the vendor's hybrid bridge module (clhybridmodule): registers the HybridModule with the React host.
package clhybridmodule.reactnative;

import clhybridmodule.HybridModule;

import com.facebook.react.ReactPackage;

import java.util.Collections;
import java.util.List;

public class HybridReactPackage implements ReactPackage {

    private final HybridModule module;

    public HybridReactPackage(HybridModule module) {
        this.module = module;
    }

    @Override
    public List<Object> createNativeModules() {
        return Collections.<Object>singletonList(module);
    }
}
