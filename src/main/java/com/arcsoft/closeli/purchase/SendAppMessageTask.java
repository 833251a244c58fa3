/*
 * Background task that, when a device is set, builds a JSON message keyed "tuo_kuo_wakeup" holding
 * the device's source id. It then logs that message together with ret, which stays -1, and the
 * device.
 */
package com.arcsoft.closeli.purchase;

import com.arcsoft.closeli.Logger;
import com.privarex.devicecomponents.Device;
import com.v2.clsdk.SdkAsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

public class SendAppMessageTask extends SdkAsyncTask<Void, Void, Void> {
    private Device device;

    @Override
    protected Void runInBackground(Void... params) {
        int ret = -1;
        String msg = "";
        Logger.debug("DoorbellWakeupTcpbuffer", "sendAppMessage start");
        // With no device the message stays empty and only the start and end lines are logged.
        if (this.device != null) {
            JSONObject msgObj = new JSONObject();
            try {
                msgObj.put("tuo_kuo_wakeup", this.device.getSrcId());
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
            msg = msgObj.toString();
        }
        Logger.debug("DoorbellWakeupTcpbuffer", String.format("sendAppMessage end,ret=[%s],msg=[%s],cameraInfo=[%s]", new Object[]{Integer.valueOf(ret), msg, this.device}));
        return null;
    }
}
