/*
 * Serves three cache tables through Android's content provider calls. Each call routes the URI's
 * first path segment to a new table object over one shared, lazily opened connection, narrows the
 * selection for ".../id/N" URIs, runs the operation, and notifies the content resolver so cursors
 * from query can refresh.
 */
package com.arcsoft.closeli.database.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.arcsoft.closeli.database.AdsInfoDao;
import com.arcsoft.closeli.database.CameraApCacheTable;
import com.arcsoft.closeli.database.DatabaseHelper;
import com.arcsoft.closeli.database.PtzFavoriteTable;

import net.sqlcipher.database.SQLiteDatabase;

import java.util.List;

/**
 * The cache content provider (authority com.pixplus.aws.provider.cache). The first path segment
 * names the table: adsinfo, ptzfavorite or apcameracaches; ".../id/N" limits the call to row N.
 */
public class CacheProvider extends ContentProvider {
    public static final String AUTHORITY = "com.pixplus.aws.provider.cache";
    static final String DATABASE_NAME = "cache.db";
    static final int DATABASE_VERSION = 1;

    /**
     * Created on the first database() call rather than in onCreate, so nothing opens until a call
     * needs it; synchronized access keeps it to one helper.
     */
    private DatabaseHelper helper;

    @Override
    public boolean onCreate() {
        return true;
    }

    private synchronized SQLiteDatabase database() {
        if (helper == null) {
            helper = new DatabaseHelper(getContext(), DATABASE_NAME, null, DATABASE_VERSION);
        }
        return helper.openWritable();
    }

    /** The tables of the cache database over the given connection. */
    public static CacheTable[] tables(SQLiteDatabase db) {
        // Lists the same three tables that table(uri) routes to, so a new table must be added in
        // both places.
        return new CacheTable[] { new AdsInfoDao(db), new PtzFavoriteTable(db), new CameraApCacheTable(db) };
    }

    private CacheTable table(Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (segments.isEmpty()) {
            throw new IllegalArgumentException("Unknown URL " + uri);
        }
        SQLiteDatabase db = database();
        // An empty path or an unknown first segment throws IllegalArgumentException to the caller.
        switch (segments.get(0)) {
            case "adsinfo":
                return new AdsInfoDao(db);
            case "ptzfavorite":
                return new PtzFavoriteTable(db);
            case "apcameracaches":
                return new CameraApCacheTable(db);
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }
    }

    /** Adds "_id=N" for ".../id/N" URIs. */
    private static String selection(Uri uri, String selection) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() == 3 && "id".equals(segments.get(1))) {
            // Long.parseLong throws NumberFormatException for a non-numeric N. Example:
            // ".../ptzfavorite/id/7" with "name=?" gives "_id=7 AND (name=?)"; the parentheses
            // stop an OR in the caller's text from reaching rows other than 7.
            String byId = BaseColumns._ID + "=" + Long.parseLong(segments.get(2));
            return TextUtils.isEmpty(selection) ? byId : byId + " AND (" + selection + ")";
        }
        return selection;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = table(uri).query(projection, selection(uri, selection), selectionArgs, sortOrder);
        if (cursor != null && getContext() != null) {
            // Ties the cursor to the notifyChange calls made by insert, update and delete on the
            // same URI.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (segments.isEmpty()) {
            return null;
        }
        // Chosen by segment count alone. Example: ".../adsinfo" gives
        // "vnd.android.cursor.dir/com.pixplus.aws.provider.cache.adsinfo", and ".../adsinfo/id/3"
        // gives the item form.
        String kind = segments.size() == 3 ? "vnd.android.cursor.item/" : "vnd.android.cursor.dir/";
        return kind + AUTHORITY + "." + segments.get(0);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri row = table(uri).insert(values);
        // Insert always notifies; delete and update notify only when a row changed.
        notifyChange(uri);
        return row;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = table(uri).delete(selection(uri, selection), selectionArgs);
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = table(uri).update(values, selection(uri, selection), selectionArgs);
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    private void notifyChange(Uri uri) {
        if (getContext() != null) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
    }
}
