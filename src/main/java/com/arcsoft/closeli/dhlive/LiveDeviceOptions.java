package com.arcsoft.closeli.dhlive;

import android.text.TextUtils;

import com.arcsoft.closeli.iot.IOTManager;
import com.privarex.devicecomponents.Device;
import com.v2.clsdk.DeviceSession;
import com.v2.clsdk.iot.model.IOTGateWayInfo;

/**
 * What the player page may offer for one device, read from the device's properties.
 */
public class LiveDeviceOptions implements LiveContract.Settings {
    /** Cloud service state: dvr status 2 is an expired service. */
    public static final int CLOUD_EXPIRED = 2;
    /** Live time comes from the phone's clock. */
    public static final int TIME_SOURCE_PHONE = 1;
    /** Live time comes from the stream. */
    public static final int TIME_SOURCE_STREAM = 0;

    private final Device device;
    private final DeviceSession session;

    public LiveDeviceOptions(Device device, DeviceSession session) {
        this.device = device;
        this.session = session;
    }

    public Device getDevice() {
        return device;
    }

    public DeviceSession getSession() {
        return session;
    }

    /** The player page is the live page (not a device page embedding the player). */
    @Override
    public boolean isLivePage() {
        return true;
    }

    public boolean isFishEye() {
        return device.isFishEyeCamera();
    }

    public boolean isGateway() {
        return device.isBaseStation();
    }

    public boolean isDoorbell() {
        return device.isDoorbell();
    }

    /** The channel number of a channel device, 0 otherwise. */
    public int getChannelId() {
        try {
            return TextUtils.isEmpty(device.getChannelNo()) ? 0 : Integer.parseInt(device.getChannelNo());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getDeviceId() {
        return device.getSrcId();
    }

    /** Doorbells talk half duplex (the speaker is muted while the user speaks). */
    public boolean isFullDuplex() {
        return !device.isDoorbell();
    }

    public int getCloudStatus() {
        return device.getDvrStatus();
    }

    public int getLeftDays() {
        return device.getServiceDays();
    }

    /** No timeline: AP cameras and devices whose recordings cannot be viewed. */
    public boolean isLiveOnly() {
        return device.isApMode() || !device.isSupportViewTimeline() && !device.isPlayRecordWithSDCard();
    }

    public boolean isSdCardPlayback() {
        return device.isPlayRecordWithSDCard();
    }

    public String getTimeZone() {
        return device.getTimeZone();
    }

    public boolean isApConnection() {
        return device.isApMode();
    }

    /** The gateway the device hangs under is armed (defence 0 on the gateway). */
    public boolean isDefenceOn() {
        IOTGateWayInfo gateway = getIotGateway();
        return gateway != null && gateway.getDefense() == 0;
    }

    /** The IoT gateway of the account whose mac ends the device's id, or null. */
    public IOTGateWayInfo getIotGateway() {
        for (IOTGateWayInfo gateway : IOTManager.getInstance().getLocalGateWayList()) {
            if (!TextUtils.isEmpty(gateway.getGwMac()) && device.getSrcId() != null
                    && device.getSrcId().toLowerCase().endsWith(gateway.getGwMac().toLowerCase())) {
                return gateway;
            }
        }
        return null;
    }

    /** AP cameras have no reliable clock of their own, so the phone's clock is shown. */
    public int getTimeSource() {
        return device.isApMode() ? TIME_SOURCE_PHONE : TIME_SOURCE_STREAM;
    }

    public boolean isNvrChannel() {
        return device.isDvrChannel();
    }

    /** PTZ mode 1: the channel takes pan/tilt commands. */
    public int getPtzMode() {
        return device.supportsPtz() ? 1 : 0;
    }

    public boolean supportsPtz() {
        return device.supportsPtz();
    }

    public String getFisheyeInstallPos() {
        return device.getFisheyeInstallPos() != null ? device.getFisheyeInstallPos() : "";
    }
}
