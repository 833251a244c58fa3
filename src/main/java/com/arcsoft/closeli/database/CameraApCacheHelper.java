/*
 * Static helpers that cache per-camera connection details, keyed by MAC address, in the AP-camera
 * cache table through the content provider. save builds a full set of values from a
 * CameraInfoItem, then uses exists to choose between updating the row with that MAC and inserting
 * a new one. updateName and updatePassword each rewrite a single column of an existing row. getAll
 * turns every row back into a CameraInfoItem with CameraApCacheTable.fromCursor, and queryByMac
 * and deleteByMac offer the keyed read and delete.
 */
package com.arcsoft.closeli.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.arcsoft.closeli.Logger;
import com.arcsoft.closeli.dhmain2.item.CameraInfoItem;

import java.util.ArrayList;

public class CameraApCacheHelper {

    private static String TAG = "CameraAPCacheDbHelper";

    /**
     * @param cameraInfoItem Camera information.
     */
    public static void save(ContentResolver cr, CameraInfoItem cameraInfoItem) {
        if (cr == null || cameraInfoItem == null) {
            return;
        }

        String selection = String.format("%s=?", CameraApCacheTable.Column.MAC);
        // String.valueOf turns a null MAC into the text null rather than a null argument.
        String[] selectionArgs = new String[] { String.valueOf(cameraInfoItem.getMac2()) };

        ContentValues values = new ContentValues();
        values.put(CameraApCacheTable.Column.IP, cameraInfoItem.getIp2());
        values.put(CameraApCacheTable.Column.PORT, cameraInfoItem.getPort2());
        values.put(CameraApCacheTable.Column.IV, cameraInfoItem.getIv());
        values.put(CameraApCacheTable.Column.KEY, cameraInfoItem.getKey());
        values.put(CameraApCacheTable.Column.NAME, cameraInfoItem.getName());
        values.put(CameraApCacheTable.Column.SSID, cameraInfoItem.getSrcId());
        values.put(CameraApCacheTable.Column.FEATURE, cameraInfoItem.getSupport());
        values.put(CameraApCacheTable.Column.HD, cameraInfoItem.getHd());
        values.put(CameraApCacheTable.Column.ROTATE, cameraInfoItem.getRotate());
        // The subtitle and description fields are stored in the account and pwd columns.
        // fromCursor reads them back into the same fields, so both sides must change together.
        values.put(CameraApCacheTable.Column.ACCOUNT, cameraInfoItem.getSubtitle());
        values.put(CameraApCacheTable.Column.PWD, cameraInfoItem.getDescription());

        // The update branch keeps MAC out of the values because the selection already fixes it.
        // MAC is added only for a new row.
        if (exists(cr, cameraInfoItem.getMac2())) {
            cr.update(CameraApCacheTable.CONTENT_URI,
                    values, selection, selectionArgs);
        } else {
            values.put(CameraApCacheTable.Column.MAC, cameraInfoItem.getMac2());
            cr.insert(CameraApCacheTable.CONTENT_URI, values);
        }
    }

    public static void updateName(ContentResolver cr, String macAddress, String name) {
        // An empty MAC or name makes this a no-op. An unknown MAC updates zero rows and adds
        // nothing.
        if (cr == null || TextUtils.isEmpty(macAddress) || TextUtils.isEmpty(name)) {
            return;
        }

        String selection = String.format("%s=?", CameraApCacheTable.Column.MAC);
        String[] selectionArgs = new String[] { macAddress };

        ContentValues values = new ContentValues();
        values.put(CameraApCacheTable.Column.NAME, name);

        cr.update(CameraApCacheTable.CONTENT_URI,
                values, selection, selectionArgs);
    }

    public static void updatePassword(ContentResolver cr, String macAddress, String password) {
        // Same rules as updateName, applied to the pwd column.
        if (cr == null || TextUtils.isEmpty(macAddress) || TextUtils.isEmpty(password)) {
            return;
        }

        String selection = String.format("%s=?", CameraApCacheTable.Column.MAC);
        String[] selectionArgs = new String[] { macAddress };

        ContentValues values = new ContentValues();
        values.put(CameraApCacheTable.Column.PWD, password);

        cr.update(CameraApCacheTable.CONTENT_URI,
                values, selection, selectionArgs);
    }

    public static ArrayList<CameraInfoItem> getAll(ContentResolver cr) {
        ArrayList<CameraInfoItem> list = new ArrayList<CameraInfoItem>();
        Cursor cursor = cr.query(CameraApCacheTable.CONTENT_URI,
                null, null, null, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    // A row that fails to convert is printed and skipped, so the list holds only
                    // rows read in full.
                    try {
                        list.add(CameraApCacheTable.fromCursor(cursor));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } while (cursor.moveToNext());
            }

            cursor.close();
        } else {
            // A null cursor yields an empty list and a log line.
            Logger.info(TAG, String.format("Cursor is null: %1$s, %2$s, %3$s", CameraApCacheTable.CONTENT_URI, "", ""));
        }

        return list;
    }

    /**
     * Check if record with specified macAddress exists in cache DB.
     * 
     * @param cr ContentResolver
     */
    public static boolean exists(ContentResolver cr, String macAddress) {
        Cursor cursor = queryByMac(cr, macAddress);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    // The MAC column is found by name and the match ignores case. finally closes
                    // the cursor on every path, including the early return.
                    if (macAddress.equalsIgnoreCase(cursor.getString(cursor.getColumnIndex(CameraApCacheTable.Column.MAC)))) {
                        return true;
                    }
                }
            } finally {
                cursor.close();
            }
        }

        return false;
    }

    public static Cursor queryByMac(ContentResolver cr, String macAddress) {
        String selection = String.format("%s=?", CameraApCacheTable.Column.MAC);
        String[] selectionArgs = new String[] { macAddress };
        return cr.query(CameraApCacheTable.CONTENT_URI,
                null, selection, selectionArgs, null);
    }

    public static int deleteByMac(ContentResolver cr, String macAddress) {
        String selection = String.format("%s=?", CameraApCacheTable.Column.MAC);
        String[] selectionArgs = new String[] {macAddress};
        // Returns the number of rows removed, or 0 when no row has that MAC.
        return cr.delete(CameraApCacheTable.CONTENT_URI, selection, selectionArgs);
    }
}
