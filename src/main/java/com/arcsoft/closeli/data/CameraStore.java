package com.arcsoft.closeli.data;

import com.arcsoft.closeli.IPCamApplication;
import com.arcsoft.closeli.Logger;
import com.privarex.devicecomponents.database.CameraInfoDao;

/**
 * The cameras of the signed-in account kept on the phone (the camera table behind
 * CameraInfoDao).
 */
public class CameraStore {
    private static final CameraStore INSTANCE = new CameraStore();

    public static CameraStore getInstance() {
        return INSTANCE;
    }

    /** Drops a removed camera from the phone's camera table. */
    public boolean remove(String srcId) {
        if (srcId == null || IPCamApplication.getAppContext() == null) {
            return false;
        }
        boolean removed = CameraInfoDao.deleteCamera(IPCamApplication.getAppContext().getContentResolver(), srcId);
        Logger.info("CameraStore", "remove " + srcId + " -> " + removed);
        return removed;
    }
}
