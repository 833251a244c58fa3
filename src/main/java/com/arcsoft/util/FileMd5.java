/*
 * Computes a file's MD5 digest and returns it as a 32-character lowercase hex string. It uses one
 * static MessageDigest shared by all calls and reads the file in 8 KB chunks. Each byte of the
 * digest becomes two hex characters.
 */
package com.arcsoft.util;

import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 获取文件MD5SUM值
 *
 */
public class FileMd5 {
    /**
     * Shared by every call; it stays null if MD5 is unavailable, which is only logged.
     */
    protected static MessageDigest messageDigest = null;
    protected static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    static {
        try {
            messageDigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            Log.e("FileMD5", "MessageDigest init failed");
            e.printStackTrace();
        }
    }

    public static String getFileMd5(File file) {
        // Clears anything a previous call left in the shared digest.
        messageDigest.reset();
        FileInputStream in = null;
        String res = null;
        try {
            in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int len = 0;
            while ((len = in.read(buffer)) != -1) {
                messageDigest.update(buffer, 0, len);
            }
            // digest() also resets the digest. res stays null when the file cannot be opened or
            // read, so callers get null on failure.
            res = toHexString(messageDigest.digest());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closes the stream on both success and failure; errors from close are ignored.
            closeQuietly(in);
        }
        return res;
    }


    private static String toHexString(byte[] bytes) {

        return toHexString(bytes, 0, bytes.length);
    }

    private static String toHexString(byte[] array, int offset, int length) {
        StringBuffer retval = new StringBuffer(length * 2);
        int end = offset + length;
        for (int i = offset; i < end; i++) {
            appendHexByte(array[i], retval);
        }
        return retval.toString();
    }

    private static void appendHexByte(byte b, StringBuffer retval) {

        // The masks keep only the needed four bits, so negative bytes index correctly. For
        // example, -1 (0xFF) gives 'f' and 'f', and 0xAB gives 'a' and 'b'.
        char high = HEX_DIGITS[(b & 0xF0) >> 4];
        char low = HEX_DIGITS[b & 0x0F];
        retval.append(high);
        retval.append(low);
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Throwable ignored) {

        }
    }
}
