package com.arcsoft.closeli.fulllink;

import android.content.Context;
import android.os.Build;

import com.arcsoft.closeli.Logger;
import com.arcsoft.closeli.fulllink.model.CLGPMessage;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * "Full link" (CLGP) statistics. A message is taken with getEventMsg, filled in, and sent with
 * onEvent or the message's own send(). A message that is taken but not yet sent stays pending under
 * its event code, so a later getEventMsg for the same code (the end of an operation) returns the
 * same message with the values set at its start. Events sent before init are queued and recorded
 * when init runs.
 */
public class CLGPManager {
    private static final String TAG = "CLGPManager";
    private static final int MAX_RECORDS = 200;

    /** Identifies this app process in every report. */
    public static final String REQUEST_ID = UUID.randomUUID().toString().replace("-", "");

    private static volatile CLGPManager instance;

    private Context context;
    private final Map<String, CLGPMessage> pending = new HashMap<>();
    private final List<JSONObject> queued = new ArrayList<>();
    private final List<JSONObject> records = new ArrayList<>();

    public static CLGPManager getInstance() {
        if (instance == null) {
            synchronized (CLGPManager.class) {
                if (instance == null) {
                    instance = new CLGPManager();
                }
            }
        }
        return instance;
    }

    public synchronized void init(Context ctx) {
        if (ctx == null || context != null) {
            return;
        }
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        Logger.info(TAG, "init, " + queued.size() + " queued event(s)");
        for (JSONObject record : queued) {
            store(record);
        }
        queued.clear();
    }

    /** Returns the pending message of this code when it has this class, else a new pending one. */
    public synchronized <T extends CLGPMessage> T getEventMsg(String eventCode, Class<T> cls) {
        CLGPMessage msg = pending.get(eventCode);
        if (cls.isInstance(msg)) {
            return cls.cast(msg);
        }
        try {
            T created = cls.newInstance();
            created.setEventCode(eventCode);
            pending.put(eventCode, created);
            return created;
        } catch (Exception e) {
            throw new IllegalArgumentException("cannot create " + cls.getName(), e);
        }
    }

    public void onEvent(Context ctx, String eventCode, CLGPMessage msg) {
        onEvent(ctx, eventCode, msg, null);
    }

    public synchronized void onEvent(Context ctx, String eventCode, CLGPMessage msg, String actionRequestId) {
        if (msg == null) {
            return;
        }
        if (pending.get(eventCode) == msg) {
            pending.remove(eventCode);
        }
        JSONObject record = msg.toJson();
        try {
            record.put("eventCode", eventCode);
            record.put("sessionId", REQUEST_ID);
            if (actionRequestId != null) {
                record.put("actionRequestId", actionRequestId);
            }
            record.put("os", "Android " + Build.VERSION.RELEASE);
            record.put("reportTime", System.currentTimeMillis());
        } catch (Exception e) {
            Logger.error(TAG, "record " + eventCode + ": " + e);
        }
        if (context == null) {
            if (queued.size() >= MAX_RECORDS) {
                queued.remove(0);
            }
            queued.add(record);
            return;
        }
        store(record);
    }

    private void store(JSONObject record) {
        if (records.size() >= MAX_RECORDS) {
            records.remove(0);
        }
        records.add(record);
        Logger.info(TAG, "event " + record);
    }

    /** The events recorded since init, oldest first. */
    public synchronized List<JSONObject> getRecords() {
        return new ArrayList<>(records);
    }
}
