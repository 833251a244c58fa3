/*
 * Waits on a background thread for a gateway to appear in the cloud gateway list, then reports the
 * outcome through sendResult. start takes a snapshot of the locally known gateways and launches
 * the thread. The thread polls the list every five seconds until it finds a match, is cancelled,
 * or passes the createProxy deadline. With an empty bizNo, any MAC that is absent from the
 * snapshot counts as a match; otherwise a listed MAC must contain bizNo. Three paths can end the
 * wait (stop, a success notification, and the thread itself), and the synchronized finishWait lets
 * only the first of them act.
 */
package com.arcsoft.closeli.hybirdbridge.iotcheck;

import android.os.SystemClock;
import android.text.TextUtils;

import com.arcsoft.closeli.Logger;
import com.arcsoft.closeli.iot.IOTManager;
import com.arcsoft.closeli.iot.model.IOTOperateWrapper;
import com.v2.clhttpclient.utils.JsonUtils;
import com.privarex.devicecomponents.DeviceManager;
import com.h.a.session.NotificationHub;
import com.v2.clsdk.iot.IOTDeviceManager;
import com.v2.clsdk.iot.model.IOTGateWayInfo;
import com.v2.clsdk.iot.result.IOTGateWayListResult;

import java.util.List;
import java.util.Map;

public class CheckGatewayPresenter extends BasePresenter {

    /**
     * gatewayId holds the bizNo given to setBizNo, and foundGatewayMac is written and then read by
     * the wait thread.
     */
    private String gatewayId, foundGatewayMac;
    private Thread waitThread;
    /**
     * Volatile because the wait thread reads it while stop and the notification handler clear it
     * from other threads.
     */
    private volatile boolean running = false;
    private List<IOTGateWayInfo> localGateways;

    @Override
    public void start() {
        startWaitThread();
    }

    @Override
    public void setBizNo(String bizNo) {
        super.setBizNo(bizNo);
        gatewayId = bizNo;
    }

    @Override
    public String getBizNo() {
        return gatewayId;
    }

    @Override
    public void stop() {
        super.stop();
        if (finishWait()) {
            // SystemClock.sleep does not throw on interrupt, so the thread finishes its current
            // sleep and request, then sees that running is false and stops.
            waitThread.interrupt();
            waitThread = null;
        }
    }

    /**
     * Returns true only for the first caller after startWaitThread set running. That way at most
     * one of stop, the notification handler and the wait thread goes on to clean up or report.
     */
    private synchronized boolean finishWait() {
        if (!running) {
            return false;
        }
        running = false;
        return true;
    }

    private void startWaitThread() {
        running = true;
        localGateways = IOTManager.getInstance().getLocalGateWayList();
        waitThread = new Thread(new Runnable() {
            @Override
            public void run() {

                long session = System.currentTimeMillis();
                // createProxy, the timeout, is added to a millisecond clock, so it is read as milliseconds. For
                // example, 60000 allows about 12 polls of 5 seconds.
                long endTs = session + createProxy;
                Logger.info("CheckGatewayPresenter2", String.format("Do in background to startChecking camera list, session=[%s]", session));
                boolean ok = false;
                do {
                    // The sleep comes before each request, so the first poll happens five seconds
                    // after start.
                    SystemClock.sleep(5 * 1000);
                    IOTGateWayListResult result;
                    Logger.info("CheckGatewayPresenter2", String.format("Get gateway list start, session=[%s],%s", session, gatewayId));
                    result = IOTDeviceManager.getInstance().getGateWayList();
                    Logger.info("CheckGatewayPresenter2", String.format("Get gateway list end, session=[%s]", session));
                    // Checked after the blocking request, so a stop that arrives during the
                    // request discards its result.
                    if (!running) {
                        Logger.info("CheckGatewayPresenter2", String.format("Check gateway list is cancelled, session=[%s]", session));
                        break;
                    }

                    List<IOTGateWayInfo> gateways = result.getGateWayList();
                    if (gateways != null) {
                        for (IOTGateWayInfo newA : gateways) {

                            // With no id, a gateway counts as new only when its MAC matches no
                            // snapshot MAC, ignoring case. For example, a snapshot of {aa:bb} and
                            // a list of {AA:BB, cc:dd} selects cc:dd.
                            if (TextUtils.isEmpty(gatewayId)) {
                                boolean isNew = true;
                                for (IOTGateWayInfo oldA : localGateways) {
                                    if (newA.getGwMac().equalsIgnoreCase(oldA.getGwMac())) {
                                        isNew = false;
                                        break;
                                    }
                                }

                                if (!isNew) {
                                    continue;
                                }

                                Logger.info("CheckGatewayPresenter2", String.format("Find new gateway, session=[%s], mac=[%s]", session, newA.getGwMac()));
                                foundGatewayMac = newA.getGwMac();
                            } else {

                                // With an id, the match is a case-sensitive substring test: id
                                // "1A2B" matches MAC "00001A2B" but not "00001a2b".
                                if (!newA.getGwMac().contains(gatewayId)) {
                                    continue;
                                }

                                Logger.info("CheckGatewayPresenter2", String.format("Find new gateway, mac=[%s], id=[%s]", newA.getGwMac(), foundGatewayMac));
                                foundGatewayMac = gatewayId;
                            }

                            ok = true;
                        }

                        Logger.info("CheckGatewayPresenter2", String.format("Have not found new gateway -_-!!, session=[%s]", session));
                    }
                } while (!ok && running && System.currentTimeMillis() < endTs);

                if (finishWait()) {
                    // Reports 0 only when a MAC was found and DeviceManager knows a device under
                    // it; a timeout, an empty list or an unknown device gives 1.
                    if (TextUtils.isEmpty(foundGatewayMac) || DeviceManager.getInstance().findDevice(null, foundGatewayMac) == null) {
                        sendResult(1);
                    } else {
                        sendResult(0);
                    }
                }
            }
        }, "AddCameraWaitingThread");
        waitThread.start();
    }

    @Override
    public void onNotification(NotificationHub.EventType eventType, Object data, Map<String, String> params) {
        super.onNotification(eventType, data, params);

        if (eventType == NotificationHub.EventType.IotDeviceOperation) {
            Logger.info("CheckGatewayPresenter2", "receive XmppType.IotDeviceOperation");
            IOTOperateWrapper.IOTOperateInfo operateInfo = JsonUtils.fromJson((String) data, IOTOperateWrapper.class).getOperateInfo();
            if ("success".equals(operateInfo.getResult()) && "addGateWay".equalsIgnoreCase(operateInfo.getOps())
                    || "success".equals(operateInfo.getResult()) && "online".equalsIgnoreCase(operateInfo.getOps())) {
                // Ending the wait first keeps the wait thread from also reporting.
                if (finishWait()) {
                    waitThread.interrupt();
                    waitThread = null;
                    // stop runs the base cleanup, and its own finishWait call now returns false,
                    // so it does not touch waitThread again.
                    stop();
                    sendResult(0);
                }
            }
        }

    }


}
