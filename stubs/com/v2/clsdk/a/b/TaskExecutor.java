// Stand-in for the vendor SDK's background executor: a cached thread pool of daemon threads.
package com.v2.clsdk.a.b;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class TaskExecutor {
    private static final TaskExecutor INSTANCE = new TaskExecutor();

    public static TaskExecutor getInstance() {
        return INSTANCE;
    }

    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "clsdk-task");
        t.setDaemon(true);
        return t;
    });

    public <T> Future<T> submit(Callable<T> task) {
        return pool.submit(task);
    }

    public Future<?> execute(Runnable task) {
        return pool.submit(task);
    }
}
