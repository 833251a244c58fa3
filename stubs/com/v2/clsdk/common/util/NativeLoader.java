// Stand-in for the vendor SDK's native library loader: tries System.loadLibrary and reports failure instead of throwing (no native code runs on a JVM).
package com.v2.clsdk.common.util;

public class NativeLoader {
    public static boolean loadLibrary(String name) {
        String lib = name.endsWith(".so") ? name.substring(0, name.length() - 3) : name;
        try {
            System.loadLibrary(lib);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }
}
