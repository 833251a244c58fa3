package com.arcsoft.closeli.dhlive;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Where the player page keeps snapshots and local recordings. */
public class MediaPathHelper {
    private static final String SNAPSHOT_DIR = "Snapshot";
    private static final String RECORD_DIR = "Record";

    private MediaPathHelper() {
    }

    /** A new file path for a snapshot taken now; the folder is created when missing. */
    public static String newSnapshotPath(Context context) {
        File dir = new File(getMediaRoot(context), SNAPSHOT_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + ".jpg";
        return new File(dir, name).getAbsolutePath();
    }

    /** Folder of the local MP4 recordings, ending with a separator. */
    public static String getRecordDir(Context context) {
        File dir = new File(getMediaRoot(context), RECORD_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + File.separator;
    }

    private static File getMediaRoot(Context context) {
        File root = context.getExternalFilesDir(Environment.DIRECTORY_DCIM);
        return root != null ? root : context.getFilesDir();
    }
}
