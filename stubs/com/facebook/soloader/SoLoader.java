// Stand-in for Facebook SoLoader: native libraries can't load on this host, so init has nothing to prepare.
package com.facebook.soloader;

import android.content.Context;

public class SoLoader {
    public static void init(Context context, boolean nativeExopackage) {
    }
}
