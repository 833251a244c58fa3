// Stand-in for the P2P client SDK's message center: keeps the listeners of camera data and messages (the camera stand-ins answer requests and push nothing unasked).
package com.p2p.client;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MessageCenter {
    public interface Listener {
        void onData(int type, int code, String srcId, byte[] data);

        void onDeviceMessage(String message, int type);

        void onNotify(String message);
    }

    private static final MessageCenter INSTANCE = new MessageCenter();

    public static MessageCenter getInstance() {
        return INSTANCE;
    }

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    public void addListener(Listener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }
}
