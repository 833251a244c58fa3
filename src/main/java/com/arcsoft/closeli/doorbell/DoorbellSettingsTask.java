/*
 * Runs a device settings query on a background thread and passes the answer to a callback on the
 * main thread. doInBackground hands off to queryDevice, which builds a DeviceSettingsQuery from
 * the stored device and session and executes it. onPostExecute hands the result to deliverResult,
 * which calls both callback methods with the same source id and session. Each method gets the
 * response only when it is of that method's type, and null otherwise.
 */
package com.arcsoft.closeli.doorbell;

import android.os.AsyncTask;

import com.privarex.devicecomponents.Device;
import com.peer.sdk.model.P2PResponse;
import com.h.a.session.P2PSession;
import com.v2.clsdk.request.DeviceSettingsQuery;

public class DoorbellSettingsTask extends AsyncTask<Void, Void, P2PResponse> {
    private Device device;
    private ResultCallback listener;
    private P2PSession session;

    /**
     * Receives the device's answer to the request (session). Pages implement the method whose
     * response type they read; both are called.
     */
    public interface ResultCallback {
        default void onResult(String srcId, P2PSession session, com.p2p.core.protocol.P2PResponse response) {
        }

        default void onComplete(String srcId, P2PSession session, com.relay.client.message.P2PResponse response) {
        }
    }

    public DoorbellSettingsTask(Device device, P2PSession session, ResultCallback listener) {
        this.device = device;
        this.session = session;
        this.listener = listener;
    }

    @Override
    protected P2PResponse doInBackground(Void... voids) {
        return queryDevice(voids);
    }

    /**
     * Runs synchronously on the task's worker thread, so the query's execute call may block until
     * the device answers.
     */
    protected P2PResponse queryDevice(Void... voids) {
        return new DeviceSettingsQuery(this.device, this.session).execute();
    }

    @Override
    protected void onPostExecute(P2PResponse p2PResponse) {
        deliverResult(p2PResponse);
    }

    protected void deliverResult(P2PResponse response) {
        // Nothing is delivered when the listener or device is null, but a null response is still
        // passed on to both methods as null.
        if (this.listener != null && this.device != null) {
            // A response of the other P2PResponse type reaches onResult as null, and the reverse
            // holds for onComplete, so an implementer sees null in the method it did not expect.
            this.listener.onResult(this.device.getSrcId(), this.session,
                    response instanceof com.p2p.core.protocol.P2PResponse ? (com.p2p.core.protocol.P2PResponse) response : null);
            this.listener.onComplete(this.device.getSrcId(), this.session,
                    response instanceof com.relay.client.message.P2PResponse ? (com.relay.client.message.P2PResponse) response : null);
        }
    }
}
