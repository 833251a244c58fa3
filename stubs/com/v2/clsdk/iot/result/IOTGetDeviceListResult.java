// Stand-in for the vendor IoT SDK's sub-device list answer of one gateway: code "0" means the list is valid.
package com.v2.clsdk.iot.result;

import com.v2.clsdk.iot.model.IOTDeviceInfo;

import java.util.ArrayList;
import java.util.List;

public class IOTGetDeviceListResult {
    private String code;
    private String message;
    private List<IOTDeviceInfo> deviceInfoList;

    public IOTGetDeviceListResult() {
    }

    public IOTGetDeviceListResult(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getCode() { return code; }
    public String getMessage() { return message; }

    public List<IOTDeviceInfo> getDeviceInfoList() {
        return deviceInfoList == null ? new ArrayList<IOTDeviceInfo>() : deviceInfoList;
    }
}
