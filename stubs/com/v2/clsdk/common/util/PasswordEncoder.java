// Stand-in for the vendor SDK's password encoder: the password as the cloud receives it (md5 hex of the UTF-8 text).
package com.v2.clsdk.common.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class PasswordEncoder {
    /** Null stays null. */
    public static String encode(String password) {
        if (password == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(password.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
