package com.arcsoft.closeli.thumbnail;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.arcsoft.closeli.Logger;
import com.arcsoft.closeli.ThumbnailTask;
import com.arcsoft.closeli.cache.ThumbnailCache;
import com.arcsoft.closeli.cloud.GetDevicePreviewFromCloudTask;
import com.arcsoft.closeli.stats.ShowTimeTracker;
import com.privarex.devicecomponents.Device;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Keeps the thumbnails of the visible camera rows fresh: one repeating fetch task per camera
 * (GetDevicePreviewFromCloudTask, which caches each picture and broadcasts ".GetDevicePreview"),
 * run on a small thread pool while started. Paused tasks are kept and run again on start.
 */
public class ThumbnailLoader {
    private static final String TAG = "ThumbnailLoader";
    private static final int THREADS = 4;

    private final Context context;
    private final Map<String, ThumbnailTask> tasks = new HashMap<>();
    private final Map<String, Future<?>> running = new HashMap<>();
    private final Set<String> pausedRuns = new HashSet<>();
    private final OkHttpClient http = new OkHttpClient();
    private ExecutorService executor;
    private boolean started;

    public ThumbnailLoader(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** Runs every known task (again). */
    public synchronized void start() {
        started = true;
        // the time to the first thumbnail counts from here
        ShowTimeTracker.startTrack(ShowTimeTracker.ShowTimePoint.GetFirstThumbnail);
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newFixedThreadPool(THREADS);
        }
        for (ThumbnailTask task : tasks.values()) {
            submit(task);
        }
    }

    /** Stops the running fetches but keeps the tasks for the next start. */
    public synchronized void pause() {
        started = false;
        for (ThumbnailTask task : tasks.values()) {
            task.cancel();
        }
        pausedRuns.addAll(running.keySet());
    }

    /** Stops and forgets every task and the threads. */
    public synchronized void stop() {
        pause();
        running.clear();
        pausedRuns.clear();
        tasks.clear();
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    /** Starts fetching the camera's thumbnail unless a fetch for it already exists. */
    public synchronized void load(Device device, String url) {
        if (device == null || TextUtils.isEmpty(device.getSrcId()) || tasks.containsKey(device.getSrcId())) {
            return;
        }
        ThumbnailTask task = new GetDevicePreviewFromCloudTask(context, device, url);
        tasks.put(device.getSrcId(), task);
        if (started) {
            submit(task);
        }
    }

    /** Fetches exactly the given cameras: new ones start, cameras no longer listed stop. */
    public synchronized void loadAll(Map<Device, String> devices) {
        List<String> wanted = new ArrayList<>();
        for (Map.Entry<Device, String> e : devices.entrySet()) {
            if (e.getKey() != null) {
                wanted.add(e.getKey().getSrcId());
            }
        }
        for (String srcId : new ArrayList<>(tasks.keySet())) {
            if (!wanted.contains(srcId)) {
                remove(srcId);
            }
        }
        for (Map.Entry<Device, String> e : devices.entrySet()) {
            load(e.getKey(), e.getValue());
        }
    }

    /** Stops and forgets the camera's fetch. */
    public synchronized void remove(String srcId) {
        ThumbnailTask task = tasks.remove(srcId);
        if (task != null) {
            task.cancel();
        }
        running.remove(srcId);
    }

    /**
     * One direct fetch of the picture the camera publishes (its thumbnail URL), for cameras whose
     * relay fetch failed. The result is cached and broadcast with type "P2P".
     */
    public void requestViaP2P(final Device device) {
        final String url = device == null ? null : device.getThumbnailURL();
        if (TextUtils.isEmpty(url)) {
            return;
        }
        final String srcId = device.getSrcId();
        ExecutorService pool;
        synchronized (this) {
            if (executor == null || executor.isShutdown()) {
                executor = Executors.newFixedThreadPool(THREADS);
            }
            pool = executor;
        }
        pool.execute(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                try (Response response = http.newCall(new Request.Builder().url(url).build()).execute()) {
                    if (response.isSuccessful() && response.body() != null) {
                        byte[] data = response.body().bytes();
                        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                        if (bitmap != null) {
                            ThumbnailCache.getInstance().put(srcId, bitmap);
                            ok = true;
                        }
                    }
                } catch (IOException | IllegalArgumentException e) {
                    Logger.info(TAG, "p2p thumbnail failed, srcId=" + srcId + ": " + e);
                }
                Intent intent = new Intent(".GetDevicePreview");
                intent.putExtra(".src", srcId);
                intent.putExtra(".OperationResult", ok);
                intent.putExtra(".GetDevicePreviewType", "P2P");
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        });
    }

    private void submit(final ThumbnailTask task) {
        if (executor == null || running.containsKey(task.getSrcId())) {
            return;
        }
        task.preRun();
        final Future<?>[] self = new Future<?>[1];
        self[0] = executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } finally {
                    synchronized (ThumbnailLoader.this) {
                        if (running.get(task.getSrcId()) == self[0]) {
                            running.remove(task.getSrcId());
                            if (pausedRuns.remove(task.getSrcId()) && started) {
                                submit(task);
                            }
                        }
                    }
                }
            }
        });
        running.put(task.getSrcId(), self[0]);
    }
}
