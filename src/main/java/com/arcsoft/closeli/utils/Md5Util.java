/*
 * Returns the MD5 digest of a string's bytes as 32 lowercase hex characters, or an empty string
 * when the MD5 algorithm is unavailable.
 */
package com.arcsoft.closeli.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
    public final static String md5(String s) {
        try {
            // getBytes() uses the platform default charset, so non-ASCII text hashes by that
            // encoding. A null input throws, and that exception is not caught.
            byte[] btInput = s.getBytes();
            MessageDigest mdInst = MessageDigest.getInstance("MD5");
            mdInst.update(btInput);
            byte[] md = mdInst.digest();
            StringBuffer result = new StringBuffer();
            for (int i = 0; i < md.length; i++) {
                // Masking prevents sign extension: byte -1 becomes 255 and gives "ff" rather than
                // "ffffffff".
                int val = md[i] & 0xff;
                String strTemp = Integer.toHexString(val);
                // Pads single digits, so 10 gives "0a" and each of the 16 bytes adds exactly two
                // characters.
                while (strTemp.length() < 2)
                    strTemp = "0" + strTemp;
                result.append(strTemp);
            }
            return result.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }
}
