/*
 * Holds the provider authority, camera URIs and column order used by the DAO and the provider.
 * initAuthority must run before authority, cameraUri or cameraIdUri are read, because all three
 * stay null until then.
 */
package com.privarex.devicecomponents.database;

import android.net.Uri;

public final class CameraContract {
	public static String packagePrefix = "";
	public static String authority;

	public static void initAuthority(String prefix) {
		packagePrefix = prefix;
		authority = packagePrefix + ".com.privarex.provider";
		cameraUri = Uri.parse("content://" + authority + "/"
				+ CAMERA_V2_TABLE_NAME);

		cameraIdUri = Uri.parse("content://" + authority + "/"
				+ CAMERA_V2_TABLE_NAME + "/id/");
	}

	public static Uri cameraUri;

	public static Uri cameraIdUri;

	public static final String CAMERA_V2_TABLE_NAME = "camera";
	/**
	 * This order must match the CREATE TABLE column order. CameraInfoDao reads cursor fields by
	 * position, so index 1 is email and 28 is sharestatus.
	 */
	public static final String[] cameraColumns = { "_id", "email", "name",
			"resourceid", "deviceid", "online", "livepreviewurl",
			"thumbnailurl", "latestdvrcheckedtime", "feature", "serviceid",
			"timezone", "dvrdays", "dvrstatus", "dvrservicename", "sortindex",
			"timestamp", "hdvideo", "storeId", "storeName", "cityName",
			"provinceName", "followType", "friendlyId", "provinceId", "cityId",
			"countryId", "companyId", "sharestatus", "shareid",
			"hemu_smb_store_token", "supportLiveCtrl", "supportViewTimeline",
			"parent_mac", "model", "device_tag", "sort_id" };

}
