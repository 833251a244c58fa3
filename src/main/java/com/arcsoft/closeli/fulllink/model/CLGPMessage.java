/*
 * Holds the fields every CLGP event shares and a map of event-specific fields that subclass
 * setters fill through put. CLGPManager.getEventMsg sets eventCode. send hands the message to
 * CLGPManager.onEvent under that code, and toJson builds the record to which the manager adds the
 * session fields.
 */
package com.arcsoft.closeli.fulllink.model;

import com.arcsoft.closeli.IPCamApplication;
import com.arcsoft.closeli.fulllink.CLGPManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Base of every CLGP event message: the fields all events share, plus each event's own fields kept
 * by name in the order they were set.
 */
public class CLGPMessage {
    private String eventCode;
    private long clackTime;
    private long endTime;
    private int statusCode;
    private String requestID;
    private CLGPDevice device;
    /**
     * LinkedHashMap keeps the order fields were first set. Setting a name again replaces its value
     * but keeps its first position.
     */
    private final Map<String, Object> fields = new LinkedHashMap<>();

    public void setEventCode(String eventCode) {
        this.eventCode = eventCode;
    }

    public long getClackTime() {
        return clackTime;
    }

    public void setClackTime(long clackTime) {
        this.clackTime = clackTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setRequestID(String requestID) {
        this.requestID = requestID;
    }

    public void setDevice(CLGPDevice device) {
        this.device = device;
    }

    public void setType(int type) {
        put("type", type);
    }

    protected void put(String name, Object value) {
        fields.put(name, value);
    }

    /** Sends this message under its own event code. */
    public void send() {
        send(null);
    }

    public void send(String actionRequestId) {
        // Reports under the code stored on the message, normally the one getEventMsg set.
        CLGPManager.getInstance().onEvent(IPCamApplication.getAppContext(), eventCode, this, actionRequestId);
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("clackTime", clackTime);
            // endTime is written only when positive, so an unset 0 is left out. clackTime and
            // statusCode are always written, as 0 when unset.
            if (endTime > 0) {
                json.put("endTime", endTime);
            }
            json.put("statusCode", statusCode);
            json.putOpt("requestID", requestID);
            if (device != null) {
                json.put("device", device.toJson());
            }
            for (Map.Entry<String, Object> e : fields.entrySet()) {
                Object v = e.getValue();
                // putOpt drops null values, and a CLGPOperation becomes a nested object. For
                // example, operation 1 yields "operation":{"operation":1}.
                json.putOpt(e.getKey(), v instanceof CLGPOperation ? ((CLGPOperation) v).toJson() : v);
            }
        } catch (JSONException ignored) {
            // only finite numbers and plain values are put
        }
        return json;
    }
}
