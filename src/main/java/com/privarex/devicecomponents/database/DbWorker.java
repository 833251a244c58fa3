/*
 * Runs camera database writes on one background HandlerThread, so posted jobs execute one at a
 * time in the order they were posted. The shared instance is created lazily on the first
 * getInstance call. Each job hands its work to CameraInfoDao with the caller's Context resolver.
 */
package com.privarex.devicecomponents.database;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import com.privarex.devicecomponents.Device;

import java.util.ArrayList;
import java.util.List;

public class DbWorker {
	private HandlerThread thread;
	private Handler handler;
	private static DbWorker instance;
	private boolean paused;

	private DbWorker() {
		paused = false;
		thread = new HandlerThread("DbThread", Process.THREAD_PRIORITY_BACKGROUND);
		thread.start();
		handler = new Handler(thread.getLooper());
		instance = this;
	}

	public static DbWorker getInstance() {
		if (instance == null)
			instance = new DbWorker();
		return instance;
	}

	/**
	 * Inside the job, every device gets one shared timestamp. Each device except the placeholder
	 * whose source id is "AddNewDeviceSrcId" gets its list position as its sort index. Sync then
	 * writes these values, and deleteStaleCameras removes this account's rows not stamped in this
	 * pass. The devices are changed on the worker thread, and only the list is copied.
	 */
	public void saveDevices(final Context context, final List<Device> cameraList) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				String timestamp = String.valueOf(System.currentTimeMillis());
				for (int i = 0; i < cameraList.size(); ++i) {
					Device info = cameraList.get(i);
					if (!info.getSrcId().equalsIgnoreCase("AddNewDeviceSrcId"))
						info.setIndex(i);
					info.setTimestamp(timestamp);
				}
				CameraInfoDao.syncCameras(context.getContentResolver(),
						new ArrayList<Device>(cameraList));
				CameraInfoDao.deleteStaleCameras(context.getContentResolver(),
						timestamp);
			}
		});
	}

	/**
	 * When paused is set, this single-device update is dropped before posting. The list overload
	 * does not check the flag.
	 */
	public void saveDevices(final Context context, final Device info) {
		if (paused)
			return;

		handler.post(new Runnable() {
			@Override
			public void run() {
				CameraInfoDao.updateCamera(context.getContentResolver(), info);
			}
		});
	}
}
