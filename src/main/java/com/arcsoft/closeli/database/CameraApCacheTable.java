/*
 * Table handler for cached AP-mode camera records in the SQLCipher cache database, plus
 * fromCursor, which maps one cursor row into a CameraInfoItem. createTable and dropTable manage
 * the schema, and query, insert, update and delete fulfil CacheTable by forwarding to the
 * database. All SQL here names the table apcameracache literally, while the URIs use
 * apcameracaches, so renaming the table means editing each statement. Column lists the names
 * shared by this class and CameraApCacheHelper.
 */
package com.arcsoft.closeli.database;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.provider.BaseColumns;

import com.arcsoft.closeli.database.db.CacheTable;
import com.arcsoft.closeli.dhmain2.item.CameraInfoItem;

import net.sqlcipher.database.SQLiteDatabase;

public class CameraApCacheTable implements CacheTable {
    public static final Uri CONTENT_URI = Uri.parse("content://com.pixplus.aws.provider.cache/apcameracaches");
    public static final Uri TABLE_URI = Uri.parse("apcameracaches");
    public static final Uri CONTENT_ID_URI_BASE = Uri.parse("content://com.pixplus.aws.provider.cache/apcameracaches/id/");

    /**
     * Default columns for query when no projection is passed. fromCursor looks columns up by name,
     * so any projection used with it must include every column it reads.
     */
    private static final String[] PROJECTION = new String[] {
            Column.ID,
            Column.MAC,
            Column.IP,
            Column.PORT,
            Column.IV,
            Column.KEY,
            Column.NAME,
            Column.SSID,
            Column.FEATURE,
            Column.HD,
            Column.ROTATE,
            Column.ACCOUNT,
            Column.PWD
    };

    private final SQLiteDatabase database;

    /**
     * The cursor must already be positioned on a row. Columns are found by name, so their order in
     * the projection does not matter; PORT is read as an int and the rest as strings.
     */
    public static CameraInfoItem fromCursor(Cursor cursor) {
        CameraInfoItem cameraInfoItem = new CameraInfoItem();

        cameraInfoItem.setSrcId(cursor.getString(cursor.getColumnIndex(Column.SSID)));
        cameraInfoItem.setMac(cursor.getString(cursor.getColumnIndex(Column.MAC)));
        cameraInfoItem.setIp(cursor.getString(cursor.getColumnIndex(Column.IP)));
        cameraInfoItem.setPort(cursor.getInt(cursor.getColumnIndex(Column.PORT)));
        cameraInfoItem.setIv(cursor.getString(cursor.getColumnIndex(Column.IV)));
        cameraInfoItem.setKey(cursor.getString(cursor.getColumnIndex(Column.KEY)));
        cameraInfoItem.setName(cursor.getString(cursor.getColumnIndex(Column.NAME)));
        cameraInfoItem.setSupport(cursor.getString(cursor.getColumnIndex(Column.FEATURE)));
        cameraInfoItem.setHd(cursor.getString(cursor.getColumnIndex(Column.HD)));
        cameraInfoItem.setRotate(cursor.getString(cursor.getColumnIndex(Column.ROTATE)));
        cameraInfoItem.setSubtitle(cursor.getString(cursor.getColumnIndex(Column.ACCOUNT)));
        cameraInfoItem.setDescription(cursor.getString(cursor.getColumnIndex(Column.PWD)));

        return cameraInfoItem;
    }

    public CameraApCacheTable(SQLiteDatabase db) {
        this.database = db;
    }

    public void createTable() {
        // Plain CREATE TABLE fails if the table exists, so this is for a fresh database. Every
        // column except id and port is TEXT, including HD and ROTATE.
        this.database.execSQL("CREATE TABLE apcameracache ("
                + Column.ID + " INTEGER PRIMARY KEY,"
                + Column.MAC + " TEXT,"
                + Column.IP + " TEXT,"
                + Column.PORT + " INTEGER,"
                + Column.IV + " TEXT,"
                + Column.KEY + " TEXT,"
                + Column.NAME + " TEXT,"
                + Column.SSID + " TEXT,"
                + Column.FEATURE + " TEXT,"
                + Column.HD + " TEXT,"  // Flag of HD
                + Column.ROTATE + " TEXT,"
                + Column.ACCOUNT + " TEXT,"
                + Column.PWD + " TEXT"
                + ");");
        // Index on mac serves the mac=? selections behind every keyed read, update and delete.
        this.database.execSQL("create index if not exists apcamera_index on apcameracache(mac);");
    }

    public void dropTable() {
        this.database.execSQL("DROP TABLE IF EXISTS apcameracache");
    }

    @Override
    public Cursor query(String[] projection, String selection, String[] selectionArgs, String order) {
        // A null projection falls back to PROJECTION, and no grouping or having clause is used.
        return this.database.query("apcameracache",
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
        long rowId = this.database.insert("apcameracache", null, v);
        // insert returns -1 when SQLite rejects the row. That, or a zero id, raises an unchecked
        // SQLException.
        if (rowId <= 0) {
            throw new SQLException("Failed to insert row into server db");
        }
        // Row id 12 comes back as CONTENT_ID_URI_BASE with 12 appended.
        return ContentUris.withAppendedId(CONTENT_ID_URI_BASE, rowId);
    }

    @Override
    public int update(ContentValues values, String selection, String[] selectionArgs) {
        // Returns the number of rows changed, or 0 when the selection matches nothing.
        return this.database.update("apcameracache", values, selection, selectionArgs);
    }

    @Override
    public int delete(String selection, String[] selectionArgs) {
        return this.database.delete("apcameracache", selection, selectionArgs);
    }

    public static final class Column {
        public Column() {
        }

        public static final String ID = BaseColumns._ID;
        public static final String MAC = "mac";
        public static final String IP = "ip";
        public static final String PORT = "port";
        public static final String IV = "iv";
        public static final String KEY = "key";
        public static final String NAME = "name";
        public static final String SSID = "ssid";
        public static final String FEATURE = "feature";
        public static final String HD = "hd";
        public static final String ROTATE = "rotate";
        public static final String ACCOUNT = "account";
        public static final String PWD = "pwd";
    }
}
