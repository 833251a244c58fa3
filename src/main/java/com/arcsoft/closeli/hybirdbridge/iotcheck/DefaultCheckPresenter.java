package com.arcsoft.closeli.hybirdbridge.iotcheck;

import android.text.TextUtils;

import com.arcsoft.closeli.Logger;
import com.h.a.session.NotificationHub;

import java.util.Map;

/**
 * Waits for the cloud's "new camera" push: 0 when it names the device being added (or any device
 * when no id is set), 1 when the timeout passes first.
 */
public class DefaultCheckPresenter extends BasePresenter {

    private static final int MSG_TIMEOUT = 1;
    protected String deviceId;

    @Override
    public void setId(String id) {
        deviceId = id;
    }

    @Override
    public String getId() {
        return deviceId;
    }

    @Override
    public void startCheck() {
        handler.sendEmptyMessageDelayed(MSG_TIMEOUT, createProxy);
    }

    @Override
    public void stopCheck() {
        handler.removeMessages(MSG_TIMEOUT);
    }

    @Override
    public void onNotification(NotificationHub.EventType type, Object content, Map<String, String> addition) {
        if (type != NotificationHub.EventType.AddNewCamera || content == null) {
            return;
        }
        String pushed = String.valueOf(content);
        if (TextUtils.isEmpty(deviceId) || pushed.toLowerCase().endsWith(deviceId.toLowerCase())) {
            Logger.info("DefaultCheckPresenter", "new camera " + pushed);
            deviceId = pushed;
            sendResult(0);
        }
    }
}
