// Stand-in for React Native's ReactPackage: a set of native modules handed to the React host.
package com.facebook.react;

import java.util.List;

public interface ReactPackage {
    /** Native modules this package contributes (plain objects in this stand-in). */
    List<Object> createNativeModules();
}
