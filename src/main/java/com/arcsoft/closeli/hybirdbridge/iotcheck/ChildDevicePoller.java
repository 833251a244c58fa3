/*
 * Watches a user's device list for newly added child devices and reports them to the hybrid module
 * through checkChildDevice. The constructor arms a 60-second timeout that reports "1" with an
 * empty name and ends polling. beginPolling fetches the list on its own HandlerThread every 5
 * seconds. The first list becomes the baseline, and each device added later is reported with "0"
 * and its name. The first find cancels the timeout, and stop() ends both the polling thread and
 * the timeout.
 */
package com.arcsoft.closeli.hybirdbridge.iotcheck;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.privarex.devicecomponents.Device;
import com.privarex.devicecomponents.DeviceManager;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import clhybridmodule.HybridRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class ChildDevicePoller {
    /**
     * Cleared only by the timeout. Once it is false, the next message or callback returns without
     * rescheduling, so polling ends.
     */
    volatile boolean active = true;
    String logTag = "LH";
    volatile ArrayList knownDevices = new ArrayList<>();
    volatile boolean initialized = false;
    String userId;
    HybridRequest module;
    HandlerThread pollThread;
    Handler pollHandler;
    Handler timeoutHandler;
    Runnable timeoutTask;

    public ChildDevicePoller(HybridRequest module, String userId) {
        this.userId = userId;
        this.module = module;
        scheduleTimeout();
    }

    /**
     * new Handler() binds to the constructing thread's Looper, so the poller must be built on a
     * thread that has one; the timeout runs there.
     */
    void scheduleTimeout() {
        timeoutHandler = new Handler();
        timeoutTask = new Runnable() {
            @Override
            public void run() {
                active = false;
                try {
                    module.methods.checkChildDevice("1", "");
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        };
        timeoutHandler.postDelayed(timeoutTask, 60000);
    }

    void cancelTimeout() {
        if (this.timeoutHandler != null) {
            this.timeoutHandler.removeCallbacks(this.timeoutTask);
            this.timeoutHandler = null;
        }
    }

    public void stop() {
        stopPolling();
    }

    public void beginPolling() {
        pollThread = new HandlerThread("123");
        pollThread.start();
        pollHandler = new Handler(pollThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (!active) {
                    return;
                }
                DeviceManager.getInstance().fetchDevices(userId, new DeviceManager.DeviceListCallback() {
                    @Override
                    public void onDevices(List<Device> newDevices) {
                        if (!active) {
                            return;
                        }
                        // A failed fetch just waits for the next round.
                        if (newDevices == null) {
                            schedulePoll();
                            return;
                        }
                        // The first non-null list only sets the baseline, so devices present when
                        // polling starts are never reported.
                        if (!initialized) {
                            initialized = true;
                            knownDevices.addAll(newDevices);
                        } else {
                            // Example: baseline [A, B] and fetched [A, B, C] give diff [C], so C's
                            // name is reported and the baseline becomes [A, B, C]. A list that
                            // only lost devices gives an empty diff and leaves the baseline
                            // unchanged.
                            ArrayList diff = new ArrayList(newDevices);
                            diff.removeAll(knownDevices);
                            if (diff.size() > 0) {
                                cancelTimeout();
                                for (Device v : (ArrayList<Device>) diff) {
                                    try {
                                        module.methods.checkChildDevice("0", v.getName());
                                    } catch (JSONException e) {
                                        ThrowableExtension.printStackTrace(e);
                                    }
                                }
                                knownDevices = new ArrayList(newDevices);
                            }
                        }
                        schedulePoll();
                    }
                });
            }
        };
        pollHandler.sendMessage(pollHandler.obtainMessage());
    }

    /**
     * The next round is queued 5 seconds after the previous fetch finished. Once stop has cleared
     * pollHandler, no round is queued.
     */
    void schedulePoll() {
        if (pollHandler != null) {
            pollHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pollHandler.sendMessage(pollHandler.obtainMessage());
                }
            }, 5000);
        }
    }

    /**
     * Requires beginPolling to have run first, since pollThread is dereferenced without a check.
     */
    void stopPolling() {
        pollThread.quit();
        pollThread.interrupt();
        pollHandler = null;
        pollThread = null;
        cancelTimeout();
    }
}
