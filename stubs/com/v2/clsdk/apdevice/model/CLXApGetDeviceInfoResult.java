// Stand-in for the vendor AP-device SDK's device info: the camera's keys, settings, features and address on its own Wi-Fi.
package com.v2.clsdk.apdevice.model;

import java.util.List;

public class CLXApGetDeviceInfoResult {
    public static class Setting {
        private final String hd;
        private final String rotate;
        private final String light;

        public Setting(String hd, String rotate, String light) {
            this.hd = hd;
            this.rotate = rotate;
            this.light = light;
        }

        public String getHD() {
            return hd;
        }

        public String getROTATE() {
            return rotate;
        }

        public String getLIGHT() {
            return light;
        }
    }

    public static class DeviceInfo {
        private final String mac;
        private final String ip;
        private final int port;

        public DeviceInfo(String mac, String ip, int port) {
            this.mac = mac;
            this.ip = ip;
            this.port = port;
        }

        public String getMac() {
            return mac;
        }

        public String getIp() {
            return ip;
        }

        public int getPort() {
            return port;
        }
    }

    private final int code;
    private final String iv;
    private final String key;
    private final Setting setting;
    private final List<String> surport;
    private final DeviceInfo deviceInfo;

    public CLXApGetDeviceInfoResult(int code, String iv, String key, Setting setting, List<String> surport, DeviceInfo deviceInfo) {
        this.code = code;
        this.iv = iv;
        this.key = key;
        this.setting = setting;
        this.surport = surport;
        this.deviceInfo = deviceInfo;
    }

    public int getCode() {
        return code;
    }

    public String getIv() {
        return iv;
    }

    public String getKey() {
        return key;
    }

    public Setting getSetting() {
        return setting;
    }

    public List<String> getSurport() {
        return surport;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }
}
