/*
 * Reads and writes camera rows through a ContentResolver at CameraContract.cameraUri. Most reads
 * and deletes are limited to the email from AppContext, with null treated as an empty string.
 * syncCameras compares the stored rows with a server list by source id and sends one batch of
 * updates, inserts and deletes to CameraContract.authority. DbWorker then calls deleteStaleCameras
 * with the timestamp from that pass. cursorToDeviceInfo turns each row back into a Device from the
 * column order in CameraContract.cameraColumns.
 */
package com.privarex.devicecomponents.database;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.privarex.devicecomponents.Device;
import com.v2.clhttpclient.AppContext;
import com.v2.clsdk.common.Logger;

import java.util.ArrayList;
import java.util.List;

public class CameraInfoDao {

	/**
	 * Passes a null projection so the provider returns every cameraColumns entry in order, which
	 * cursorToDeviceInfo needs. Rows come back sorted by sortindex ascending, and the caller must
	 * close the cursor.
	 */
	private static Cursor queryCameras(ContentResolver resolver) {
		AppContext app = AppContext.getInstance();
		String email = app.getEmail();
		if (email == null) {
			email = "";
		}
		String[] selectionArgs = { email };
		String cameraEmailCondition = "email=?";
		String sortOrder = "sortindex ASC";
		Cursor cursor = resolver.query(CameraContract.cameraUri, null,
				cameraEmailCondition, selectionArgs, sortOrder);
		return cursor;
	}

	/**
	 * Returns true when at least one row with the current email and this resource id was removed,
	 * and false when none matched.
	 */
	public static boolean deleteCamera(ContentResolver resolver,
			String resourceId) {

		AppContext app = AppContext.getInstance();
		String email = app.getEmail();
		if (email == null) {
			email = "";
		}

		String where = "email=? AND resourceid=?";
		String[] whereArgs = { email, resourceId };
		int count = resolver.delete(CameraContract.cameraUri, where, whereArgs);
		if (count > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Removes every row of the current account whose timestamp differs from the given one. For
	 * example, rows stamped 400 and 500 with timeStamp 500 lose the 400 row. Under SQL comparison
	 * rules, a row with a null timestamp does not match <> and is kept.
	 */
	static boolean deleteStaleCameras(ContentResolver resolver,
			String timeStamp) {

		AppContext app = AppContext.getInstance();
		String email = app.getEmail();
		if (email == null) {
			email = "";
		}

		String where = "email=? AND timestamp<>?";
		String[] whereArgs = { email, timeStamp };
		int count = resolver.delete(CameraContract.cameraUri, where, whereArgs);
		if (count > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * func_name only appears in the debug log. The result is empty when the cursor is null or has
	 * no rows. The finally block closes the cursor even if building a Device throws.
	 */
	public static ArrayList<Device> queryAllCameras(ContentResolver resolver,
			String func_name) {
		ArrayList<Device> devices = new ArrayList<Device>();
		Cursor cursor = null;
		try {

			cursor = queryCameras(resolver);

			if (cursor != null) {
				Logger.debug("CameraInfoHelper", String.format(
						"email = %s, size = %s, func = %s",
						AppContext.getInstance().getEmail(), cursor.getCount(), func_name));
			}
			boolean has = cursor != null && cursor.moveToFirst();
			if (has) {
				do {
					Device device = cursorToDeviceInfo(cursor);
					devices.add(device);
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return devices;
	}

	/**
	 * Returns false for a null or empty list and for any exception, including a failed batch.
	 * Otherwise it returns true only if some server device was not stored yet. For example, stored
	 * A and B with server B and C give: update B, insert C, delete A, and the result is true.
	 */
	static boolean syncCameras(ContentResolver resolver,
			List<Device> serverList) {
		if (serverList == null || serverList.size() <= 0) {
			return false;
		}
		boolean hasAddnew = false;
		try {
			ArrayList<Device> localList = queryAllCameras(resolver,
					"updateCameras");// query in database
			List<String> existList = new ArrayList<String>();
			List<String> recieveList = new ArrayList<String>();

			for (Device info : localList) {
				existList.add(info.getSrcId());
			}
			Logger.debug("CameraInfoHelper", "existList size = " + existList.size());
			for (String srcId : existList) {
				Logger.debug("CameraInfoHelper", "str = " + srcId);
			}

			for (Device info : serverList) {
				recieveList.add(info.getSrcId());
			}

			// Updates and inserts are queued in server-list order, and the deletes for rows
			// missing from the server list are queued after them.
			ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

			for (Device info : serverList) {
				ContentProviderOperation operation;
				if (existList.contains(info.getSrcId())) {
					// update operations
					operation = buildUpdateOperation(info);
				} else {
					// add operations
					operation = buildInsertOperation(info, "updateCameras");
					hasAddnew = true;
				}
				operations.add(operation);
			}
			for (String mac : existList) {
				if (!recieveList.contains(mac)) {
					Logger.debug("CameraInfoHelper", "serverList don't have mac : "
							+ mac);
					// delete operations
					ContentProviderOperation operation = buildDeleteOperation(mac);
					operations.add(operation);
				}
			}

			// The provider runs the whole batch in one transaction, so a failing operation rolls
			// back the entire sync. This call needs initAuthority to have set the authority.
			resolver.applyBatch(CameraContract.authority, operations);

		} catch (Exception e) {
			return false;
		}
		return hasAddnew;
	}

	/**
	 * The email column comes from AppContext, not from info.getEmail(), which only reaches the
	 * log. Booleans are stored as 1 or 0. The store, city, province, country, company, followType,
	 * friendlyId and token columns are left unset.
	 */
	static ContentProviderOperation buildInsertOperation(Device info,
			String func_name) {
		Logger.debug("CameraInfoHelper",
				String.format("info.srcId = %s, info.email = %s, func = %s",
						info.getSrcId(), info.getEmail(), func_name));
		ContentProviderOperation operation = ContentProviderOperation
				.newInsert(CameraContract.cameraUri)
				.withValue("email", AppContext.getInstance().getEmail() == null ? "" : AppContext.getInstance().getEmail())
				.withValue("name", info.getName())
				.withValue("resourceid", info.getSrcId())
				.withValue("deviceid", info.getDid())
				.withValue("online", info.isOnline() ? 1 : 0)
				.withValue("livepreviewurl", info.getLiveUrl())
				.withValue("thumbnailurl", info.getThumbnailURL())
				.withValue("latestdvrcheckedtime", info.getLatestDvrCheckedTime())
				.withValue("feature", info.getPtzFeature())
				.withValue("serviceid", info.getServiceId())
				.withValue("timezone", info.getTimeZone())
				.withValue("dvrdays", info.getServiceDays())
				.withValue("dvrstatus", info.getDvrStatus())
				.withValue("dvrservicename", info.getServiceName())
				.withValue("sortindex", info.getIndex())
				.withValue("timestamp", info.getTimestamp())
				.withValue("hdvideo", info.getHDVideo())
				.withValue("sharestatus", info.getShareState())
				.withValue("shareid", info.getShareId())
				.withValue("supportLiveCtrl", info.isSupportLiveCtrl() ? 1 : 0)
				.withValue("supportViewTimeline",
						info.isSupportViewTimeline() ? 1 : 0)
				.withValue("parent_mac", info.getParentMac())
				.withValue("model", info.getModel())
				.withValue("device_tag", info.getDeviceTag())
				.withValue("sort_id", info.getSortId()).build();
		return operation;
	}

	/**
	 * Matches on email plus resource id. It rewrites every inserted column except email,
	 * resourceid, deviceid, livepreviewurl and latestdvrcheckedtime, which keep their stored
	 * values.
	 */
	private static ContentProviderOperation buildUpdateOperation(Device info) {

		AppContext app = AppContext.getInstance();
		String email = app.getEmail();
		if (email == null) {
			email = "";
		}

		ContentProviderOperation operation = ContentProviderOperation
				.newUpdate(CameraContract.cameraUri)
				.withSelection("email =? AND resourceid =?",
						new String[] { email, info.getSrcId() })
				.withValue("name", info.getName())
				.withValue("thumbnailurl", info.getThumbnailURL())
				.withValue("feature", info.getPtzFeature())
				.withValue("serviceid", info.getServiceId())
				.withValue("timezone", info.getTimeZone())
				.withValue("dvrdays", info.getServiceDays())
				.withValue("dvrstatus", info.getDvrStatus())
				.withValue("dvrservicename", info.getServiceName())
				.withValue("sortindex", info.getIndex())
				.withValue("timestamp", info.getTimestamp())
				.withValue("hdvideo", info.getHDVideo())
				.withValue("sharestatus", info.getShareState())
				.withValue("shareid", info.getShareId())
				.withValue("online", info.isOnline() ? 1 : 0)
				.withValue("supportLiveCtrl", info.isSupportLiveCtrl() ? 1 : 0)
				.withValue("supportViewTimeline",
						info.isSupportViewTimeline() ? 1 : 0)
				.withValue("parent_mac", info.getParentMac())
				.withValue("model", info.getModel())
				.withValue("device_tag", info.getDeviceTag())
				.withValue("sort_id", info.getSortId()).build();
		return operation;
	}

	private static ContentProviderOperation buildDeleteOperation(String srcId) {
		ContentProviderOperation operation = ContentProviderOperation
				.newDelete(CameraContract.cameraUri)
				.withSelection("email =? AND resourceid =?",
						new String[] { AppContext.getInstance().getEmail() == null ? "" : AppContext.getInstance().getEmail(), srcId }).build();
		return operation;
	}

	/**
	 * The selection is by resource id only, so matching rows under any email get the new sort_id.
	 * Returns the number of rows changed.
	 */
	public static int updateSortId(ContentResolver resolver, String resId,
			String sortId) {
		String where = "resourceid=?";
		String[] whereArgs = { resId };

		ContentValues values = new ContentValues();
		values.put("sort_id", sortId);
		int count = resolver.update(CameraContract.cameraUri, values, where,
				whereArgs);

		return count;
	}

	/**
	 * Writes the same column set as buildUpdateOperation, but matches only on resource id rather
	 * than email plus resource id. Returns the updated row count.
	 */
	public static int updateCamera(ContentResolver resolver, Device info) {

		String where = "resourceid=?";
		String[] selectionArgs = { info.getSrcId() };

		ContentValues values = new ContentValues();
		values.put("name", info.getName());
		values.put("thumbnailurl", info.getThumbnailURL());
		values.put("feature", info.getPtzFeature());
		values.put("serviceid", info.getServiceId());
		values.put("timezone", info.getTimeZone());
		values.put("dvrdays", info.getServiceDays());
		values.put("dvrstatus", info.getDvrStatus());
		values.put("dvrservicename", info.getServiceName());
		values.put("sortindex", info.getIndex());
		values.put("timestamp", info.getTimestamp());
		values.put("hdvideo", info.getHDVideo());
		values.put("sharestatus", info.getShareState());
		values.put("shareid", info.getShareId());
		values.put("online", info.isOnline() ? 1 : 0);
		values.put("supportLiveCtrl", info.isSupportLiveCtrl() ? 1 : 0);
		values.put("supportViewTimeline", info.isSupportViewTimeline() ? 1 : 0);
		values.put("parent_mac", info.getParentMac());
		values.put("model", info.getModel());
		values.put("device_tag", info.getDeviceTag());
		values.put("sort_id", info.getSortId());

		int count = resolver.update(CameraContract.cameraUri, values, where,
				selectionArgs);

		return count;
	}

	/**
	 * The cursor must already sit on a row and carry the full cameraColumns projection, because
	 * fields 0 to 32 are read by position. For example, 28 is sharestatus and 31 is
	 * supportLiveCtrl. Positions 18 to 27 and 30 are never read. The last four columns are looked
	 * up by name.
	 */
	public static Device cursorToDeviceInfo(Cursor cursor) {
		String email = cursor.getString(1);
		// sharestatus is passed both to the constructor and later to setShareState.
		int isShareCamera = cursor.getInt(28);

		Device deviceInfo = new Device(email, isShareCamera);

		deviceInfo.setDbId(cursor.getInt(0));
		deviceInfo.setEmail(cursor.getString(1));
		deviceInfo.setName(cursor.getString(2));
		deviceInfo.setSrcId(cursor.getString(3));
		deviceInfo.setDid(cursor.getString(4));
		deviceInfo.setOnline(cursor.getInt(5) == 1);
		deviceInfo.setLiveUrl(cursor.getString(6));
		deviceInfo.setThumbnailURL(cursor.getString(7));
		deviceInfo.setLatestDvrCheckedTime(cursor.getString(8));
		deviceInfo.setPtzFeature(cursor.getInt(9));
		deviceInfo.setServiceId(cursor.getInt(10));
		deviceInfo.setTimeZone(cursor.getString(11));
		deviceInfo.setServiceDays(cursor.getInt(12));
		deviceInfo.setDvrStatus(cursor.getInt(13));
		deviceInfo.setServiceName(cursor.getString(14));
		deviceInfo.setIndex(cursor.getInt(15));
		deviceInfo.setTimestamp(cursor.getString(16));
		deviceInfo.setHDVideo(cursor.getString(17));
		deviceInfo.setShareState(cursor.getInt(28));
		deviceInfo.setShareId(cursor.getString(29));
		deviceInfo.setSupportLiveCtrl(cursor.getInt(31) == 1);
		deviceInfo.setSupportViewTimeline(cursor.getInt(32) == 1);
		deviceInfo.setParentMac(cursor.getString(cursor
				.getColumnIndex("parent_mac")));

		deviceInfo.setModel(cursor.getString(cursor.getColumnIndex("model")));
		deviceInfo.setDeviceTag(cursor.getString(cursor
				.getColumnIndex("device_tag")));
		deviceInfo.setSortId(cursor.getString(cursor
				.getColumnIndex("sort_id")));

		return deviceInfo;
	}
}
