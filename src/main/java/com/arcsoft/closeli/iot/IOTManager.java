package com.arcsoft.closeli.iot;

import com.v2.clsdk.iot.IOTDeviceManager;
import com.v2.clsdk.iot.model.IOTDeviceInfo;
import com.v2.clsdk.iot.model.IOTGateWayInfo;
import com.v2.clsdk.iot.result.IOTGetDeviceListResult;

import java.util.ArrayList;
import java.util.List;

/**
 * The account's IoT gateways as last loaded, and the door locks paired with them.
 */
public class IOTManager {
    private static IOTManager instance;
    private static final List<IOTDeviceInfo> doorLocks = new ArrayList<>();

    private final List<IOTGateWayInfo> gateways = new ArrayList<>();

    public static synchronized IOTManager getInstance() {
        if (instance == null) {
            instance = new IOTManager();
        }
        return instance;
    }

    /** A copy of the gateways last stored with setmGatewayList. */
    public synchronized List<IOTGateWayInfo> getLocalGateWayList() {
        return new ArrayList<>(gateways);
    }

    public synchronized void setmGatewayList(List<IOTGateWayInfo> list) {
        gateways.clear();
        if (list != null) {
            gateways.addAll(list);
        }
    }

    /**
     * Loads, blocking, the gateways and every gateway's sub-devices, and keeps the door locks
     * among them. A failed gateway list keeps the gateways known before.
     */
    public List<IOTDeviceInfo> getAllDeviceList() {
        IOTDeviceManager sdk = IOTDeviceManager.getInstance();
        com.v2.clsdk.iot.result.IOTGateWayListResult gwResult = sdk.getGateWayList();
        if ("0".equals(gwResult.getCode())) {
            setmGatewayList(gwResult.getGateWayList());
        }
        List<IOTDeviceInfo> all = new ArrayList<>();
        List<IOTDeviceInfo> locks = new ArrayList<>();
        for (IOTGateWayInfo gw : getLocalGateWayList()) {
            IOTGetDeviceListResult result = sdk.getDeviceList(gw.getGwMac());
            if (!"0".equals(result.getCode())) {
                continue;
            }
            for (IOTDeviceInfo info : result.getDeviceInfoList()) {
                if (info.getGwMac() == null) {
                    info.setGwMac(gw.getGwMac());
                }
                all.add(info);
                if (info.isDoorLock()) {
                    locks.add(info);
                }
            }
        }
        synchronized (doorLocks) {
            doorLocks.clear();
            doorLocks.addAll(locks);
        }
        return all;
    }

    /** The door locks found by the last getAllDeviceList. */
    public static List<IOTDeviceInfo> getDoorLockList() {
        synchronized (doorLocks) {
            return new ArrayList<>(doorLocks);
        }
    }
}
