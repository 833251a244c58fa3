/*
 * Decides whether a camera add succeeded by two paths that both end in sendResult. A worker thread
 * fetches the device list every 5 seconds until a deadline and looks for a camera that was absent
 * from a snapshot taken at start. Push messages handled in dispatch report success or an add error
 * directly. deviceId is shared by both paths and can be set by setId, by the scan or by a message.
 * A success also starts a trial check and, when background push is disabled, uploads the phone's
 * time zone to the camera.
 */
package com.arcsoft.closeli.hybirdbridge.iotcheck;

import android.os.SystemClock;
import android.text.TextUtils;

import com.arcsoft.closeli.AppConfig;
import com.arcsoft.closeli.IPCamApplication;
import com.arcsoft.closeli.Logger;
import com.arcsoft.closeli.purchase.SettingSaver;
import com.arcsoft.closeli.purchase.TrialAllowChecker;
import com.arcsoft.closeli.utils.InputUtils;
import com.arcsoft.closeli.utils.TimeZoneUtils;
import com.privarex.devicecomponents.Device;
import com.privarex.devicecomponents.DeviceManager;
import com.h.a.session.NotificationHub;
import com.v2.clhttpclient.api.callback.ResultCallback;
import com.v2.clhttpclient.api.model.EsdRequestResult;
import com.v2.clsdk.model.ICameraInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;

public class CheckCameraPresenter extends BasePresenter {
    private final String tag = "CheckCameraPresenter2";
    /**
     * Written by the scan thread, by dispatch and by setId, hence volatile. It may carry the
     * "xxxxS_" prefix, which getId strips.
     */
    private volatile String deviceId;
    private Thread checkThread;
    /**
     * Absolute time in milliseconds, sessionStart + createProxy. The scan stops once it passes,
     * unless waitForTimeout is false.
     */
    private long deadline;
    private volatile boolean running = false;
    private long sessionStart;
    private volatile boolean waitForTimeout = true;
    /**
     * Devices known before the scan began; only devices beyond this snapshot count as new.
     */
    private List<Device> initialDevices;
    volatile boolean foundCamera = false;


    @Override
    public void setId(String id) {
        deviceId = id;
    }


    /**
     * Example: "xxxxS_a1b2" returns "a1b2"; ids without the prefix, and empty or null ids, are
     * returned as they are.
     */
    @Override
    public String getId() {
        if (!TextUtils.isEmpty(deviceId) && deviceId.contains("xxxxS_")) {
            return deviceId.replace("xxxxS_", "");
        }
        return deviceId;
    }


    @Override
    public void startCheck() {
        startCheckThread();
    }

    /**
     * super.sendResult runs first, so the scan is stopped before the success side effects, and
     * only result 0 has any. The time-zone upload always uses the prefixed id: "a1b2" is sent as
     * "xxxxS_a1b2", "xxxxS_a1b2" is sent unchanged, and an empty id sends nothing.
     */
    @Override
    protected void sendResult(int result) {
        super.sendResult(result);
        if (result == 0) {
            new TrialAllowChecker().checkTrial(deviceId);
            if (AppConfig.disableBackgroundPush) {
                String sourceId = deviceId;
                if (!TextUtils.isEmpty(sourceId)) {
                    if (!sourceId.startsWith("xxxxS_")) {
                        uploadTimeZone("xxxxS_" + sourceId);
                    } else {
                        uploadTimeZone(sourceId);
                    }
                }
            }
        }
    }

    /**
     * Guarded by running because checkThread is null otherwise. Clearing running stops the thread
     * from sending a result. SystemClock.sleep does not end early on interrupt, so the thread
     * exits at its next running check after the current 5-second wait.
     */
    @Override
    public void stopCheck() {
        if (running) {
            running = false;
            checkThread.interrupt();
            checkThread = null;
        }
    }

    /**
     * false lets the scan run past the deadline until a camera is found or the check is stopped.
     */
    @Override
    public void setWaitForTimeout(boolean timeoutEnabled) {
        waitForTimeout = timeoutEnabled;
    }

    /**
     * Restarts the timeout window from now and turns it back on. With createProxy 120000, a call
     * at time T moves the deadline to T + 120000.
     */
    @Override
    public void beginSession() {
        waitForTimeout = true;
        sessionStart = System.currentTimeMillis();
        deadline = sessionStart + ((long) createProxy);
    }

    /**
     * The snapshot is taken on the calling thread before the worker starts, so a camera already
     * listed at this moment is never treated as new.
     */
    private void startCheckThread() {
        running = true;
        initialDevices = loadDeviceList();
        checkThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The worker sets its own session times, replacing any set by an earlier
                // beginSession.
                sessionStart = System.currentTimeMillis();
                deadline = sessionStart + ((long) createProxy);
                Logger.info(tag, String.format("Do in background to startChecking camera list, session=[%s]", sessionStart));
                // Each round sleeps 5 seconds before fetching, so with a 120000 ms window at most
                // 24 rounds run before the deadline ends the loop.
                do {
                    SystemClock.sleep(5000);
                    Logger.info(tag, String.format("Get camera list start, session=[%s]", sessionStart));
                    Logger.info(tag, String.format("Get camera list end, session=[%s]", sessionStart));
                    if (!running) {
                        Logger.info(tag, String.format("Check camera list is cancelled, session=[%s]", sessionStart));
                        break;
                    }
                    DeviceManager.getInstance().fetchDevices((String) null, new DeviceManager.DeviceListCallback() {
                        @Override
                        public void onDevices(List<Device> devices) {
                            // A list no longer than the snapshot is ignored, even if its members
                            // differ. Snapshot entries are removed by Device equality, and what
                            // remains is treated as candidates.
                            if (devices != null && devices.size() > initialDevices.size()) {
                                for (Device cameraInfo : initialDevices) {
                                    devices.remove(cameraInfo);
                                }
                                for (Device device : devices) {
                                    // With an id already known from setId or a message, only a
                                    // candidate whose source id equals it, ignoring case, counts.
                                    if (!TextUtils.isEmpty(deviceId)) {
                                        if (deviceId.equalsIgnoreCase(device.getSrcId())) {
                                            Logger.info(tag, String.format("Find new camera, name=[%s], id=[%s]", device.getName(), deviceId));
                                            foundCamera = true;
                                            boolean isFishCamera = true;
                                            // enabled becomes true only for a fisheye camera whose
                                            // image type is not 1; report turns it into flag "1".
                                            if (!device.isFishEyeCamera() || device.getImageType() == 1) {
                                                isFishCamera = false;
                                            }
                                            enabled = isFishCamera;
                                        }
                                    } else {
                                        // With no id yet, a candidate is new when no snapshot
                                        // device has the same source id, ignoring case. Once the
                                        // first new candidate sets deviceId, later candidates take
                                        // the branch above, so the first new device wins.
                                        boolean newCamera = true;
                                        for (ICameraInfo snapshotDevice : initialDevices) {
                                            if (device.getSrcId().equalsIgnoreCase(snapshotDevice.getSrcId())) {
                                                newCamera = false;
                                                break;
                                            }
                                        }
                                        if (newCamera) {
                                            Logger.info(tag, String.format("Find new camera, session=[%s], name=[%s], id=[%s]", sessionStart, device.getName(), device.getSrcId()));
                                            deviceId = device.getSrcId();
                                            foundCamera = true;
                                            boolean isFishCamera = true;
                                            if (!device.isFishEyeCamera() || device.getImageType() == 1) {
                                                isFishCamera = false;
                                            }
                                            enabled = isFishCamera;
                                        }
                                    }
                                }
                                Logger.info(tag, String.format("Have not found new camera -_-!!, session=[%s]", sessionStart));
                            }
                        }
                    });
                } while (!foundCamera && running && (!waitForTimeout || System.currentTimeMillis() < deadline));
                Logger.info(tag, String.format("----- scan end -_-!!, session=[%s]", sessionStart));
                if (running) {
                    // Reached after a find, a timeout or a stop; after a stop, running is false
                    // and nothing is sent. Success also needs the id to resolve through
                    // DeviceManager.getDevice, so a found camera that cannot be looked up still
                    // gives 1.
                    if (!foundCamera || TextUtils.isEmpty(deviceId) || DeviceManager.getInstance().getDevice((String) null, deviceId) == null) {
                        sendResult(1);
                    } else {
                        sendResult(0);
                    }
                }
            }
        }, "AddCameraWaitingThread");
        checkThread.start();
    }

    private List<Device> loadDeviceList() {
        List<Device> originalList = new ArrayList<>();
        originalList.addAll(DeviceManager.getInstance().getDevices());
        return originalList;
    }

    /**
     * Refetches the list to set enabled for the camera matching deviceId, then sends the result
     * whatever the fetch returned. A device matches when its source id ends with deviceId or its
     * serial number equals it ignoring case, e.g. "a1b2" matches source id "xxxxS_a1b2". A null
     * list sends the result with enabled unchanged.
     */
    private void notifyResult(final int result) {
        DeviceManager.getInstance().fetchDevices((String) null, new DeviceManager.DeviceListCallback() {
            @Override
            public void onDevices(List<Device> devices) {
                boolean isFishCamera = true;
                if (devices != null) {
                    for (Device cameraInfo : devices) {
                        if (!TextUtils.isEmpty(deviceId)) {
                            if (cameraInfo.getSrcId().endsWith(deviceId) || (!TextUtils.isEmpty(cameraInfo.getSerialNumber()) && cameraInfo.getSerialNumber().equalsIgnoreCase(deviceId))) {
                                if (!cameraInfo.isFishEyeCamera() || cameraInfo.getImageType() == 1) {
                                    isFishCamera = false;
                                }
                                enabled = isFishCamera;
                                Logger.info(tag, String.format("Find new camera successFromMsg, name=[%s], id=[%s]", cameraInfo.getName(), cameraInfo.getSrcId()));
                                break;
                            }
                        }
                    }
                    sendResult(result);
                    return;
                }
                sendResult(result);
            }
        });
    }

    /**
     * The base dispatch runs first, so onNotification still sees every message.
     */
    @Override
    public void dispatch(NotificationHub.EventType type, Object content, Map<String, String> addition) {
        super.dispatch(type, content, addition);
        if (type == NotificationHub.EventType.AddNewCamera) {
            Logger.info(tag, String.format("Received new camera xmpp message, id=[%s],class=[%s]", deviceId, this));
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = String.valueOf(content);
                Logger.info(tag, String.format("Received new camera xmpp message, id=[%s]", deviceId));
                notifyResult(0);
            } else if (matchesCurrentId(String.valueOf(content))) {
                deviceId = String.valueOf(content);
                Logger.info(tag, String.format("Still in process of add %s, skip to process %s", deviceId, content));
                notifyResult(0);
            }
        } else if (type == NotificationHub.EventType.AddNewCameraError) {
            Logger.info(tag, "AddNewCameraError");
            // The payload is expected to be a JSONObject whose "errorcode" string parses as an
            // int.
            JSONObject jsonObject = (JSONObject) content;
            int errorCode = Integer.parseInt(jsonObject.optString("errorcode"));
            Logger.info(tag, String.format("AddNewCameraError errorCode=[%s]", errorCode));
            // 1112 goes through notifyResult, so enabled is refreshed from the device list before
            // the code is sent. 1114 and all other codes are sent at once.
            if (errorCode == 1112) {
                deviceId = jsonObject.optString("deviceid");
                Logger.info(tag, String.format("Received new camera error xmpp message, id=[%s]", deviceId));
                notifyResult(errorCode);
            } else if (errorCode == 1114) {
                String serialNumber = jsonObject.optString("imei");
                deviceId = jsonObject.optString("deviceid");
                Logger.info(tag, String.format("serial number %s is used", serialNumber));
                sendResult(errorCode);
            } else {
                deviceId = jsonObject.optString("deviceid");
                // Mask the previous owner's phone number or e-mail address
                String oldMobile = jsonObject.optString("oldmobile");
                // An 11-character value keeps its first 3 and last 4 characters, e.g.
                // "12345678901" becomes "123****8901".
                if (!TextUtils.isEmpty(oldMobile) && oldMobile.length() == 11) {
                    oldMobile = oldMobile.substring(0, 3) + "****" + oldMobile.substring(7);
                }
                if (!TextUtils.isEmpty(oldMobile) && InputUtils.isValidEmail(oldMobile)) {
                    String[] parts = oldMobile.split("@");
                    if (parts[0].length() == 1) {
                        oldMobile = "*@" + parts[1];
                    } else if (parts[0].length() == 2) {
                        oldMobile = parts[0].substring(0, 1) + "*@" + parts[1];
                    } else {
                        oldMobile = parts[0].substring(0, 1) + "***" + parts[0].substring(parts[0].length() - 1, parts[0].length()) + "@" + parts[1];
                    }
                }
                mobile = oldMobile;
                String devicesId = jsonObject.optString("deviceid");
                int index = devicesId.indexOf("_");
                if (index > 0) {
                    devicesId.substring(index + 1, devicesId.length());
                }
                sendResult(errorCode);
            }
        }
    }

    /**
     * True when no id is set yet, or when id ends with the current id, ignoring case.
     */
    private boolean matchesCurrentId(String id) {
        if (TextUtils.isEmpty(deviceId)) {
            return true;
        }
        if (id.toLowerCase().endsWith(deviceId.toLowerCase())) {
            return true;
        }
        return false;
    }

    /**
     * Sends nothing when no time zone is obtained. The value holds the zone ID, its formatted form
     * and the current offset in seconds, e.g. "... offset 28800" for a zone 8 hours ahead of UTC.
     * getOffset at the current time includes daylight saving, and the reply is ignored.
     */
    private void uploadTimeZone(String deviceId) {
        TimeZone timeZone = TimeZoneUtils.getTimeZone(IPCamApplication.getAppContext());
        if (timeZone != null) {
            SettingSaver.sendSetting(deviceId, 0, 18, timeZone.getID() + " " + TimeZoneUtils.format(timeZone) + " offset " + (timeZone.getOffset(Calendar.getInstance().getTimeInMillis()) / 1000), new ResultCallback<EsdRequestResult>() {
                @Override
                public void onResult(EsdRequestResult requestResult) {
                }
            });
        }
    }
}
