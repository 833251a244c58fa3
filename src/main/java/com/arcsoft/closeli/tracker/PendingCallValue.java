package com.arcsoft.closeli.tracker;

import com.privarex.task.AsyncImageTask;

/**
 * The ringing period of a pending call. When it runs out without being cancelled, the call is
 * dropped from PendingCallManager.
 */
public class PendingCallValue extends AsyncImageTask<Void, Void, Void> {
    private final PendingCallKey key;
    private final long ringMillis;

    public PendingCallValue(PendingCallKey key, long ringMillis) {
        this.key = key;
        this.ringMillis = ringMillis;
    }

    @Override
    protected Void doInBackground(Void... params) {
        long end = System.currentTimeMillis() + ringMillis;
        while (!isCancelled() && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(Math.min(200, Math.max(1, end - System.currentTimeMillis())));
            } catch (InterruptedException e) {
                break;
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        PendingCallManager.getInstance().getPendingCalls().remove(key);
    }
}
