// Stand-in for the messaging SDK's message center: listeners of device events, registered on the one peer directory com.link.core.ConnectionManager.
package com.messaging.core;

import com.h.a.session.NotificationHub;
import com.link.core.ConnectionManager;

public class MessageCenter {
    private static final MessageCenter INSTANCE = new MessageCenter();

    public static MessageCenter getInstance() {
        return INSTANCE;
    }

    public void register(NotificationHub listener) {
        ConnectionManager.getInstance().addListener(listener);
    }

    public void unregister(NotificationHub listener) {
        ConnectionManager.getInstance().removeListener(listener);
    }
}
