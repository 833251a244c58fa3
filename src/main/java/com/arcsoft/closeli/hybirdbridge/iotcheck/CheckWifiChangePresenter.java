/*
 * Succeeds when a connection event names the configured Wi-Fi SSID. Otherwise it reports code 1
 * after 120 seconds through a delayed handler message.
 */
package com.arcsoft.closeli.hybirdbridge.iotcheck;

import android.text.TextUtils;

import com.arcsoft.closeli.Logger;

public class CheckWifiChangePresenter extends BasePresenter {
    private Thread timerThread;
    private String wifiSsid;

    @Override
    public void startCheck() {
        // The thread only queues the delayed message and then ends. The handler delivers it on the
        // presenter's looper, where report sends code 1 directly.
        timerThread = new Thread() {
            @Override
            public void run() {
                super.run();
                handler.sendEmptyMessageDelayed(1, 120000);
            }
        };
        timerThread.start();
    }

    @Override
    public void stopCheck() {
        // A success must not be followed by the queued timeout result.
        handler.removeMessages(1);
        if (timerThread != null) {
            timerThread.interrupt();
            timerThread = null;
        }
    }

    @Override
    public void setId(String id) {
        wifiSsid = id;
    }

    @Override
    public String getId() {
        return wifiSsid;
    }

    /**
     * Success needs a non-empty source and SSID, with the source containing the SSID; e.g. SSID
     * "Home" matches "cam-Home-01".
     */
    @Override
    public void notifyEvent(String from, String eventType, Object content) {
        super.notifyEvent(from, eventType, content);
        if (!(TextUtils.isEmpty(from) || TextUtils.isEmpty(wifiSsid) || !from.contains(wifiSsid))) {
            Logger.info("CheckCameraChangeWiFiPresenter2", "onPeerConnected change wifi");
            sendResult(0);
        }
    }
}
