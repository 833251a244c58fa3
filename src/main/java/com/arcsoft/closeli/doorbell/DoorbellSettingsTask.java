package com.arcsoft.closeli.doorbell;

import android.os.AsyncTask;

import com.privarex.devicecomponents.Device;
import com.peer.sdk.model.P2PResponse;
import com.h.a.session.P2PSession;
import com.v2.clsdk.request.DeviceSettingsQuery;

/**
 * Runs a DeviceSettingsQuery off the main thread and hands the response to the listener on the
 * main thread.
 */
public class DoorbellSettingsTask extends AsyncTask<Void, Void, P2PResponse> {
    private Device device;
    private OnResultListener listener;
    private P2PSession session;

    public interface OnResultListener {
        void onResult(String srcId, P2PSession session, P2PResponse response);
    }

    public DoorbellSettingsTask(Device device, P2PSession session, OnResultListener listener) {
        this.device = device;
        this.session = session;
        this.listener = listener;
    }

    @Override
    protected P2PResponse doInBackground(Void... voids) {
        return queryDevice(voids);
    }

    /**
     * Kept apart from doInBackground so a subclass can replace the query.
     */
    protected P2PResponse queryDevice(Void... voids) {
        return new DeviceSettingsQuery(this.device, this.session).execute();
    }

    @Override
    protected void onPostExecute(P2PResponse p2PResponse) {
        deliverResult(p2PResponse);
    }

    /**
     * Nothing is delivered when listener or device is null. A null response is passed through as
     * is.
     */
    protected void deliverResult(P2PResponse response) {
        if (this.listener != null && this.device != null) {
            this.listener.onResult(this.device.getSrcId(), this.session, response);
        }
    }
}
