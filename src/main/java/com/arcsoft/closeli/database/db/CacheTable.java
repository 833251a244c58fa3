package com.arcsoft.closeli.database.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * One table of the cache database, as the cache content provider reaches it.
 */
public interface CacheTable {
    void createTable();

    void dropTable();

    Cursor query(String[] projection, String selection, String[] selectionArgs, String order);

    Uri insert(ContentValues values);

    int update(ContentValues values, String selection, String[] selectionArgs);

    int delete(String selection, String[] selectionArgs);
}
