// Stand-in for the vendor SDK's background task: runs runInBackground on a worker thread.
package com.v2.clsdk;

import android.os.AsyncTask;

public abstract class SdkAsyncTask<P, G, R> extends AsyncTask<P, G, R> {
    protected abstract R runInBackground(P... params);

    @Override
    protected final R doInBackground(P... params) {
        return runInBackground(params);
    }

    @SafeVarargs
    public final SdkAsyncTask<P, G, R> start(P... params) {
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        return this;
    }
}
