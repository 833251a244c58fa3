package com.v2.clhttpclient.utils;

import java.lang.reflect.Method;

/**
 * Keys a method by name and parameter types, leaving out the declaring class, so that an
 * interface method and the implementing method share one key.
 */
public class ApiUtils {
    public static String getMethodKey(Method method) {
        StringBuilder sb = new StringBuilder(method.getName()).append('(');
        Class<?>[] types = method.getParameterTypes();
        for (int i = 0; i < types.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(types[i].getName());
        }
        return sb.append(')').toString();
    }
}
