/*
 * Base class for the add-device check presenters. init stores the add type, picks a timeout and
 * registers the presenter as a ConnectionManager listener, so push messages then arrive through
 * dispatch and onNotification. A subclass ends a check with sendResult, which unregisters the
 * listener, stops the check and posts the code to handler. The handler then builds a ProbeResult
 * for the Reporter from getId() and the mobile and enabled fields that subclasses set. Most hooks
 * are empty, so each subclass overrides only the ones it uses.
 */
package com.arcsoft.closeli.hybirdbridge.iotcheck;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.link.core.ConnectionManager;
import com.h.a.session.NotificationHub;

import clhybridmodule.HybridTypes.XmppType;

import java.util.Map;

public abstract class BasePresenter implements NotificationHub {
    protected XmppType addType;
    protected boolean enabled;
    protected int createProxy;
    protected String mobile;
    protected int defaultType = 61;
    private String bizNo;
    private Reporter reporter;
    /**
     * The no-argument Handler constructor binds it to the Looper of the thread that built the
     * presenter, so codes sent from a worker thread are reported on that thread. getId() is read
     * when the message is handled, not when it is sent.
     */
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            BasePresenter.this.report(msg.what, getId());
        }
    };

    /**
     * Must run before the check starts: report dereferences reporter, and subclasses use
     * createProxy as a timeout in milliseconds (180000 is 3 minutes for AddByRadio, 120000 is 2
     * minutes otherwise).
     */
    public void init(XmppType addType, Reporter reporter) {
        this.reporter = reporter;
        this.addType = addType;
        // Adding by radio gets a longer timeout
        this.createProxy = XmppType.AddByRadio == addType ? 180000 : 120000;
        // This registration is undone by the removeListener call in stop().
        ConnectionManager.getInstance().addListener(this);
    }

    /**
     * Starts checking. Presenters that poll in their own task implement start() instead.
     */
    public void startCheck() {
        start();
    }

    public void stopCheck() {

    }

    public void start() {

    }

    /**
     * Wait only for the push message, without polling. Must be set before init().
     */
    public void setWaitOnly(boolean waitOnly) {

    }

    /**
     * Business number of the check, e.g. the gateway MAC of an IOT add.
     */
    public void setBizNo(String bizNo) {
        this.bizNo = bizNo;
    }

    public String getBizNo() {
        return bizNo;
    }

    public void setEnabled(boolean enabled) {

    }

    public void setId(String id) {

    }

    @Override
    public void notifyEvent(String type, String subType, Object content) {

    }

    @Override
    public void notifyStatus(String from, String statusType, Object status) {

    }

    @Override
    public void dispatch(NotificationHub.EventType type, Object content, Map<String, String> addition) {
        onNotification(type, content, addition);
    }

    /**
     * A push message for this check; dispatch hands every one here.
     */
    public void onNotification(NotificationHub.EventType type, Object content, Map<String, String> addition) {

    }

    public String getId() {
        return null;
    }

    public void setWaitForTimeout(boolean timeoutEnabled) {

    }

    public void beginSession() {

    }

    public void stop() {
        ConnectionManager.getInstance().removeListener(this);
        stopCheck();
    }

    /**
     * stop() runs first, removing the listener and calling stopCheck, before the code is queued.
     * The message's what field carries the result code to handleMessage.
     */
    protected void sendResult(int result) {
        stop();
        Message msg = handler.obtainMessage(result);
        handler.sendMessage(msg);
    }

    private void report(int type, String id) {
        ProbeResult report = new ProbeResult();
        report.type = addType;
        report.code = type;
        // Example: id "xxxxS_abc123" is reported as "abc123"; a null or empty id is passed on
        // unchanged.
        report.message = !TextUtils.isEmpty(id) ? id.replace("xxxxS_", "") : id;
        report.mobile = mobile;
        // flag is "1" only when a subclass set enabled, otherwise null.
        report.flag = enabled ? "1" : null;
        reporter.onResult(report);
    }
}
