package com.h.a;

import com.h.a.session.BaseSession;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Thread-safe cache of open sessions by stream key. Removing an entry closes the session; a
 * session given this cache through setListener takes itself out when it closes.
 */
public class SessionCache<T> {
    private final Map<String, T> sessions = new ConcurrentHashMap<>();

    public T get(String key) {
        return key == null ? null : sessions.get(key);
    }

    public void put(String key, T session) {
        if (key == null || session == null) {
            return;
        }
        sessions.put(key, session);
        if (session instanceof com.h.a.session.TcpSession) {
            ((com.h.a.session.TcpSession) session).setListener(this);
        }
    }

    /**
     * Returns whether an entry was removed. The removed session is closed.
     */
    public boolean remove(String key) {
        T old = key == null ? null : sessions.remove(key);
        if (old instanceof BaseSession) {
            ((BaseSession) old).close();
        }
        return old != null;
    }

    /**
     * Drops every key that maps to this session, without closing it (called by the session
     * itself when it closes).
     */
    public void removeValue(Object session) {
        sessions.values().removeIf(v -> v == session);
    }

    public java.util.Collection<T> values() {
        return new java.util.ArrayList<>(sessions.values());
    }

    public void clear() {
        for (T session : sessions.values()) {
            if (session instanceof BaseSession) {
                ((BaseSession) session).close();
            }
        }
        sessions.clear();
    }

    @Override
    public String toString() {
        return "SessionCache" + sessions.keySet();
    }
}
