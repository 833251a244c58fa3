package com.arcsoft.closeli.iot.model;

/**
 * The JSON of an IoT push: {"type", "mac", "operateInfo": {"result", "ops"}}. Type "1" is a
 * gateway operation (arm/disarm); mac is the gateway's or device's MAC.
 */
public class IOTOperateWrapper {
    private String type;
    private String mac;
    private IOTOperateInfo operateInfo;

    public String getType() { return type; }
    public String getMac() { return mac; }
    public IOTOperateInfo getOperateInfo() { return operateInfo; }

    public static class IOTOperateInfo {
        private String result;
        private String ops;

        public String getResult() { return result; }
        public String getOps() { return ops; }
    }
}
