/*
 * Creates and migrates the single SQLite file that backs DeviceDBProvider, holding one camera
 * table. onCreate builds the current schema for a fresh install. onUpgrade only adds columns when
 * moving up to version 2.
 */
package com.privarex.devicecomponents.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CameraDbOpenHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "device.cb";
	private static final int DATABASE_VERSION = 2;

	public CameraDbOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Columns are declared in the same order as CameraContract.cameraColumns, which the
		// positional reads in cursorToDeviceInfo rely on. Changing the order here without changing
		// both of them shifts every index read.
		db.execSQL("CREATE TABLE " + CameraContract.CAMERA_V2_TABLE_NAME
				+ " (" + "_id" + " INTEGER PRIMARY KEY," + "email" + " TEXT,"
				+ "name" + " TEXT," + "resourceid" + " TEXT," + "deviceid"
				+ " TEXT," + "online" + " TEXT," + "livepreviewurl" + " TEXT,"
				+ "thumbnailurl" + " TEXT," + "latestdvrcheckedtime" + " TEXT,"
				+ "feature" + " INTEGER," + "serviceid" + " INTEGER,"
				+ "timezone" + " TEXT," + "dvrdays" + " INTEGER,"
				+ "dvrstatus" + " INTEGER," + "dvrservicename" + " TEXT,"
				+ "sortindex" + " INTEGER," + "timestamp" + " TEXT,"
				+ "hdvideo" + " TEXT," + "storeId" + " INTEGER,"
				+ "storeName" + " TEXT," + "cityName" + " TEXT,"
				+ "provinceName" + " TEXT," + "followType" + " INTEGER,"
				+ "friendlyId" + " TEXT," + "provinceId" + " INTEGER,"
				+ "cityId" + " INTEGER," + "countryId" + " INTEGER,"
				+ "companyId" + " INTEGER," + "sharestatus" + " INTEGER,"
				+ "shareid" + " TEXT," + "hemu_smb_store_token" + " TEXT,"
				+ "supportLiveCtrl" + " INTEGER,"
				+ "supportViewTimeline" + " INTEGER,"
				+ "parent_mac" + " TEXT,"
				+ "model" + " TEXT,"
				+ "device_tag" + " TEXT,"
				+ "sort_id" + " TEXT"
				+ ");");
		// Despite its name, this index covers resourceid, the column that the update and delete
		// selections match on together with email.
		db.execSQL("create index if not exists " + "email_index" + " on "
				+ CameraContract.CAMERA_V2_TABLE_NAME + "(" + "resourceid" + ");");

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only an upgrade whose target is version 2 does anything. It adds the four trailing TEXT
		// columns from onCreate, so an upgraded table ends with the same column set as a fresh
		// one. For example, going from 1 to 2 adds parent_mac, model, device_tag and sort_id. Any
		// other target version leaves the table untouched.
		if (DATABASE_VERSION == newVersion && newVersion > oldVersion) {
			db.execSQL(String.format("ALTER TABLE %s ADD  %s TEXT;",
					CameraContract.CAMERA_V2_TABLE_NAME, "parent_mac"));
			db.execSQL(String.format("ALTER TABLE %s ADD  %s TEXT;",
					CameraContract.CAMERA_V2_TABLE_NAME, "model"));
			db.execSQL(String.format("ALTER TABLE %s ADD  %s TEXT;",
					CameraContract.CAMERA_V2_TABLE_NAME, "device_tag"));
			db.execSQL(String.format("ALTER TABLE %s ADD  %s TEXT;",
					CameraContract.CAMERA_V2_TABLE_NAME, "sort_id"));
		}

	}

}
