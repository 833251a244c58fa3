// Stand-in for the vendor SDK's native library loader: the app ships no native libraries here, so every load reports false instead of throwing.
package com.v2.clsdk.common.util;

public class NativeLoader {
    /** Whether the library was loaded; never, on a JVM without the app's native libraries. */
    public static boolean loadLibrary(String name) {
        return false;
    }
}
