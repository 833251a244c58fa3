/*
 * Filters messages through android.util.Log by a global level and appends the caller's method,
 * class and line to each one. Error output needs a level of at least 1, info at least 3 and debug
 * at least 4. Because level starts at 0, nothing is logged until setLogLevel is called.
 */
package com.arcsoft.closeli;

import android.util.Log;

public class Logger {
    private static byte level;
    private static int mask;

    /**
     * Clamps the input: a negative value becomes 0 (silent), and anything above 5 becomes 127. For
     * example, 7 becomes 127, which enables every method here.
     */
    public static void setLogLevel(byte newLevel) {
        if (newLevel < 0) {
            level = 0;
        } else if (newLevel > 5) {
            level = (byte) 127;
        } else {
            level = newLevel;
        }
        Log.v("LeCamLog", "Set log level: " + level);
    }
    public static void setLogMask(int newMask) {
        mask = newMask;
    }
    public static void debug(String tag, String message) {
        if(level >= 4){
            Log.d(tag, message+getCallerInfo());
        }
    }

    public static void info(String tag, String message){
        if(level >= 3){
            Log.i(tag, message+getCallerInfo());
        }
    }
    public static void error(String tag, String message){
        if(level >= 1){
            Log.e(tag, message+getCallerInfo());
        }
    }
    public static void errorWithCause(String tag, String message, Throwable throwable){
        if(level >= 1){
            Log.e(tag, message+getCallerInfo(), throwable);
        }
    }
    /**
     * Frame 4 is taken to be the code that called debug, info or error. Calling this method
     * through any other call depth would report the wrong frame.
     */
    private static String getCallerInfo() {
        String[] parts = new String[2];
        parts[0] = "";
        parts[1] = "";
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        if (stackTrace.length < 5){
            error("MyLogger", "Stack is too shallow!!!");
            return "";
        }
        parts[0] = " \uff0c" + stackTrace[4].getMethodName() + " ";
        parts[1] = " at (" + stackTrace[4].getClassName() + ".java:" + stackTrace[4].getLineNumber() + ")";
        return parts[0] + parts[1];
    }

}
