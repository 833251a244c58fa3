package com.arcsoft.closeli.stats;

import com.arcsoft.closeli.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Traces the steps of an operation: Step1 starts the operation's clock (per device when a source
 * id is given), a later step logs the time passed since then and ends the operation.
 */
public class StepTracker {
    public enum Operation { UpdateCameraThumbnail, GetFirstThumbnail, ChangeEmail, GetTimeLine, GetCameraList, LivePreview }

    public enum Step { Step1, Step2 }

    private static final String TAG = "StepTracker";
    private static final Map<String, Long> starts = new HashMap<>();

    public static void trace(Operation operation, Step step) {
        trace(null, operation, step, null);
    }

    public static synchronized void trace(String srcId, Operation operation, Step step, String message) {
        String key = srcId == null ? operation.name() : operation.name() + "/" + srcId;
        long now = System.currentTimeMillis();
        String detail = message == null ? "" : " " + message;
        if (step == Step.Step1) {
            starts.put(key, now);
            Logger.info(TAG, key + " " + step + " started" + detail);
            return;
        }
        Long start = starts.remove(key);
        Logger.info(TAG, key + " " + step + (start == null ? "" : " after " + (now - start) + " ms") + detail);
    }
}
