/*
 * Table handler for the PTZ favorites kept in the SQLCipher cache database. createTable and
 * dropTable manage the schema. query, insert, update and delete fulfil CacheTable by forwarding to
 * the database, using TABLE_URI's string form as the table name. Column supplies the names that
 * PtzFavoriteHelper uses for selections and ContentValues keys.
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

public class PtzFavoriteTable implements CacheTable {
    public static final Uri CONTENT_URI = Uri.parse("content://com.pixplus.aws.provider.cache/ptzfavorite");
    public static final Uri TABLE_URI = Uri.parse("ptzfavorite");
    public static final Uri CONTENT_ID_URI_BASE = Uri.parse("content://com.pixplus.aws.provider.cache/ptzfavorite/id/");

    /**
     * Default column order for query. PtzFavoriteHelper.exists reads index 1 as PTZID, so that
     * column must stay second.
     */
    private static final String[] PROJECTION = new String[] {
            Column.ID,
            Column.PTZID,
            Column.SRCID,
            Column.NAME,
            Column.PICURL,
            Column.CREATEDTIME,
            Column.TILT,
            Column.PAN,
            Column.STATUS
    };

    private final SQLiteDatabase database;

    public PtzFavoriteTable(SQLiteDatabase db) {
        this.database = db;
    }

    public void createTable() {
        // Plain CREATE TABLE fails on an existing table, so this is for a fresh database. ptzId,
        // srcId and createdtime are TEXT, while tilt, pan and status are INTEGER.
        this.database.execSQL("CREATE TABLE " + TABLE_URI + " ("
                + Column.ID + " INTEGER PRIMARY KEY,"
                + Column.PTZID + " TEXT,"
                + Column.SRCID + " TEXT,"
                + Column.NAME + " TEXT,"
                + Column.PICURL + " TEXT,"
                + Column.CREATEDTIME + " TEXT,"
                + Column.TILT + " INTEGER,"
                + Column.PAN + " INTEGER,"
                + Column.STATUS + " INTEGER"
                + ");");
        // Index on ptzId serves the ptzId=? selections used by exists, update and delete; srcId
        // lookups from getBySrcId have no index.
        this.database.execSQL("create index if not exists ptzfavorite_index on "+TABLE_URI+"("+Column.PTZID+");");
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
        // Works on a copy, and a null argument becomes an empty set of values.
        ContentValues v = values != null ? new ContentValues(values) : new ContentValues();
        long rowId = this.database.insert(TABLE_URI.toString(), null, v);
        // SQLite reports failure as -1. That, or a zero id, becomes an unchecked SQLException.
        if (rowId <= 0) {
            throw new SQLException("Failed to insert row into server db");
        }
        // Row id 3 comes back as CONTENT_ID_URI_BASE with 3 appended.
        return ContentUris.withAppendedId(CONTENT_ID_URI_BASE, rowId);
    }

    @Override
    public int update(ContentValues values, String selection, String[] selectionArgs) {
        return this.database.update(TABLE_URI.toString(), values, selection, selectionArgs);
    }

    @Override
    public int delete(String selection, String[] selectionArgs) {
        // Returns the number of rows removed. A null selection deletes every row.
        return this.database.delete(TABLE_URI.toString(), selection, selectionArgs);
    }

    public static final class Column {

        private Column() {
        }

        public static final String ID = BaseColumns._ID;
        public static final String PTZID = "ptzId";
        public static final String SRCID = "srcId";
        public static final String NAME = "name";
        public static final String PICURL = "picUrl";
        public static final String CREATEDTIME = "createdtime";
        public static final String TILT = "tilt";
        public static final String PAN = "pan";
        public static final String STATUS = "status";
    }
}
