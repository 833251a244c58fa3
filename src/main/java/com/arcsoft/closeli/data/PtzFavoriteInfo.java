/*
 * Reads one saved pan/tilt preset out of a database row. fromCursor copies each column of the
 * cursor's current row into a new object through two lookup helpers, and the getters then return
 * those copies; nothing is written back.
 */
package com.arcsoft.closeli.data;

import android.database.Cursor;

import com.arcsoft.closeli.database.PtzFavoriteTable;

/**
 * A saved PTZ position (preset) of a camera: pan/tilt, name, picture, creation time, status.
 */
public class PtzFavoriteInfo {
    private String ptzId;
    private String srcId;
    private String name;
    private String picUrl;
    private String createdTime;
    private int tilt;
    private int pan;
    private int status;

    /**
     * Reads the row the cursor already points at, so the caller has to position it first; the
     * cursor is neither moved nor closed here.
     */
    public static PtzFavoriteInfo fromCursor(Cursor cursor) {
        PtzFavoriteInfo info = new PtzFavoriteInfo();
        info.ptzId = string(cursor, PtzFavoriteTable.Column.PTZID);
        info.srcId = string(cursor, PtzFavoriteTable.Column.SRCID);
        info.name = string(cursor, PtzFavoriteTable.Column.NAME);
        info.picUrl = string(cursor, PtzFavoriteTable.Column.PICURL);
        info.createdTime = string(cursor, PtzFavoriteTable.Column.CREATEDTIME);
        info.tilt = integer(cursor, PtzFavoriteTable.Column.TILT);
        info.pan = integer(cursor, PtzFavoriteTable.Column.PAN);
        info.status = integer(cursor, PtzFavoriteTable.Column.STATUS);
        return info;
    }

    private static String string(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        // getColumnIndex returns -1 for a column missing from the projection, so a narrower query
        // yields null instead of throwing.
        return index < 0 ? null : cursor.getString(index);
    }

    private static int integer(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        // A missing pan, tilt or status column reads as 0, the same as a stored 0.
        return index < 0 ? 0 : cursor.getInt(index);
    }

    public String getPtzId() { return ptzId; }
    public String getSrcId() { return srcId; }
    public String getName() { return name; }
    public String getPicUrl() { return picUrl; }
    public String getCreatedTime() { return createdTime; }
    public int getTilt() { return tilt; }
    public int getPan() { return pan; }
    public int getStatus() { return status; }
}
