/*
 * Fetches a camera thumbnail again and again until it is cancelled, runs as a ThumbnailTask, and
 * announces each attempt with a local ".GetDevicePreview" broadcast. run calls fetchThumbnail,
 * whose loop reads frame bytes through a ThumbnailFetcher, may start hole punching, and writes the
 * bytes to the thumbnail path. After each attempt, notifyResult decodes a good file into
 * ThumbnailCache, deletes it and broadcasts the outcome. The loop then waits out the rest of
 * AppConfig.connectTimeoutMs. cancel sets the flag and wakes that wait, and preRun clears the flag
 * so the same task can run again.
 */
package com.arcsoft.closeli.cloud;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;

import com.arcsoft.closeli.AppConfig;
import com.arcsoft.closeli.Logger;
import com.arcsoft.closeli.ThumbnailTask;
import com.arcsoft.closeli.cache.ThumbnailCache;
import com.arcsoft.closeli.stats.ShowTimeTracker;
import com.arcsoft.closeli.stats.StatUtils;
import com.arcsoft.closeli.stats.StepTracker;
import com.arcsoft.closeli.utils.FileDownloader;
import com.arcsoft.closeli.utils.FileUtils;
import com.arcsoft.closeli.utils.TimeUtils;
import com.arcsoft.common.BitmapUtils;
import com.privarex.devicecomponents.Device;
import com.privarex.feature.FeatureUtils;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.h.a.p2p.HolePunchManager;
import com.v2.clsdk.ThumbnailFetcher;
import com.v2.clsdk.config.SdkConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Properties;

public class GetDevicePreviewFromCloudTask
        implements ThumbnailTask {
    private final String taskName = "GetDevicePreviewFromCloudTask";

    /**
     * Polled by FileDownloader; it returns false once cancel has run, so the download stops.
     */
    private FileDownloader.CancelCondition cancelCondition;
    /**
     * Set by cancel and cleared by preRun; the loop reads it on each pass.
     */
    private boolean cancelled = false;
    private Context context;
    private final Device device;
    private String deviceId;
    /**
     * Monitor for the pause between attempts; cancel notifies it to end the pause early.
     */
    private Object lock = new Object();
    /**
     * Taken from the device at construction; it names the thumbnail file, the broadcast's ".src"
     * extra and the log lines.
     */
    private String srcId;
    private ThumbnailFetcher thumbnailFetcher;

    public GetDevicePreviewFromCloudTask(Context context, Device device, String deviceId) {
        this.cancelCondition = new FileDownloader.CancelCondition() {
            @Override
            public boolean shouldContinue(FileDownloader downloader) {
                return !GetDevicePreviewFromCloudTask.this.cancelled;
            }
        };
        this.context = context;
        this.device = device;
        this.deviceId = deviceId;
        this.srcId = device.getSrcId();
        this.thumbnailFetcher = new ThumbnailFetcher(this.device);
    }

    private void fetchThumbnail() {
        Logger.info("GetDevicePreviewFromCloudTask", "GetDevicePreviewFromCloudTask start, srcId=" + this.srcId);
        // The same path is reused on every pass; notifyResult deletes the file after a successful
        // decode.
        String path = TimeUtils.getThumbnailPath(this.srcId);
        // Repeats until cancel; unless cancelled, each pass takes at least about connectTimeoutMs.
        while (!this.cancelled) {
            StepTracker.trace(this.srcId, StepTracker.Operation.UpdateCameraThumbnail, StepTracker.Step.Step1, String.format("via full relay, srcId=[%s]", this.srcId));
            // Start of this pass, used below to size the wait.
            long startTime = System.currentTimeMillis();
            boolean success = false;
            try {
                if (this.device == null) {
                    FileDownloader downloader = new FileDownloader(this.deviceId, 0L, new File(path), null, this.cancelCondition);
                    Logger.info("GetDevicePreviewFromCloudTask", "GetDevicePreviewFromCloudTask Download: " + this.deviceId);
                    success = downloader.download();
                } else {
                    Logger.info("GetDevicePreviewFromCloudTask", "GetDevicePreviewFromCloudTask from TcpBuffer: " + this.deviceId);
                    Logger.info("GetDevicePreviewFromCloudTask", String.format("get Thumbnail start time = %s, camera srcid = %s", TimeUtils.currentTimeString(), this.device.getSrcId()));
                    byte[] data;
                    if (FeatureUtils.hasPtz(this.device.getPtzFeature())) {
                        data = this.thumbnailFetcher.fetch(1, 1);
                    } else {
                        data = this.thumbnailFetcher.fetch(0, 0);
                    }
                    // Hole punching follows every fetch, whether or not it succeeded, unless the
                    // device is a private share or the SDK is in offline mode. New-P2P devices
                    // punch with the fetcher's buffer, and the others call punchIfOnline with the
                    // srcId.
                    if (!this.device.isPrivateShare() && !SdkConfig.offlineMode) {
                        if (this.device.isSupportNewP2P()) {
                            HolePunchManager.getInstance().punchWithRequest(this.thumbnailFetcher.getBuffer(false, false, false), "");
                        } else {
                            HolePunchManager.getInstance().punchIfOnline(getSrcId());
                        }
                    }
                    Logger.info("GetDevicePreviewFromCloudTask", String.format("get Thumbnail end time = %s, camera srcid = %s", TimeUtils.currentTimeString(), this.device.getSrcId()));
                    Properties properties = new Properties();
                    Logger.debug("GetDevicePreviewFromCloudTask", String.format("get Thumbnail fullRelay srcId=[%s],size=[%s]", this.srcId, data != null ? data.length : 0));
                    // Missing or empty data counts as a failure and is recorded with status 0.
                    if (data != null && data.length > 0) {
                        FileOutputStream out = null;
                        try {
                            out = new FileOutputStream(path);
                            out.write(data);
                            out.flush();
                            success = true;
                        } catch (Exception ex) {
                            ThrowableExtension.printStackTrace(ex);
                        } finally {
                            if (out != null) {
                                out.close();
                            }
                            // hand the frame data back to the fetcher's buffer
                            this.thumbnailFetcher.getBuffer(false, false, false).recycle(data);
                        }
                        // Status 1 marks a non-empty fetch, whether or not the file write
                        // succeeded.
                        properties.setProperty("getThumbnailStatus", "1");
                        StatUtils.onEventWithProperties("0_Get_Thumbnail_Count", properties);
                    } else {
                        properties.setProperty("getThumbnailStatus", "0");
                        StatUtils.onEventWithProperties("0_Get_Thumbnail_Count", properties);
                        success = false;
                    }
                }
            } catch (Exception ex) {
                // Exceptions are logged, and the loop goes on with the result handling in finally
                // and then the next pass.
                ThrowableExtension.printStackTrace(ex);
            } finally {
                if (success) {
                    Logger.info("GetDevicePreviewFromCloudTask", "GetDevicePreviewFromCloudTask success, srcId=" + this.srcId);
                    StepTracker.trace(this.srcId, StepTracker.Operation.UpdateCameraThumbnail, StepTracker.Step.Step2, String.format("via full relay, srcId=[%s]", this.srcId));
                    StepTracker.trace(StepTracker.Operation.GetFirstThumbnail, StepTracker.Step.Step2);
                    ShowTimeTracker.trackShowTime(this.context, ShowTimeTracker.ShowTimePoint.GetFirstThumbnail, true);
                } else {
                    Logger.info("GetDevicePreviewFromCloudTask", "GetDevicePreviewFromCloudTask failed , srcId=" + this.srcId);
                }
                // Only a pass that has not been cancelled reports, so no broadcast follows cancel;
                // each report is preceded by a 200 ms pause.
                if (!this.cancelled) {
                    SystemClock.sleep(200L);
                    notifyResult(success, path);
                }
            }
            // For example, if connectTimeoutMs were 10000 and a pass took 3000 ms, the wait would
            // be 7000 ms; a pass longer than the timeout starts the next one at once.
            long remaining = AppConfig.connectTimeoutMs - (System.currentTimeMillis() - startTime);
            if ((remaining > 0L) && (!this.cancelled)) {
                try {
                    synchronized (this.lock) {
                        // Ended early by cancel's notifyAll.
                        this.lock.wait(remaining);
                    }
                } catch (Exception ex) {
                    ThrowableExtension.printStackTrace(ex);
                }
            }
        }
        Logger.info("GetDevicePreviewFromCloudTask", "GetDevicePreviewFromCloudTask stopped, srcId=" + this.srcId);
    }

    /**
     * On success the file is made readable, decoded into ThumbnailCache under the device's srcId,
     * and deleted. The broadcast carries the srcId, the outcome, the path (already deleted on
     * success) and the type "Relay".
     */
    private void notifyResult(boolean success, String path) {
        if (success) {
            FileUtils.markReadable(path);
            Logger.debug("GetDevicePreviewFromCloudTask", "test decode time, before " + System.currentTimeMillis());
            Bitmap bitmap = BitmapUtils.decodeFile(this.context, path);
            Logger.debug("GetDevicePreviewFromCloudTask", "test decode time, after " + System.currentTimeMillis());
            ThumbnailCache.getInstance().put(this.device.getSrcId(), bitmap);
            FileUtils.deleteFile(path);
        }
        Intent intent = new Intent(".GetDevicePreview");
        intent.putExtra(".src", this.srcId);
        intent.putExtra(".OperationResult", success);
        intent.putExtra(".path", path);
        intent.putExtra(".GetDevicePreviewType", "Relay");
        LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
    }

    @Override
    public void cancel() {
        // The flag is set before the notify, so the loop sees it as soon as the wait ends.
        this.cancelled = true;
        try {
            synchronized (this.lock) {
                // Wakes the pause between attempts; a fetch already under way runs to its end,
                // while a FileDownloader stops through cancelCondition.
                this.lock.notifyAll();
                return;
            }
        } catch (Exception ex) {
            ThrowableExtension.printStackTrace(ex);
        }
    }

    @Override
    public void preRun() {
        Logger.info("GetDevicePreviewFromCloudTask", "Pre Run the thumbnail task " + this.srcId);
        // Clears a flag left by an earlier cancel, so the same object can run again.
        this.cancelled = false;
    }

    @Override
    public void run() {
        // Blocks the calling thread until cancel; the log line below comes only after the loop
        // ends.
        fetchThumbnail();
        Logger.info("GetDevicePreviewFromCloudTask", "do job " + this.srcId);
    }

    @Override
    public String getDeviceId() {
        return this.deviceId;
    }

    @Override
    public String getSrcId() {
        return this.srcId;
    }
}
