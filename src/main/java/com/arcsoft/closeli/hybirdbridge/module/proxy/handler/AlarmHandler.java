package com.arcsoft.closeli.hybirdbridge.module.proxy.handler;

import android.content.Context;

import com.arcsoft.closeli.hybirdbridge.bridge.HybridHost;
import com.arcsoft.closeli.hybirdbridge.iotcheck.BasePresenter;
import com.arcsoft.closeli.hybirdbridge.iotcheck.ProbeResult;
import com.arcsoft.closeli.hybirdbridge.iotcheck.Reporter;
import com.arcsoft.closeli.hybirdbridge.proxy.BaseHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import clhybridmodule.HybridRequest;
import clhybridmodule.HybridTypes;

/**
 * Runs the checks that tell whether an added device arrived, and alerts the page with the outcome
 * {code, deviceId, oldMobile, fishEye}.
 */
public class AlarmHandler extends BaseHandler {

    private final List<BasePresenter> running = new ArrayList<>();

    public AlarmHandler(Context context, HybridHost host) {
        super(context, host);
    }

    /** Starts the check for the device id (null: any new device) and answers the call when it ends. */
    public void watch(final BasePresenter presenter, HybridTypes.XmppType type, String deviceId, final HybridRequest request) {
        synchronized (running) {
            running.add(presenter);
        }
        presenter.init(type, new Reporter() {
            @Override
            public void onResult(ProbeResult p) {
                synchronized (running) {
                    running.remove(presenter);
                }
                JSONObject data = new JSONObject();
                try {
                    data.put("deviceId", p.message == null ? "" : p.message);
                    data.putOpt("oldMobile", p.mobile);
                    data.putOpt("fishEye", p.flag);
                } catch (JSONException e) {
                    // plain strings: nothing is refused
                }
                reply(request, String.valueOf(p.code), data);
            }
        });
        presenter.setId(deviceId);
        presenter.startCheck();
    }

    /** Stops every running check; their pages get no answer. */
    public void stopAll() {
        List<BasePresenter> copy;
        synchronized (running) {
            copy = new ArrayList<>(running);
            running.clear();
        }
        for (BasePresenter presenter : copy) {
            presenter.stop();
        }
    }

    @Override
    public void releaseHandler() {
        stopAll();
    }
}
