/*
 * Holds process-wide network and foreground flags in static fields and passes changes on to
 * registered listeners. init caches the application context and a first connection reading;
 * onNetworkChanged and restore read the connection again, and setForeground is fed by callers. A
 * connection change is broadcast locally, while onReceiveOnline runs only on an offline-to-online
 * change or on a restore that finds a connection. Listeners are called on the reporting thread,
 * from a copy of the list taken under its lock.
 */
package com.arcsoft.closeli.network;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.LocalBroadcastManager;

import com.arcsoft.closeli.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the network and foreground state that the pages ask for, and tells its listeners when
 * the network comes back or the app is restored after a suspension.
 */
public class ForegroundRestorer {
    public interface Listener {
        void onReceiveOnline();

        /** The app went to the foreground (true) or the background (false). */
        default void onVisibilityChanged(boolean visible) {
        }
    }

    private static Context appContext;
    /**
     * Volatile, so a flag written on one thread is seen by readers on other threads without
     * locking.
     */
    private static volatile boolean connected;
    private static volatile boolean foreground;
    private static volatile boolean restoring;
    private static final List<Listener> listeners = new ArrayList<>();

    public static void init(Context context) {
        appContext = context.getApplicationContext();
        connected = readConnected(appContext);
    }

    private static boolean readConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Re-reads the connection; listeners hear of it when it comes back. */
    public static void onNetworkChanged(Context context) {
        boolean was = connected;
        connected = readConnected(context);
        Logger.info("ForegroundRestorer", "network connected = " + connected);
        // The broadcast goes out on every change in either direction, but listeners hear only
        // false to true: was=true and now false sends the extra false and notifies nobody;
        // was=false and now true sends true and then calls notifyOnline.
        if (connected != was) {
            // the pages (BaseActivity, the device list, the account page) listen for this
            LocalBroadcastManager.getInstance(context).sendBroadcast(
                    new Intent(".NetworkStateChanged").putExtra(".NetworkCurrentState", connected));
        }
        if (connected && !was) {
            notifyOnline();
        }
    }

    private static void notifyOnline() {
        List<Listener> copy;
        synchronized (listeners) {
            // Listeners run outside the lock on a snapshot, so one may register or unregister
            // during its callback without a ConcurrentModificationException and without blocking
            // other threads.
            copy = new ArrayList<>(listeners);
        }
        for (Listener listener : copy) {
            listener.onReceiveOnline();
        }
    }

    /** Called when the app comes back from a suspension. */
    public static void restore(Context context) {
        // Unlike onNetworkChanged, this notifies whenever a connection is found, even one that was
        // already up; the finally block clears the flag even if a listener throws.
        restoring = true;
        try {
            connected = readConnected(context);
            if (connected) {
                notifyOnline();
            }
        } finally {
            restoring = false;
        }
    }

    public static void register(Listener listener) {
        synchronized (listeners) {
            // A listener already in the list, judged by equals, is not added again, so it is
            // called once per event.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public static void unregister(Listener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    public static void setForeground(boolean inForeground) {
        // Listeners hear only real changes: two calls in a row with true notify once.
        boolean changed = foreground != inForeground;
        foreground = inForeground;
        if (changed) {
            List<Listener> copy;
            synchronized (listeners) {
                copy = new ArrayList<>(listeners);
            }
            for (Listener listener : copy) {
                listener.onVisibilityChanged(inForeground);
            }
        }
    }

    public static boolean isConnected() {
        return connected;
    }

    public static boolean isNetworkAvailable() {
        // Before init this returns the cached flag; after init it reads the connection live each
        // time.
        return appContext != null ? readConnected(appContext) : connected;
    }

    public static boolean isReady() {
        return isNetworkAvailable();
    }

    public static boolean isForeground() {
        return foreground;
    }

    public static boolean isInForeground() {
        return foreground;
    }

    public static boolean isRestoring() {
        return restoring;
    }
}
