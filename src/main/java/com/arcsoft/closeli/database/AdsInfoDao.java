/*
 * Table handler for the cached splash-ad rows, run against a SQLCipher database passed in by the
 * caller. createTable and dropTable manage the schema. query, insert, update and delete fulfil
 * CacheTable by forwarding to the database, using TABLE_URI's string form as the table name.
 * Column holds the names callers use for selections and ContentValues keys, and PROJECTION fixes
 * the default column order that query returns.
 */
package com.arcsoft.closeli.database;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.provider.BaseColumns;

import com.arcsoft.closeli.database.db.CacheTable;

import net.sqlcipher.database.SQLiteDatabase;

public class AdsInfoDao implements CacheTable {
    public static final Uri CONTENT_URI = Uri.parse("content://com.pixplus.aws.provider.cache/adsinfo");
    /**
     * Its string form is the SQL table name in every statement here, so renaming it renames the
     * table.
     */
    public static final Uri TABLE_URI = Uri.parse("adsinfo");
    public static final Uri CONTENT_ID_URI_BASE = Uri.parse("content://com.pixplus.aws.provider.cache/adsinfo/id/");

    /**
     * Default column order when query gets no projection. AdsInfoHelper.exists reads column index
     * 1, which is ADS_ID in this order, so reordering breaks that lookup.
     */
    private static final String[] PROJECTION = new String[] {
            Column.ID,
            Column.ADS_ID,
            Column.NAME,
            Column.SKIPPABLE,
            Column.REDIRECT_URL,
            Column.LOGOUT_REDIRECT_URL,
            Column.DURATION,
            Column.START_TIME,
            Column.END_TIME,
            Column.IMAGE_URL,
            Column.LOCAL_IMAGE_PATH
    };
    
    private final SQLiteDatabase database;

    public AdsInfoDao(SQLiteDatabase database) {
        this.database = database;
    }

    public void createTable() {
        // Plain CREATE TABLE fails if the table already exists, so this is for a fresh database.
        // SQLite gives the LONG columns numeric affinity, and they still hold 64-bit times.
        this.database.execSQL("CREATE TABLE " + TABLE_URI + " ("
                + Column.ID + " INTEGER PRIMARY KEY,"
                + Column.ADS_ID + " INTEGER,"
                + Column.NAME + " TEXT,"
                + Column.SKIPPABLE + " INTEGER,"
                + Column.REDIRECT_URL + " TEXT,"
                + Column.LOGOUT_REDIRECT_URL + " TEXT,"
                + Column.DURATION + " INTEGER,"
                + Column.START_TIME + " LONG,"
                + Column.END_TIME + " LONG,"
                + Column.IMAGE_URL + " TEXT,"
                + Column.LOCAL_IMAGE_PATH + " TEXT"
                + ");");
        // Index on ADS_ID backs the adsid=? selections that AdsInfoHelper issues.
        this.database.execSQL("create index if not exists personId on "+TABLE_URI+"("+Column.ADS_ID+");");
    }

    public void dropTable() {
        this.database.execSQL("DROP TABLE IF EXISTS " + TABLE_URI);
    }

    @Override
    public Cursor query(String[] projection, String selection, String[] selectionArgs, String order) {
        return this.database.query(
                TABLE_URI.toString(),
                projection == null ? PROJECTION : projection, selection,
                selectionArgs,
                null,
                null,
                order);
    }

    @Override
    public Uri insert(ContentValues values) {
        // Works on a copy of the caller's values, and a null argument becomes an empty set of
        // values.
        ContentValues v = values != null ? new ContentValues(values) : new ContentValues();
        long rowId = this.database.insert(TABLE_URI.toString(), null, v);
        // SQLite's insert returns -1 on failure. That, or a zero id, is turned into an unchecked
        // SQLException.
        if (rowId <= 0) {
            throw new SQLException("Failed to insert row into server db");
        }
        // A new row id of 7 yields CONTENT_ID_URI_BASE with 7 appended as the last path segment.
        return ContentUris.withAppendedId(CONTENT_ID_URI_BASE, rowId);
    }

    @Override
    public int update(ContentValues values, String selection, String[] selectionArgs) {
        return this.database.update(TABLE_URI.toString(), values, selection, selectionArgs);
    }

    @Override
    public int delete(String selection, String[] selectionArgs) {
        return this.database.delete(TABLE_URI.toString(), selection, selectionArgs);
    }
    
    public static final class Column {
        public static final String ID = BaseColumns._ID;
        public static final String ADS_ID = "adsid";
        public static final String NAME = "name";
        public static final String SKIPPABLE = "skippable";
        public static final String REDIRECT_URL = "web_url";
        public static final String LOGOUT_REDIRECT_URL = "logout_web_url";
        public static final String DURATION = "duration";
        public static final String START_TIME = "start_time";
        public static final String END_TIME = "end_time";
        public static final String IMAGE_URL = "img_url";
        public static final String LOCAL_IMAGE_PATH = "img_path";
        
        private Column() {
        }
    }
}
