package com.privarex.devicecomponents;

import com.privarex.task.AsyncImageTask;
import com.relay.proxy.RelayProxyManager;
import com.relay.proxy.command.RelayCommand;
import com.relay.proxy.result.RelayResult;

/**
 * Sends one PTZ command to a camera through the relay, off the main thread, and reports the
 * relay's answer on the main thread.
 */
public class PtzCommandTask extends AsyncImageTask<Void, Void, RelayResult> {

    public interface Callback {
        /** did: the camera's id; record: the relay's answer (code 0 = taken). */
        void onResult(String did, RelayCommand command, RelayResult record);
    }

    private final Device device;
    private final RelayCommand command;
    private final Callback callback;

    public PtzCommandTask(Device device, RelayCommand command, Callback callback) {
        this.device = device;
        this.command = command;
        this.callback = callback;
    }

    public void start(Void... params) {
        execute(params);
    }

    @Override
    protected RelayResult doInBackground(Void... params) {
        return RelayProxyManager.getInstance().send(device.getSrcId(), command);
    }

    @Override
    protected void onPostExecute(RelayResult result) {
        if (callback != null) {
            callback.onResult(device.getSrcId(), command, result);
        }
    }
}
