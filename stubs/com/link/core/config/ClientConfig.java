// Stand-in for the P2P SDK's id rules.
package com.link.core.config;

public class ClientConfig {
    /** A device id is 18 characters: a 4 letter kind, a letter, '_' and a 12 digit hex MAC. */
    public static boolean isDeviceId(String id) {
        if (id == null || id.length() != 18 || id.charAt(5) != '_') {
            return false;
        }
        for (int i = 6; i < 18; i++) {
            if (Character.digit(id.charAt(i), 16) < 0) {
                return false;
            }
        }
        return true;
    }
}
