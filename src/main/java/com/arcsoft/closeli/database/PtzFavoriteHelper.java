/*
 * Static helpers that keep saved PTZ favorites for cameras in the cache content provider. save
 * upserts a PtzFavoriteInfo keyed by its ptz id, using exists, which reads rows from queryByPtzId,
 * to choose between update and insert. deleteByPtzId removes rows by the same key. getBySrcId
 * collects every favorite whose srcId matches and converts each row with
 * PtzFavoriteInfo.fromCursor.
 */
package com.arcsoft.closeli.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.arcsoft.closeli.Logger;
import com.arcsoft.closeli.data.PtzFavoriteInfo;

import java.util.ArrayList;

public class PtzFavoriteHelper {

    private static String TAG = "PtzFavoriteInfoHelper";

    /**
     * @param cr ContentResolver
     * @param ptzFavoriteInfo current ptz favorite information
     */
    public static void save(ContentResolver cr, PtzFavoriteInfo ptzFavoriteInfo) {
        if(cr == null || ptzFavoriteInfo == null){
            return;
        }

        String selection = String.format("%s=?", PtzFavoriteTable.Column.PTZID);
        // Used only by the update branch. PTZID stays out of the values then, and is added just
        // before an insert.
        String[] selectionArgs = new String[] { String.valueOf(ptzFavoriteInfo.getPtzId()) };

        ContentValues values = new ContentValues();
        values.put(PtzFavoriteTable.Column.NAME, ptzFavoriteInfo.getName());
        values.put(PtzFavoriteTable.Column.TILT, ptzFavoriteInfo.getTilt());
        values.put(PtzFavoriteTable.Column.PAN, ptzFavoriteInfo.getPan());
        values.put(PtzFavoriteTable.Column.SRCID, ptzFavoriteInfo.getSrcId());
        values.put(PtzFavoriteTable.Column.STATUS, ptzFavoriteInfo.getStatus());
        values.put(PtzFavoriteTable.Column.PICURL, ptzFavoriteInfo.getPicUrl());
        values.put(PtzFavoriteTable.Column.CREATEDTIME, ptzFavoriteInfo.getCreatedTime());

        if (exists(cr, ptzFavoriteInfo.getPtzId())) {
            cr.update(PtzFavoriteTable.CONTENT_URI,
                    values, selection, selectionArgs);
        } else {
            values.put(PtzFavoriteTable.Column.PTZID, ptzFavoriteInfo.getPtzId());
            cr.insert(PtzFavoriteTable.CONTENT_URI,
                    values);
        }
    }


    /**
     * Check if record with specified ptzId exists in cache DB.
     *
     * @param cr ContentResolver
     */
    public static boolean exists(ContentResolver cr, String ptzId) {
        Cursor cursor = queryByPtzId(cr, ptzId);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    // Index 1 is PTZID in PtzFavoriteTable's default projection, which applies
                    // because queryByPtzId passes none. The check ignores case, and finally closes
                    // the cursor even on the early return.
                    if (ptzId.equalsIgnoreCase(cursor.getString(1))) {
                        return true;
                    }
                }
            } finally {
                cursor.close();
            }
        }

        return false;
    }

    /**
     * Query ptz favorites with specified ptzId.
     */
    public static Cursor queryByPtzId(ContentResolver cr, String ptzId) {
        String selection = String.format("%s=?", PtzFavoriteTable.Column.PTZID);
        // A null projection selects the table's default columns, which exists relies on.
        String[] selectionArgs = new String[] { ptzId };
        return cr.query(PtzFavoriteTable.CONTENT_URI,
                null, selection, selectionArgs, null);
    }


    /**
     * Delete all records with specified ptzId.
     */
    public static void deleteByPtzId(ContentResolver cr, String ptzId) {
        String selection = String.format("%s=?", PtzFavoriteTable.Column.PTZID);
        String[] selectionArgs = new String[] {ptzId};

        cr.delete(PtzFavoriteTable.CONTENT_URI, selection, selectionArgs);
    }


    public static ArrayList<PtzFavoriteInfo> getBySrcId(ContentResolver cr, String srcId) {
        ArrayList<PtzFavoriteInfo> list = new ArrayList<PtzFavoriteInfo>();
        String selection = String.format("%s=?", PtzFavoriteTable.Column.SRCID);
        String[] selectionArgs = new String[] {srcId};

        // No sort order is passed, so the list follows whatever order the provider returns.
        Cursor cursor = cr.query(PtzFavoriteTable.CONTENT_URI,
                null, selection, selectionArgs, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    // A row that fails to convert is printed and dropped, and the rest of the list
                    // is kept.
                    try {
                        list.add(PtzFavoriteInfo.fromCursor(cursor));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } while (cursor.moveToNext());
            }

            cursor.close();
        } else {
            // A null cursor is logged with the selection and srcId, and the empty list is
            // returned.
            Logger.info(TAG, String.format("Cursor is null: %1$s, %2$s, %3$s",
                   PtzFavoriteTable.CONTENT_URI, selection, srcId));
        }

        return list;
    }

}
