// Stand-in for MiPush's obfuscated Logger (public name Logger.setLogger): holds the app's logger for the push stand-in.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import com.xiaomi.a.a.c.a_2;

public class e_2 {
    private static volatile a_2 logger;

    public static void a(Context context, a_2 newLogger) {
        logger = newLogger;
        log("logger set");
    }

    static void log(String content) {
        a_2 l = logger;
        if (l != null) {
            l.a(content);
        }
    }

    static void log(String content, Throwable t) {
        a_2 l = logger;
        if (l != null) {
            l.a(content, t);
        }
    }
}
