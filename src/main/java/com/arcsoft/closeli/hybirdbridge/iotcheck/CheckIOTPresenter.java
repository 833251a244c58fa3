/*
 * Detects that a device was added under the gateway whose MAC is the bizNo, and reports through
 * sendResult. init loads a baseline device list unless waitOnly is set, and start runs a scan
 * task. DeviceScanTask polls the gateway's device list every five seconds and succeeds on the
 * first device whose sdMac is not in the baseline, while WaitScanTask only waits out the timeout.
 * Independently, success notifications for addDevice, online or addDoorLacth report 0. stop sets
 * the task's cancelled flag, which the scan loops check between polls.
 */
package com.arcsoft.closeli.hybirdbridge.iotcheck;

import android.os.SystemClock;

import com.arcsoft.closeli.Logger;
import com.arcsoft.closeli.iot.model.IOTOperateWrapper;
import com.v2.clhttpclient.utils.JsonUtils;
import com.privarex.task.AsyncImageTask;
import com.h.a.session.NotificationHub;
import com.v2.clsdk.iot.IOTDeviceManager;
import com.v2.clsdk.iot.model.IOTDeviceInfo;
import com.v2.clsdk.iot.result.IOTGetDeviceListResult;

import clhybridmodule.HybridTypes;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CheckIOTPresenter extends BasePresenter {

    private String gatewayMac;
    private ScanTask scanTask;
    /**
     * Written by loadDeviceList's post step and read by the scan's background work, hence
     * volatile; null means no baseline has loaded yet.
     */
    private volatile List<IOTDeviceInfo> deviceList;
    /**
     * Must be set before init and start, which both read it to choose between loading a baseline
     * with DeviceScanTask and using WaitScanTask.
     */
    private boolean waitOnly = false;

    @Override
    public void setWaitOnly(boolean waitOnly) {
        this.waitOnly = waitOnly;
    }

    @Override
    public void setBizNo(String bizNo) {
        super.setBizNo(bizNo);
        gatewayMac = bizNo;
    }

    @Override
    public String getBizNo() {
        return gatewayMac;
    }

    @Override
    public void init(HybridTypes.XmppType type, Reporter reporter) {
        super.init(type, reporter);
        if (!waitOnly) {
            // The baseline loads asynchronously. Until it finishes with code "0", deviceList stays
            // null and the scan compares nothing.
            loadDeviceList();
        }
    }

    @Override
    public void start() {
        scanTask = waitOnly ? new WaitScanTask() : new DeviceScanTask();
        scanTask.execute();
    }

    @Override
    public void stop() {
        super.stop();
        if (scanTask != null) {
            // The loops read this flag only after each five-second sleep, so a stopped scan may
            // run up to one more poll before it exits.
            scanTask.cancelled = true;
            scanTask.cancel(true);
            scanTask = null;
        }
    }

    private void loadDeviceList() {

        new AsyncImageTask<Void, Void, IOTGetDeviceListResult>() {
            @Override
            protected IOTGetDeviceListResult doInBackground(Void... params) {
                return IOTDeviceManager.getInstance().getDeviceList(gatewayMac);
            }

            @Override
            protected void onPostExecute(IOTGetDeviceListResult result) {
                if (result == null) {
                    return;
                }

                // Only a result with code "0" replaces the baseline, and the list is copied so
                // that later changes to the result's list do not alter it.
                if ("0".equalsIgnoreCase(result.getCode())) {
                    deviceList = new ArrayList<>(result.getDeviceInfoList());
                    Logger.info("CheckIOTPresenter2", String.format("DeviceList length = %s", deviceList.size()));
                    for (IOTDeviceInfo info : deviceList) {
                        Logger.info("CheckIOTPresenter2", "info details = " + info);
                    }
                }
            }
        }.execute();
    }


    @Override
    public void onNotification(NotificationHub.EventType eventType, Object data, Map<String, String> params) {
        super.onNotification(eventType, data, params);

        if (eventType == NotificationHub.EventType.IotDeviceOperation) {
            IOTOperateWrapper.IOTOperateInfo info = JsonUtils.fromJson((String) data, IOTOperateWrapper.class).getOperateInfo();
            Logger.info("CheckIOTPresenter2", "receive XmppType.IotDeviceOperation:" + info.getResult() + "," + info.getOps());
            /*
             * IOT相机上线和添加锁 都需要通知用户处理
             */
            if ("success".equals(info.getResult()) && "addDevice".equalsIgnoreCase(info.getOps())
                    || "success".equals(info.getResult()) && "online".equalsIgnoreCase(info.getOps())) {
                Logger.info("CheckIOTPresenter2", "--------result onCameraMessage");
                sendResult(0);
            } else if ("success".equals(info.getResult()) && info.getOps().equalsIgnoreCase("addDoorLacth")) {
                Logger.info("CheckIOTPresenter2", "--------result onLock");
                sendResult(0);
            }
        }
    }

    private class ScanTask extends AsyncImageTask<Void, Void, IOTDeviceInfo> {
        /**
         * startTime anchors the timeout and is set in onPreExecute before the background work;
         * found starts true and the subclasses clear it.
         */
        long startTime;
        protected boolean found = true;
        volatile boolean cancelled = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            startTime = System.currentTimeMillis();
        }

        @Override
        protected void onPostExecute(IOTDeviceInfo info) {
            // WaitScanTask always returns null, so it can only report -1 here; success for it
            // comes only from onNotification.
            if (!found || info == null) {
                sendResult(-1);
            } else {
                Logger.info("CheckIOTPresenter2", "--------result scan:" + info.toString());
                sendResult(0);
            }
        }

        @Override
        protected IOTDeviceInfo doInBackground(Void... params) {
            return null;
        }

    }

    private class WaitScanTask extends ScanTask {

        @Override
        protected IOTDeviceInfo doInBackground(Void... params) {
            // defaultType is multiplied by 1000 and added to a millisecond clock, so it is read as
            // seconds; a value of 60 allows about 12 sleeps of five seconds.
            do {
                found = false;
                SystemClock.sleep(5 * 1000);
            } while (!cancelled && System.currentTimeMillis() < startTime + defaultType * 1000);
            Logger.info("CheckIOTPresenter2", "--------result scan isCancel:" + cancelled + ", timeout:" +
                    (System.currentTimeMillis() < startTime + defaultType * 1000));
            return super.doInBackground(params);
        }
    }


    /**
     * 扫描本地服务器摄像头数量是否增加来判断是否摄像头添加成功
     */
    private class DeviceScanTask extends ScanTask {

        @Override
        protected IOTDeviceInfo doInBackground(Void... params) {

            List<IOTDeviceInfo> serverList;
            boolean hasNew;
            do {
                IOTGetDeviceListResult devices = IOTDeviceManager.getInstance().getDeviceList(gatewayMac);
                serverList = devices != null ? devices.getDeviceInfoList() : null;
                Logger.info("CheckIOTPresenter2", "mGatewayMac = " + gatewayMac);
                // Until the baseline has loaded, or when the request fails, the poll compares
                // nothing and just sleeps and retries.
                if (serverList != null && deviceList != null) {
                    Logger.info("CheckIOTPresenter2", "server list size = " + serverList.size());
                    // Reading the volatile field once keeps the whole comparison on one baseline,
                    // even if a reload replaces deviceList.
                    List<IOTDeviceInfo> baseline = deviceList;

                    Logger.info("CheckIOTPresenter2", String.format("DeviceList length = %s", baseline.size()));
                    for (IOTDeviceInfo info : serverList) {
                        Logger.info("CheckIOTPresenter2", "serverList info = " + info);
                    }

                    // A new device is searched for only when the server list is longer than the
                    // baseline. For example, a baseline of [A,B] with a server list of [A,B,C]
                    // goes on to the search, while a server list of [A,C] does not.
                    if (serverList.size() <= baseline.size()) {
                        hasNew = false;
                    } else {
                        hasNew = false;
                        for (int i = 0; i < serverList.size(); i++) {
                            found = true;
                            for (int j = 0; j < baseline.size(); j++) {
                                // The sdMac is compared ignoring case, and the first server device
                                // that matches no baseline entry is returned, so a baseline of
                                // [a,b] and a server list of [A,B,C] returns C.
                                if (serverList.get(i).getSdMac().equalsIgnoreCase(baseline.get(j).getSdMac())) {
                                    found = false;
                                    break;
                                }
                            }
                            if (found) {
                                return serverList.get(i);
                            }
                        }
                    }
                } else {
                    hasNew = false;
                }
                // The first poll runs at once, and this sleep comes after each poll.
                SystemClock.sleep(5 * 1000);
            } while (!cancelled && !hasNew && System.currentTimeMillis() < startTime + defaultType * 1000);
            Logger.info("CheckIOTPresenter2", "--------result scan isCancel:" + cancelled + ", timeout:" +
                    (System.currentTimeMillis() < startTime + defaultType * 1000));
            return null;
        }
    }

}
