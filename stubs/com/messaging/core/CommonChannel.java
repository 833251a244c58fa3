// Stand-in for the messaging SDK's common channel: keeps the listeners of devices' JSON messages (no push server runs on this machine, so none arrive).
package com.messaging.core;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CommonChannel {
    public interface CommonListener {
        void onCommonMessage(String json);

        /** Binary data answered on the channel for a request. */
        default void onData(int messageType, int requestID, String result, byte[] data) {
        }

        /** The channel's answer to a sent message. */
        default void onResult(String result, int age) {
        }
    }

    private static final CommonChannel INSTANCE = new CommonChannel();

    public static CommonChannel getInstance() {
        return INSTANCE;
    }

    private final List<CommonListener> listeners = new CopyOnWriteArrayList<>();

    public void register(CommonListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregister(CommonListener listener) {
        listeners.remove(listener);
    }
}
