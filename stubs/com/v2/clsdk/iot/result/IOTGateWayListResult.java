// Stand-in for the vendor IoT SDK's gateway list answer: code "0" means the list is valid.
package com.v2.clsdk.iot.result;

import com.v2.clsdk.iot.model.IOTGateWayInfo;

import java.util.ArrayList;
import java.util.List;

public class IOTGateWayListResult {
    private String code;
    private String message;
    private List<IOTGateWayInfo> gateWayList;

    public IOTGateWayListResult() {
    }

    public IOTGateWayListResult(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getCode() { return code; }
    public String getMessage() { return message; }

    public List<IOTGateWayInfo> getGateWayList() {
        return gateWayList == null ? new ArrayList<IOTGateWayInfo>() : gateWayList;
    }
}
