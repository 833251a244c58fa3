/*
 * Holds the device details of an event and builds the JSON object that CLGPMessage.toJson nests
 * under "device".
 */
package com.arcsoft.closeli.fulllink.model;

import org.json.JSONException;
import org.json.JSONObject;

/** The device a CLGP event is about. */
public class CLGPDevice {
    private String deviceId;
    private int serviceStatus;
    private int type;
    private String model;

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setServiceStatus(int serviceStatus) {
        this.serviceStatus = serviceStatus;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // putOpt leaves out a null deviceId or model. The int fields serviceStatus and type
            // are always written, as 0 when never set.
            json.putOpt("deviceId", deviceId);
            json.put("serviceStatus", serviceStatus);
            json.put("type", type);
            json.putOpt("model", model);
        } catch (JSONException ignored) {
            // plain values only
        }
        return json;
    }
}
