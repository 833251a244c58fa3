/*
 * Runs synchronously on the caller's thread: download() opens the connection, asks for the rest of
 * the file from offset when offset is above zero, and copies the body into target in 8 KB chunks.
 * The cancel condition is asked before each chunk is written, and after the write the listener
 * gets the bytes done against the expected total. Failures are logged and returned as false, not
 * thrown.
 */
package com.arcsoft.closeli.utils;

import com.arcsoft.closeli.Logger;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a URL into a file, optionally resuming at a byte offset. The download stops early
 * when the cancel condition says so; the listener, if any, hears the progress.
 */
public class FileDownloader {
    private static final String TAG = "FileDownloader";

    public interface CancelCondition {
        boolean shouldContinue(FileDownloader downloader);
    }

    public interface ProgressListener {
        void onProgress(long done, long total);
    }

    private final String url;
    private final long offset;
    private final File target;
    private final ProgressListener listener;
    private final CancelCondition cancelCondition;

    public FileDownloader(String url, long offset, File target, ProgressListener listener, CancelCondition cancelCondition) {
        this.url = url;
        // A negative offset becomes 0, which means a full download.
        this.offset = Math.max(0L, offset);
        this.target = target;
        this.listener = listener;
        this.cancelCondition = cancelCondition;
    }

    private boolean shouldContinue() {
        // With no condition the download never stops early.
        return cancelCondition == null || cancelCondition.shouldContinue(this);
    }

    /** True when the whole file was written. */
    public boolean download() {
        if (url == null || target == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
            return false;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (offset > 0) {
                connection.setRequestProperty("Range", "bytes=" + offset + "-");
            }
            int code = connection.getResponseCode();
            // A server that ignores Range answers 200; that still counts, and is handled below as
            // a fresh download.
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                Logger.info(TAG, "download " + url + " failed, http " + code);
                return false;
            }
            // Example: offset 1000 with a 206 reply of 4000 bytes gives total 5000, and writing
            // starts at byte 1000; with a 200 reply the file is cut to zero length and written
            // from the start.
            boolean resume = offset > 0 && code == HttpURLConnection.HTTP_PARTIAL;
            long total = connection.getContentLength() + (resume ? offset : 0);
            File parent = target.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            long done = resume ? offset : 0;
            try (InputStream in = connection.getInputStream();
                 RandomAccessFile out = new RandomAccessFile(target, "rw")) {
                if (!resume) {
                    out.setLength(0);
                }
                out.seek(done);
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    // Stopping here leaves the bytes already written in the file, and download()
                    // returns false.
                    if (!shouldContinue()) {
                        return false;
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    if (listener != null) {
                        listener.onProgress(done, total);
                    }
                }
            }
            // Without resume, an unknown length (-1) makes total negative, so reaching the end of
            // the stream counts as success.
            return total <= 0 || done >= total;
        } catch (Exception e) {
            Logger.info(TAG, "download " + url + " failed: " + e);
            return false;
        } finally {
            // Runs on every path, including early returns and exceptions.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
