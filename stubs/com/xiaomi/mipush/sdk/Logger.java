// Stand-in for MiPush's Logger: holds the app's logger for the push stand-in.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

public class Logger {
    private static volatile LoggerInterface logger;

    public static void setLogger(Context context, LoggerInterface newLogger) {
        logger = newLogger;
        log("logger set");
    }

    static void log(String content) {
        LoggerInterface l = logger;
        if (l != null) {
            l.log(content);
        }
    }

    static void log(String content, Throwable t) {
        LoggerInterface l = logger;
        if (l != null) {
            l.log(content, t);
        }
    }
}
