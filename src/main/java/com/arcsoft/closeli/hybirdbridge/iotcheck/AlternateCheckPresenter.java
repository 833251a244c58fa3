/*
 * Extends the push-based check with polling: once startCheck starts the base check, a Runnable on
 * the main looper asks DeviceManager for the device list, looks for a source id that ends with the
 * wanted id, and posts itself again 5 seconds later until one matches. The volatile polling flag
 * is checked both before each fetch and when its callback arrives, so stopCheck also silences a
 * fetch already on its way. A match reports 0 through sendResult, as the push path does, and stops
 * the polling.
 */
package com.arcsoft.closeli.hybirdbridge.iotcheck;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.privarex.devicecomponents.Device;
import com.privarex.devicecomponents.DeviceManager;

import java.util.List;

/**
 * Like {@link DefaultCheckPresenter}, but does not rely on the push alone: it also reads the
 * device list every 5 seconds and reports 0 once the device being added is on it.
 */
public class AlternateCheckPresenter extends DefaultCheckPresenter {

    private final Handler pollHandler = new Handler(Looper.getMainLooper());
    /**
     * Set by startCheck and cleared by stopCheck, it is the only thing that ends a fetch whose
     * callback is still to come.
     */
    private volatile boolean polling;

    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            if (!polling) {
                return;
            }
            DeviceManager.getInstance().fetchDevices(null, new DeviceManager.DeviceListCallback() {
                @Override
                public void onDevices(List<Device> devices) {
                    if (!polling) {
                        return;
                    }
                    if (devices != null && !TextUtils.isEmpty(deviceId)) {
                        for (Device device : devices) {
                            String srcId = device.getSrcId();
                            // A case-insensitive suffix match, e.g. a wanted "ab12" matches
                            // "XYZAB12"; deviceId then becomes the full id, as in the push path.
                            if (srcId != null && srcId.toLowerCase().endsWith(deviceId.toLowerCase())) {
                                deviceId = srcId;
                                sendResult(0);
                                return;
                            }
                        }
                    }
                    // Only reached when no device matched, so polling stops after a match without
                    // another post.
                    pollHandler.postDelayed(poll, 5000);
                }
            });
        }
    };

    @Override
    public void startCheck() {
        super.startCheck();
        polling = true;
        // The first fetch runs on the next pass of the main looper, not after 5 seconds.
        pollHandler.post(poll);
    }

    @Override
    public void stopCheck() {
        // Cleared before removing callbacks, so a fetch already in flight is ignored when its list
        // arrives.
        polling = false;
        pollHandler.removeCallbacks(poll);
        super.stopCheck();
    }
}
