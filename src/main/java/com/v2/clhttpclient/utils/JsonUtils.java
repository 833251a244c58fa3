/*
 * Wraps one shared Gson instance: toJson writes any object, the Class form of fromJson passes on
 * to the Type form, and gson() hands out the same instance for other uses.
 */
package com.v2.clhttpclient.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

/**
 * Gson conversion for the cloud models. A parse failure gives null.
 */
public class JsonUtils {
    private static final Gson GSON = new GsonBuilder().create();

    public static String toJson(Object value) {
        return GSON.toJson(value);
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return fromJson(json, (Type) type);
    }

    public static <T> T fromJson(String json, Type type) {
        // Null or empty input returns null before Gson is reached.
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return GSON.fromJson(json, type);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static Gson gson() {
        return GSON;
    }
}
