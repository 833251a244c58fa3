package com.arcsoft.closeli.push;

import java.util.HashMap;
import java.util.Map;

/**
 * Push message types that a plug-in handles itself (a doorbell call, say): NotificationUtils
 * shows no notification for them and hands their payload to the plug-in.
 */
public class PushPluginManager {
    public interface Plugin {
        void onPush(String message, Map<String, String> data);
    }

    private static final PushPluginManager INSTANCE = new PushPluginManager();
    private final Map<String, Plugin> plugins = new HashMap<>();

    public static PushPluginManager getInstance() {
        return INSTANCE;
    }

    public synchronized void register(String type, Plugin plugin) {
        plugins.put(type, plugin);
    }

    public synchronized boolean handlesType(String type) {
        return type != null && plugins.containsKey(type);
    }

    /** Hands the payload to the plug-in of its "msgType", if there is one. */
    public void dispatch(String message, Map<String, String> data) {
        Plugin plugin;
        synchronized (this) {
            plugin = plugins.get(data.get("msgType"));
        }
        if (plugin != null) {
            plugin.onPush(message, data);
        }
    }
}
