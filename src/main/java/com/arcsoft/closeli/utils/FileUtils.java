package com.arcsoft.closeli.utils;

import java.io.File;

/**
 * File helpers.
 */
public class FileUtils {

    public static boolean deleteFile(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        return file.exists() && file.delete();
    }

    /** Lets other readers (the image decoder, other processes) read the file. */
    public static void markReadable(String path) {
        if (path == null) {
            return;
        }
        File file = new File(path);
        if (file.exists()) {
            file.setReadable(true, false);
        }
    }
}
