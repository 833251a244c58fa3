// Stand-in for the vendor SDK's password hash under its security-package name: the same hash as com.v2.clsdk.common.util.PasswordEncoder.
package com.v2.clsdk.common.security;

public class PasswordEncoder {
    public static String encode(String password) {
        return com.v2.clsdk.common.util.PasswordEncoder.encode(password);
    }
}
