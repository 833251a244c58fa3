/*
 * Wraps one process-wide EventBus and routes analytics events to StatService. A subscriber is
 * registered with the bus only when it declares public @Subscribe methods and is not already
 * registered. A separate attached set tracks which subscribers are marked resumed, apart from bus
 * registration. Every logEvent, recordEvent and four-argument post overload funnels into report,
 * which builds a Properties map, logs it and then tracks it.
 */
package com.privarex.event;

import android.content.Context;

import com.arcsoft.closeli.Logger;
import com.tencent.stat.StatService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * The app's event bus (EventBus) and its analytics events (forwarded to StatService).
 * register/unregister pair with onStart/onStop, attach/detach with onResume/onPause.
 */
public class EventBusProvider {
    private static final EventBusProvider INSTANCE = new EventBusProvider();

    /**
     * Created lazily by init from EventBus.getDefault; every access goes through bus(), so calls
     * made before init still work.
     */
    private EventBus bus;
    /**
     * Synchronized set because attach, detach and unregister may come from different threads;
     * membership says nothing about bus registration.
     */
    private final Set<Object> attached = Collections.synchronizedSet(new HashSet<Object>());

    public static EventBusProvider getInstance() {
        return INSTANCE;
    }

    public synchronized void init() {
        if (bus == null) {
            bus = EventBus.getDefault();
        }
    }

    private EventBus bus() {
        init();
        return bus;
    }

    private static boolean hasSubscriberMethods(Object subscriber) {
        for (Method method : subscriber.getClass().getMethods()) {
            if (method.isAnnotationPresent(Subscribe.class)) {
                return true;
            }
        }
        return false;
    }

    /** Starts delivering bus events to the subscriber's @Subscribe methods. */
    public void register(Object subscriber) {
        // EventBus rejects a subscriber without subscriber methods and one registered twice; both
        // checks avoid those exceptions, so repeated onStart calls are harmless.
        if (hasSubscriberMethods(subscriber) && !bus().isRegistered(subscriber)) {
            bus().register(subscriber);
        }
    }

    public void unregister(Object subscriber) {
        // Unregistering also clears the attached mark, so a stopped subscriber never reads as
        // resumed.
        attached.remove(subscriber);
        if (bus().isRegistered(subscriber)) {
            bus().unregister(subscriber);
        }
    }

    /** Marks the subscriber as resumed. */
    public void attach(Object subscriber) {
        attached.add(subscriber);
    }

    public void detach(Object subscriber) {
        attached.remove(subscriber);
    }

    public boolean isAttached(Object subscriber) {
        return attached.contains(subscriber);
    }

    public void post(Object event) {
        bus().post(event);
    }

    /** Analytics event with optional key/value pairs and duration (-1 or 0 when none). */
    public void report(Context context, String eventId, Map<String, String> values, int duration) {
        Properties properties = new Properties();
        if (values != null) {
            for (Map.Entry<String, String> entry : values.entrySet()) {
                // Properties is a Hashtable and throws on a null key or value, so such pairs are
                // dropped.
                if (entry.getKey() != null && entry.getValue() != null) {
                    properties.put(entry.getKey(), entry.getValue());
                }
            }
        }
        // Only a positive duration is recorded; -1 and 0 both mean none.
        if (duration > 0) {
            properties.put("duration", String.valueOf(duration));
        }
        Logger.info("EventBusProvider", String.format("event=[%s] values=%s", eventId, properties));
        StatService.trackCustomKVEvent(context, eventId, properties);
    }

    public void logEvent(Context context, String eventId) {
        report(context, eventId, null, 0);
    }

    public void logEvent(Context context, String eventId, Map<String, String> values, int duration) {
        report(context, eventId, values, duration);
    }

    public void logEvent(Context context, String eventId, String key, String value) {
        report(context, eventId, Collections.singletonMap(key, value), 0);
    }

    public void logEventParam(Context context, String eventId, String key, String value) {
        logEvent(context, eventId, key, value);
    }

    public void logEventParams(Context context, String eventId, Map<String, String> values) {
        report(context, eventId, values, 0);
    }

    public void recordEvent(Context context, String eventId, String key, String value) {
        logEvent(context, eventId, key, value);
    }

    /**
     * Despite its name, this overload records an analytics event and posts nothing to the bus.
     */
    public void post(Context context, String eventId, String key, String value) {
        logEvent(context, eventId, key, value);
    }
}
