/*
 * Opens the app's encrypted SQLCipher cache database and creates its tables on first use. The file
 * name is the given name plus a suffix computed before the superclass is built. dbSuffix, which is
 * passed to SQLCipher as the passphrase, is prepared afterwards. The constructor then loads the
 * native libraries and opens the database at once, so onCreate runs each CacheTable's createTable
 * when the file is new.
 */
package com.arcsoft.closeli.database;

import android.content.Context;
import android.os.Build;

import com.arcsoft.closeli.AppConfig;
import com.arcsoft.closeli.database.db.CacheProvider;
import com.arcsoft.closeli.database.db.CacheTable;
import com.arcsoft.closeli.database.db.DatabaseKey;
import com.arcsoft.closeli.utils.PrefsHelper;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    private String dbSuffix = "";

    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name + buildSuffix(context), factory, version);
        // prepareSuffix must run before openWritable, and loadLibs before any open, or the
        // database is opened without its key or without its native code.
        prepareSuffix(context);
        SQLiteDatabase.loadLibs(context);
        openWritable();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (CacheTable table : CacheProvider.tables(db)) {
            table.createTable();
        }
    }

    private void prepareSuffix(Context context) {
        // A key comes from DatabaseKey only above API 15; otherwise dbSuffix keeps its initial
        // value.
        if (Build.VERSION.SDK_INT > 15) {
            DatabaseKey.init(context);
            dbSuffix = DatabaseKey.getSuffix();
        }
    }

    /**
     * Holds the stored SDK level for the process, read from preferences on first use.
     */
    private static int storedSdkVersion = -1;

    private static String buildSuffix(Context context) {
        if (AppConfig.localPlaybackEnabled) {
            PrefsHelper prefs = PrefsHelper.get(context, "GeneralInfo");

            if(storedSdkVersion < 0) {
                storedSdkVersion = prefs.getInt("SystemVersion", 0);
            }

            // Example: with no stored level, SDK 23 and an alternate package, 23 is saved and the
            // suffix is .23pp_, so a name cache becomes cache.23pp_.
            if (storedSdkVersion <= 0) {
                prefs.putInt("SystemVersion", Build.VERSION.SDK_INT).apply();
                return "." + Build.VERSION.SDK_INT + getNamePrefix();
            }

            // A database first made at API 15 or lower moves to a name tagged with the current
            // level once the device is above 15. The cached field is not refreshed, so later calls
            // in this process take this branch again and get the same result.
            if (storedSdkVersion <= 15 && Build.VERSION.SDK_INT > 15) {
                prefs.putInt("SystemVersion", Build.VERSION.SDK_INT).apply();
                return "." + Build.VERSION.SDK_INT + getNamePrefix();
            }

            return "." + storedSdkVersion + getNamePrefix();
        }

        // Without local playback, no level is added, only the package tag.
        return getNamePrefix();
    }

    private static String getNamePrefix() {

        if (AppConfig.isAltPackage) {
            return "pp_";
        }

        return "";
    }

    public SQLiteDatabase openReadable() {
        return super.getReadableDatabase(dbSuffix);
    }

    public SQLiteDatabase openWritable() {
        return super.getWritableDatabase(dbSuffix);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

}
