/*
 * Exposes the camera table through a ContentProvider and ignores the incoming Uri, so every call
 * acts on CameraContract.CAMERA_V2_TABLE_NAME. onCreate opens one writable database that all
 * methods share. Batches go through applyBatchInTransaction, which makes each batch all or
 * nothing.
 */
package com.privarex.devicecomponents.database;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.ArrayList;

public class DeviceDBProvider extends ContentProvider {
	private SQLiteOpenHelper dbHelper;
	private SQLiteDatabase database;

	@Override
	public boolean onCreate() {
		dbHelper = new CameraDbOpenHelper(getContext());
		database = dbHelper.getWritableDatabase();
		return true;
	}

	/**
	 * No MIME type is reported for any Uri.
	 */
	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		// A null projection is replaced by cameraColumns, which gives the fixed column order that
		// cursorToDeviceInfo reads by position.
		Cursor cursor = database.query(
				CameraContract.CAMERA_V2_TABLE_NAME,
				projection == null ? CameraContract.cameraColumns : projection,
				selection, selectionArgs, null, null, sortOrder);
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long rowId = database.insert(CameraContract.CAMERA_V2_TABLE_NAME,
				null, values);
		// SQLiteDatabase.insert returns -1 on failure, which yields null here. On success, row 7
		// yields ".../camera/id/7" under cameraIdUri.
		if (rowId > 0)
			return ContentUris
					.withAppendedId(CameraContract.cameraIdUri, rowId);
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = database.delete(CameraContract.CAMERA_V2_TABLE_NAME,
				selection, selectionArgs);
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int count = database.update(CameraContract.CAMERA_V2_TABLE_NAME, values,
				selection, selectionArgs);
		return count;
	}

	@Override
	public ContentProviderResult[] applyBatch(
			ArrayList<ContentProviderOperation> operations)
			throws OperationApplicationException {
		return applyBatchInTransaction(operations);
	}

	/**
	 * super.applyBatch applies each operation through this provider's insert, update and delete on
	 * the same database, so all of them join this transaction. If any operation throws,
	 * setTransactionSuccessful is skipped, endTransaction rolls back everything, and the exception
	 * reaches the caller.
	 */
	public ContentProviderResult[] applyBatchInTransaction(
			ArrayList<ContentProviderOperation> operations)
			throws OperationApplicationException {
		ContentProviderResult[] result = null;
		database.beginTransaction();
		try {
			result = super.applyBatch(operations);
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
		return result;
	}

}
