/*
 * Runs doInBackground on a shared pool thread and delivers onProgressUpdate, onPostExecute or
 * onCancelled through a main-looper Handler. execute may be called once per task: it moves the
 * status from PENDING to RUNNING, calls onPreExecute on the calling thread and submits the work.
 * The cancelled flag, checked before the work and again on the main thread, decides which final
 * callback runs.
 */
package com.privarex.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Background task in the shape of AsyncTask: doInBackground runs on a pooled thread, the other
 * callbacks on the main thread. Tasks run in parallel, so a long task does not hold up the
 * others.
 */
public abstract class AsyncImageTask<Params, Progress, Result> {
    public enum Status { PENDING, RUNNING, FINISHED }

    /**
     * Cached pool: each concurrently running task gets its own thread, and idle threads are
     * reused.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static Handler mainHandler;

    private volatile Status status = Status.PENDING;
    private volatile boolean cancelled;
    private Future<?> future;

    /**
     * The main-thread handler is created on first use; synchronized so parallel tasks share one.
     */
    private static synchronized Handler handler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    protected void onPreExecute() {
    }

    @SuppressWarnings("unchecked")
    protected abstract Result doInBackground(Params... params);

    protected void onPostExecute(Result result) {
    }

    @SuppressWarnings("unchecked")
    protected void onProgressUpdate(Progress... values) {
    }

    protected void onCancelled() {
    }

    @SafeVarargs
    protected final void publishProgress(final Progress... values) {
        // Progress published after cancel is dropped; progress already queued still runs.
        if (!cancelled) {
            handler().post(new Runnable() {
                @Override
                public void run() {
                    onProgressUpdate(values);
                }
            });
        }
    }

    @SafeVarargs
    public final synchronized AsyncImageTask<Params, Progress, Result> execute(final Params... params) {
        // A task runs once; a second execute throws even after the first run has finished.
        if (status != Status.PENDING) {
            throw new IllegalStateException("Cannot execute task: the task is " + status);
        }
        status = Status.RUNNING;
        // Runs synchronously on the thread calling execute, before the background work is queued.
        onPreExecute();
        future = EXECUTOR.submit(new Runnable() {
            @Override
            public void run() {
                Result result = null;
                try {
                    // If the task was cancelled before a pool thread picked it up, doInBackground
                    // is skipped and the result stays null.
                    if (!cancelled) {
                        result = doInBackground(params);
                    }
                } finally {
                    // The finally makes sure a main-thread callback is posted even when
                    // doInBackground throws; onPostExecute then gets null and the exception stays
                    // inside the Future.
                    final Result done = result;
                    handler().post(new Runnable() {
                        @Override
                        public void run() {
                            // Status becomes FINISHED only on the main thread, just before the
                            // callback, so getStatus reads RUNNING until then.
                            status = Status.FINISHED;
                            if (cancelled) {
                                onCancelled();
                            } else {
                                onPostExecute(done);
                            }
                        }
                    });
                }
            }
        });
        return this;
    }

    public final boolean cancel(boolean mayInterruptIfRunning) {
        cancelled = true;
        // Before execute there is no future, so cancel returns true, and a later execute ends in
        // onCancelled without running doInBackground.
        return future == null || future.cancel(mayInterruptIfRunning);
    }

    public final boolean isCancelled() {
        return cancelled;
    }

    public final Status getStatus() {
        return status;
    }
}
