package com.privarex.devicecomponents;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Remembers which device messages were already handled (push and notification paths deliver the
 * same message more than once) and when each device last became active.
 */
public class DeviceMessageStore {
    private static final int MAX_ENTRIES = 500;
    private static DeviceMessageStore instance;

    private final Map<String, Boolean> processed = new LinkedHashMap<String, Boolean>(16, 0.75f, false) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Boolean> eldest) {
            return size() > MAX_ENTRIES;
        }
    };
    private final Map<String, Long> activeTimes = new LinkedHashMap<>();

    public static synchronized DeviceMessageStore getInstance() {
        if (instance == null) {
            instance = new DeviceMessageStore();
        }
        return instance;
    }

    private static String key(String srcId, String timestamp) {
        return srcId + "|" + timestamp;
    }

    public synchronized boolean isProcessed(String srcId, String timestamp) {
        return processed.containsKey(key(srcId, timestamp));
    }

    public boolean hasProcessed(String srcId, String timestamp) {
        return isProcessed(srcId, timestamp);
    }

    /** Marks the message handled; a numeric timestamp also becomes the device's active time. */
    public synchronized void markProcessed(String srcId, String timestamp) {
        processed.put(key(srcId, timestamp), Boolean.TRUE);
        try {
            setActiveTime(srcId, Long.parseLong(timestamp));
        } catch (NumberFormatException e) {
            // not a numeric time: only the message is remembered
        }
    }

    public synchronized void setActiveTime(String srcId, long time) {
        Long old = activeTimes.get(srcId);
        if (old == null || time > old) {
            activeTimes.put(srcId, time);
        }
    }

    /** The latest active time of the device, 0 when none is known. */
    public synchronized long getActiveTime(String srcId) {
        Long t = activeTimes.get(srcId);
        return t == null ? 0L : t;
    }

    public synchronized void clear() {
        processed.clear();
        activeTimes.clear();
    }
}
