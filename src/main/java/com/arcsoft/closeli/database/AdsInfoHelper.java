/*
 * Static helpers that keep the cached splash ad in the cache content provider and rebuild it as a
 * SplashAd. saveAds updates an existing ad by its id. For a new id it first clears the table, so
 * this path leaves at most one ad stored, and getAds then reads the first row back.
 * updateImagePath patches the local image path of an ad that is already stored. exists and
 * queryByAdsId give the keyed lookup that the writes depend on.
 */
package com.arcsoft.closeli.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.arcsoft.closeli.splash.SplashAd;

public class AdsInfoHelper {

    private static String TAG = "AdsInfoHelper";

    /**
     * @param adsInfo current ads information
     */
    public static void saveAds(ContentResolver cr, SplashAd adsInfo) {
        if(cr == null || adsInfo == null){
            return;
        }

        // This selection and its argument target the row whose ADS_ID matches this ad; only the
        // update branch uses them.
        String selection = String.format("%s=?", AdsInfoDao.Column.ADS_ID);
        String[] selectionArgs = new String[] { String.valueOf(adsInfo.getAdId()) };

        ContentValues values = new ContentValues();
        values.put(AdsInfoDao.Column.NAME, adsInfo.getName());
        // The boolean is written to an INTEGER column, and getAds turns it back into true when the
        // stored value is above zero.
        values.put(AdsInfoDao.Column.SKIPPABLE, adsInfo.isSkippable());
        values.put(AdsInfoDao.Column.REDIRECT_URL, adsInfo.getRedirectUrl());
        values.put(AdsInfoDao.Column.LOGOUT_REDIRECT_URL, adsInfo.getLogoutRedirectUrl());
        values.put(AdsInfoDao.Column.DURATION, adsInfo.getDuration());
        values.put(AdsInfoDao.Column.START_TIME, adsInfo.getStartTime());
        values.put(AdsInfoDao.Column.END_TIME, adsInfo.getEndTime());
        values.put(AdsInfoDao.Column.IMAGE_URL, adsInfo.getImageUrl());
        values.put(AdsInfoDao.Column.LOCAL_IMAGE_PATH, adsInfo.getLocalImagePath());

        // The update branch leaves ADS_ID out of the values because the selection already pins it.
        if (exists(cr, String.valueOf(adsInfo.getAdId()))) {
            cr.update(AdsInfoDao.CONTENT_URI,
                    values, selection, selectionArgs);
        } else {
            // Only keep one record
            deleteAll(cr);

            // The id is added only here, after deleteAll, so a new ad replaces whatever was
            // cached.
            values.put(AdsInfoDao.Column.ADS_ID, adsInfo.getAdId());
            cr.insert(AdsInfoDao.CONTENT_URI,
                    values);
        }
    }

    public static void updateImagePath(ContentResolver cr, int adsId, String imgPath) {
        // A null resolver or an ad id of 0 is ignored. Nothing is inserted when no row has that
        // id.
        if (cr == null || adsId == 0) {
            return;
        }

        String selection = String.format("%s=?", AdsInfoDao.Column.ADS_ID);
        String[] selectionArgs = new String[] { String.valueOf(adsId) };

        ContentValues values = new ContentValues();
        values.put(AdsInfoDao.Column.LOCAL_IMAGE_PATH, imgPath);

        if (exists(cr, String.valueOf(adsId))) {
            cr.update(AdsInfoDao.CONTENT_URI,
                    values, selection, selectionArgs);
        }
    }

    /**
     * Check if record with specified adsId exists in cache DB.
     * 
     * @param cr ContentResolver
     */
    public static boolean exists(ContentResolver cr, String adsId) {
        Cursor cursor = queryByAdsId(cr, adsId);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    // Column index 1 is ADS_ID under the default projection, which applies because
                    // queryByAdsId passes none. The comparison ignores case, and finally closes
                    // the cursor even on the early true return.
                    if (adsId.equalsIgnoreCase(cursor.getString(1))) {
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
     * Query ads with specified adsId.
     */
    public static Cursor queryByAdsId(ContentResolver cr, String adsId) {
        String selection = String.format("%s=?", AdsInfoDao.Column.ADS_ID);
        String[] selectionArgs = new String[] { adsId };
        return cr.query(AdsInfoDao.CONTENT_URI,
                null, selection, selectionArgs, null);
    }

    /**
     * Delete all records.
     */
    public static void deleteAll(ContentResolver cr) {
        // A null selection and null arguments match every row.
        cr.delete(AdsInfoDao.CONTENT_URI, null, null);
    }

    public static SplashAd getAds(ContentResolver cr) {
        SplashAd adsInfo = null;
        // No sort order is given, so when there are several rows the first one returned is used.
        // The insert path of saveAds leaves just one.
        Cursor cursor = cr.query(AdsInfoDao.CONTENT_URI, 
                null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // If reading a column throws, the exception is swallowed and the partly filled
                // SplashAd is still returned. An empty cursor gives null.
                try {
                    adsInfo = new SplashAd();
                    adsInfo.setAdId(cursor.getInt(cursor.getColumnIndex(AdsInfoDao.Column.ADS_ID)));
                    adsInfo.setName(cursor.getString(cursor.getColumnIndex(AdsInfoDao.Column.NAME)));
                    adsInfo.setSkippable(cursor.getInt(cursor.getColumnIndex(AdsInfoDao.Column.SKIPPABLE)) > 0);
                    adsInfo.setRedirectUrl(cursor.getString(cursor.getColumnIndex(AdsInfoDao.Column.REDIRECT_URL)));
                    adsInfo.setLogoutRedirectUrl(cursor.getString(cursor.getColumnIndex(AdsInfoDao.Column.LOGOUT_REDIRECT_URL)));
                    adsInfo.setDuration(cursor.getInt(cursor.getColumnIndex(AdsInfoDao.Column.DURATION)));
                    adsInfo.setStartTime(cursor.getLong(cursor.getColumnIndex(AdsInfoDao.Column.START_TIME)));
                    adsInfo.setEndTime(cursor.getLong(cursor.getColumnIndex(AdsInfoDao.Column.END_TIME)));
                    adsInfo.setImageUrl(cursor.getString(cursor.getColumnIndex(AdsInfoDao.Column.IMAGE_URL)));
                    adsInfo.setLocalImagePath(cursor.getString(cursor.getColumnIndex(AdsInfoDao.Column.LOCAL_IMAGE_PATH)));
                } catch (Exception e) {
                }
            }
            cursor.close();
        }

        return adsInfo;
    }
}
