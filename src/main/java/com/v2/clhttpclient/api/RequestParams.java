package com.v2.clhttpclient.api;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The shared values every request draws on: product_key, product_secret, token, unified_id,
 * flow_info. A null value reads back as null.
 */
public class RequestParams {
    private final Map<String, Object> values = new ConcurrentHashMap<>();

    public Object get(String key) {
        return values.get(key);
    }

    public void put(String key, Object value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }

    public void remove(String key) {
        values.remove(key);
    }
}
