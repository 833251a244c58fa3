/*
 * Each factory call makes a new wrapper over the named preferences file, opened in private mode.
 * Putters, put, remove and clear all go to one editor, created on first use and kept until
 * commit() or apply() writes it and drops it, so several puts become one write. Getters read the
 * stored preferences, not the editor, so a value that was put but not yet written still reads as
 * its old value.
 */
package com.arcsoft.closeli.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences wrapper. Putters are fluent and are written by commit(), apply() or save().
 * getInstance, get, open and getPrefs are the same factory under the names the callers use.
 */
public class PrefsHelper {
    private final SharedPreferences prefs;
    /**
     * Null when no change is pending; edit() creates it, and every write resets it.
     */
    private SharedPreferences.Editor editor;

    private PrefsHelper(Context context, String name) {
        // Going through the application context keeps the wrapper from holding on to an activity.
        prefs = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static PrefsHelper getInstance(Context context, String name) {
        return new PrefsHelper(context, name);
    }

    public static PrefsHelper get(Context context, String name) {
        return getInstance(context, name);
    }

    public static PrefsHelper open(Context context, String name) {
        return getInstance(context, name);
    }

    public static PrefsHelper getPrefs(Context context, String name) {
        return getInstance(context, name);
    }

    private SharedPreferences.Editor edit() {
        if (editor == null) {
            editor = prefs.edit();
        }
        return editor;
    }

    public String getString(String key, String def) {
        return prefs.getString(key, def);
    }

    public boolean getBoolean(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    public int getInt(String key, int def) {
        return prefs.getInt(key, def);
    }

    public long getLong(String key, long def) {
        return prefs.getLong(key, def);
    }

    public float getFloat(String key, float def) {
        return prefs.getFloat(key, def);
    }

    public boolean contains(String key) {
        return prefs.contains(key);
    }

    public PrefsHelper putString(String key, String value) {
        edit().putString(key, value);
        return this;
    }

    public PrefsHelper putBoolean(String key, boolean value) {
        edit().putBoolean(key, value);
        return this;
    }

    public PrefsHelper putInt(String key, int value) {
        edit().putInt(key, value);
        return this;
    }

    public PrefsHelper putLong(String key, long value) {
        edit().putLong(key, value);
        return this;
    }

    public PrefsHelper putFloat(String key, float value) {
        edit().putFloat(key, value);
        return this;
    }

    /**
     * Stores a value by its type (String, Boolean, Integer, Long, Float); null removes the key.
     */
    public PrefsHelper put(String key, Object value) {
        // Null removes the key, so put(key, null) acts like remove(key).
        if (value == null) {
            edit().remove(key);
        } else if (value instanceof Boolean) {
            edit().putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            edit().putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            edit().putLong(key, (Long) value);
        } else if (value instanceof Float) {
            edit().putFloat(key, (Float) value);
        } else {
            // Strings and any type not matched above are stored as text, for example a Double 1.5
            // is stored as "1.5".
            edit().putString(key, String.valueOf(value));
        }
        return this;
    }

    public PrefsHelper remove(String key) {
        edit().remove(key);
        return this;
    }

    public PrefsHelper clear() {
        edit().clear();
        return this;
    }

    public boolean commit() {
        // With nothing pending the result is true and nothing is written; otherwise it is the
        // result of the synchronous write.
        boolean ok = editor == null || editor.commit();
        editor = null;
        return ok;
    }

    public void apply() {
        if (editor != null) {
            // Writes in the background and reports no result; with nothing pending it does
            // nothing.
            editor.apply();
            editor = null;
        }
    }

    public boolean save() {
        return commit();
    }
}
