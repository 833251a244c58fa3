/*
 * Checks how the device list is kept in the app's database through CameraInfoDao and the provider.
 * Opening the main screen stores the cloud's list. A refresh of type TYPE_DB rebuilds
 * DeviceManager from those rows. A cloud refresh renames rows and drops devices the cloud no
 * longer lists, and saveDevice updates a single row. Before each test, seed builds the cloud state
 * again with one own device and one device shared by another account. A last test checks that the
 * cache database has an index on each of its tables.
 */
package com.privarex.devicecomponents.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.database.Cursor;

import com.arcsoft.closeli.database.DatabaseHelper;
import com.arcsoft.closeli.database.db.CacheProvider;
import com.arcsoft.closeli.dhmain2.MainScreenTestBase;
import com.arcsoft.closeli.utils.PrefsHelper;
import com.privarex.devicecomponents.Device;
import com.privarex.devicecomponents.DeviceManager;
import com.v2.cloud.standin.CloudStateAccess;

import net.sqlcipher.database.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class DeviceDbTest extends MainScreenTestBase {
    private static final String OWN = "xxxxS_00000000cc01";
    private static final String SHARED = "xxxxS_00000000cc02";

    private ContentResolver resolver;

    @Before
    public void seed() {
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
        CloudStateAccess.clear(cloud);
        cloud.addAccount(USER, "secret1");
        cloud.addAccount("friend@test.com", "secret1");
        cloud.addDevice(USER, OWN, "Front door");
        cloud.addDevice("friend@test.com", SHARED, "Friend's hall");
        cloud.shareDevice(SHARED, USER);
        // The flag is committed before any test opens the main screen.
        PrefsHelper.getInstance(RuntimeEnvironment.getApplication(), "GeneralInfo").putBoolean("SHOW_PRIVACY_POLICY", true).commit();
    }

    /** The stored row of the device, read back through the provider as DeviceManager does. */
    private Device stored(String srcId) {
        // Scans all rows read for "test" and returns the first with the given source id, or null
        // when there is none.
        for (Device d : CameraInfoDao.queryAllCameras(resolver, "test")) {
            if (d.getSrcId().equals(srcId)) {
                return d;
            }
        }
        return null;
    }

    @Test
    public void mainScreenStoresTheListAndTheNextStartReadsItBack() throws Exception {
        openMain();
        waitFor(() -> stored(OWN) != null && stored(SHARED) != null);
        assertEquals("Front door", stored(OWN).getName());
        // The own device has share state 0, and the device shared by the friend is a private
        // share.
        assertEquals(0, stored(OWN).getShareState());
        assertTrue(stored(SHARED).isPrivateShare());

        // the next start shows the stored list before the cloud answers
        DeviceManager.getInstance().clear();
        DeviceManager.getInstance().refresh(DeviceManager.RefreshType.TYPE_DB, null, 0, null);
        waitFor(() -> DeviceManager.getInstance().getDevices().size() == 2);
        Device shared = DeviceManager.getInstance().getDevice(null, SHARED);
        assertEquals("Friend's hall", shared.getName());
        assertTrue(shared.isPrivateShare());
    }

    @Test
    public void refreshUpdatesRenamedRowsAndDropsDevicesTheCloudNoLongerHas() throws Exception {
        openMain();
        waitFor(() -> stored(SHARED) != null);
        cloud.getDevice(OWN).name = "Back door";
        // Renaming in the cloud and ending the share set up both changes the refresh must carry
        // into the rows.
        CloudStateAccess.unshare(cloud, SHARED);
        DeviceManager.getInstance().refreshDevices();
        waitFor(() -> stored(SHARED) == null && stored(OWN) != null && "Back door".equals(stored(OWN).getName()));
        // Only the own device's row is left.
        assertEquals(1, CameraInfoDao.queryAllCameras(resolver, "test").size());

        // a single changed device goes through DbWorker's update
        Device own = DeviceManager.getInstance().getDevice(null, OWN);
        own.setName("Garage");
        DeviceManager.getInstance().saveDevice(own);
        waitFor(() -> "Garage".equals(stored(OWN).getName()));
    }

    @Test
    public void cacheDatabaseIndexesEachOfItsTables() {
        // Opens cache.db at version 1 through the app's helper.
        SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication(), "cache.db", null, 1).openWritable();
        Set<String> indexed = new HashSet<>();
        // Indexes whose sql is null are the ones SQLite makes by itself, so only declared indexes
        // are counted.
        Cursor c = db.rawQuery("select tbl_name from sqlite_master where type='index' and sql is not null", null);
        while (c.moveToNext()) {
            indexed.add(c.getString(0));
        }
        c.close();
        // The set holds each table at most once, so this compares the number of tables that have
        // an index with the number of cache tables.
        assertEquals(CacheProvider.tables(db).length, indexed.size());
    }
}
