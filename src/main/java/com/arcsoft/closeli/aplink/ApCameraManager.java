/*
 * Keeps the AP cameras in a static in-memory list backed by CameraApCacheHelper storage, reached
 * through the application's content resolver. getCameras and findCamera first merge in stored rows
 * whose device id is not yet in memory. Entries already in memory are kept as they are, not
 * overwritten from storage. Rename, password, update and remove change the first entry whose id
 * matches, ignoring case, and then write the same change to storage.
 */
package com.arcsoft.closeli.aplink;

import android.text.TextUtils;

import com.arcsoft.closeli.IPCamApplication;
import com.arcsoft.closeli.database.CameraApCacheHelper;
import com.arcsoft.closeli.dhmain2.item.CameraInfoItem;

import java.util.ArrayList;
import java.util.List;

public class ApCameraManager {
    /**
     * Created lazily with double-checked locking; the list below is static, so every caller shares
     * it anyway.
     */
    private static ApCameraManager instance;
    /**
     * getCameras hands out this very list, so changes callers make to it show up here too.
     */
    private static List<CameraInfoItem> cameras = new ArrayList<CameraInfoItem>();

    public static ApCameraManager getInstance() {
        if (instance == null) {
            synchronized (ApCameraManager.class) {
                if (instance == null) {
                    instance = new ApCameraManager();
                }
            }
        }
        return instance;
    }

    private void syncFromDatabase() {
        // On first use every stored row is copied in at once.
        if (cameras.isEmpty()) {
            cameras.addAll(CameraApCacheHelper.getAll(IPCamApplication.getAppContext().getContentResolver()));
        } else {
            List<CameraInfoItem> camerasInDB = CameraApCacheHelper.getAll(IPCamApplication.getAppContext().getContentResolver());
            // For a non-empty list, only stored rows whose device id matches no entry exactly
            // (case-sensitive equals) are added. In-memory entries win over storage.
            for (CameraInfoItem camera : camerasInDB) {
                boolean isExist = false;
                for (CameraInfoItem cameraHolder : cameras) {
                    if (camera.getDeviceId().equals(cameraHolder.getDeviceId())) {
                        isExist = true;
                        break;
                    }
                }
                if (!isExist) {
                    cameras.add(camera);
                }
            }
        }
    }

    /**
     * Returns the live list after a merge, not a copy.
     */
    public List<CameraInfoItem> getCameras() {
        syncFromDatabase();
        return cameras;
    }

    /**
     * Merges the database into memory first, so a camera that updateCamera only stored (one
     * just linked) is found too. An empty or null id returns null.
     */
    public CameraInfoItem findCamera(String deviceId) {
        if (TextUtils.isEmpty(deviceId)) {
            return null;
        }

        syncFromDatabase();
        for (int i = 0; i < cameras.size(); i++) {
            if (deviceId.equalsIgnoreCase(cameras.get(i).getDeviceId())) {
                return cameras.get(i);
            }
        }

        return null;
    }

    /**
     * Replaces the first matching entry, if any. Storage is written either way, so a camera not
     * yet in memory is only stored, and the next sync brings it in.
     */
    public void updateCamera(CameraInfoItem cameraInfoItem) {
        for (int i = 0; i < cameras.size(); i++) {
            if (cameraInfoItem.getDeviceId().equalsIgnoreCase(cameras.get(i).getDeviceId())) {
                cameras.set(i, cameraInfoItem);
                break;
            }
        }

        CameraApCacheHelper.save(IPCamApplication.getAppContext().getContentResolver(), cameraInfoItem);
    }

    /**
     * Memory and storage are updated separately; if no entry matches, only storage changes.
     */
    public void renameCamera(String deviceId, String newDeviceName) {
        if(TextUtils.isEmpty(deviceId)) {
            return;
        }

        for (int i = 0; i < cameras.size(); i++) {
            if (deviceId.equalsIgnoreCase(cameras.get(i).getDeviceId())) {
                cameras.get(i).setName(newDeviceName);
                break;
            }
        }

        CameraApCacheHelper.updateName(IPCamApplication.getAppContext().getContentResolver(), deviceId, newDeviceName);
    }

    public void updatePassword(String deviceId, String newPassword) {
        if(TextUtils.isEmpty(deviceId)) {
            return;
        }

        for (int i = 0; i < cameras.size(); i++) {
            if (deviceId.equalsIgnoreCase(cameras.get(i).getDeviceId())) {
                // The password is kept in the item's description field.
                cameras.get(i).setDescription(newPassword);
                break;
            }
        }

        CameraApCacheHelper.updatePassword(IPCamApplication.getAppContext().getContentResolver(), deviceId, newPassword);
    }

    public void removeCamera(String deviceId) {
        if(TextUtils.isEmpty(deviceId)) {
            return;
        }

        for (int i = 0; i < cameras.size(); i++) {
            if (deviceId.equalsIgnoreCase(cameras.get(i).getDeviceId())) {
                cameras.remove(i);
                break;
            }
        }

        // Storage must be cleared too: otherwise the next syncFromDatabase would add the row back.
        CameraApCacheHelper.deleteByMac(IPCamApplication.getAppContext().getContentResolver(), deviceId);
    }
}
