/*
 * Builds a Device for a camera reached in AP mode from a CameraInfoItem, and holds one current
 * device that setCurrentDevice replaces and getCurrentDevice returns. convertToDevice copies the
 * host, port, IV and key and applies fixed service values. It then turns each name in the item's
 * comma-separated support list into feature settings. Last, it marks the device as AP mode,
 * online, new P2P and live control.
 */
package com.arcsoft.closeli.aplink.helper;

import android.text.TextUtils;

import com.arcsoft.closeli.dhmain2.item.CameraInfoItem;
import com.privarex.devicecomponents.Device;

public class ApDeviceHelper {
    /**
     * Static, so one device is current for the whole process; it stays null until a device is set.
     */
    private static Device currentDevice;

    public static Device getCurrentDevice() {
        return currentDevice;
    }

    public static void setCurrentDevice(Device device) {
        currentDevice = device;
    }

    public static Device convertToDevice(CameraInfoItem item) {
        // A null item yields null.
        if (item != null) {
            Device device = new Device(item.getMac2());
            device.setRelayServerHost(item.getIp2());
            device.setRelayServerPort(String.valueOf(item.getPort2()));
            device.setApIv2(item.getIv());
            device.setApKey2(item.getKey());
            device.setDvrStatus(2);
            device.setServiceDays(30);
            device.setServiceStatus(1);
            if (!TextUtils.isEmpty(item.getSupport())) {
                String[] SupportArray = item.getSupport().split(",");
                int i = 0;
                // Names match without regard to case, and unknown names and empty entries are
                // skipped. A repeated ptz or fisheye sets the same bit again, with no further
                // effect.
                while (i < SupportArray.length) {
                    String feature = SupportArray[i];
                    if ("ptz".equalsIgnoreCase(feature)) {
                        // ORs in bit 0x10 so flags set earlier are kept; for example, after
                        // fisheye has set 0x800, adding ptz gives 0x810.
                        device.setPtzFeature(device.getPtzFeature() | 0x10);
                    } else if ("hd".equalsIgnoreCase(feature)) {
                        // hd takes effect only when the item carries a value; otherwise the
                        // device's HD setting is left as it is.
                        if (item.getHd() != null) {
                            device.setHDVideo(item.getHd());
                        }
                    } else if ("sdcard".equalsIgnoreCase(feature)) {
                        device.setSupportSdcard(true);
                        device.setPlayRecordMode(2);
                        device.setRegion("AP SDCard");
                    } else if ("fisheye".equalsIgnoreCase(feature)) {
                        device.setPtzFeature(0x800 | device.getPtzFeature());
                        device.setFisheyeInstallPos("1");
                    } else if ("light".equalsIgnoreCase(feature)) {
                        device.setSupportLightControl(true);
                        device.setLightControlValue(item.getPosition());
                    }
                    i += 1;
                }
            }
            device.setApMode(true);
            device.setOnline(true);
            device.setSupportNewP2P(true);
            device.setSupportLiveCtrl(true);
            return device;
        }
        return null;
    }
}
