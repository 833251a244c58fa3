/*
 * Device-service answer holding a list of DeviceInfo entries, each a flat record of one device's
 * identity, sharing state, service plan, firmware, and two string maps of profile settings and
 * support flags. DeviceInfo is also the element type of SMBGetDeviceListResult, so a change to its
 * fields alters both answers. All fields are private with getters only.
 */
package com.v2.clhttpclient.api.model;

import java.util.List;
import java.util.Map;

/**
 * The account's devices (failflag 0 means the list is valid), each with the profile settings and
 * support flags that were asked for, keyed by profile path ("profile/general/ptz" ...).
 */
public class GetDeviceListResult extends EsdRequestResult {
    private List<DeviceInfo> data;

    public List<DeviceInfo> getData() { return data; }

    public static class DeviceInfo {
        private String deviceid;
        private String name;
        private String model;
        /**
         * A primitive boolean, so a device whose online value was never filled reads as false.
         */
        private boolean online;
        private String timezone;
        private String thumbnailUrl;
        private String shareid;
        /** 0 own device, 1 shared with this account. */
        private int sharestatus;
        private String parentMac;
        /**
         * Kept as a String while the other numeric fields are ints, so it needs parsing before any
         * arithmetic.
         */
        private String channelNo;
        private String deviceTag;
        /**
         * ptzFeature, serviceId, serviceDays and dvrstatus are primitive ints, so any of them left
         * unfilled reads 0.
         */
        private int ptzFeature;
        private int serviceId;
        private int serviceDays;
        private int dvrstatus;
        private String serviceName;
        private String firmwareVersion;
        /** 1 when the account follows (stars) the camera. */
        private int followType;
        /**
         * Both maps hold string values only, so numeric or structured settings arrive as text for
         * the caller to parse; each map stays null unless filled.
         */
        private Map<String, String> settings;
        private Map<String, String> supports;

        public String getDeviceid() { return deviceid; }
        public String getName() { return name; }
        public String getModel() { return model; }
        public boolean isOnline() { return online; }
        public String getTimezone() { return timezone; }
        public String getThumbnailUrl() { return thumbnailUrl; }
        public String getShareid() { return shareid; }
        public int getSharestatus() { return sharestatus; }
        public String getParentMac() { return parentMac; }
        public String getChannelNo() { return channelNo; }
        public String getDeviceTag() { return deviceTag; }
        public int getPtzFeature() { return ptzFeature; }
        public int getServiceId() { return serviceId; }
        public int getServiceDays() { return serviceDays; }
        public int getDvrstatus() { return dvrstatus; }
        public String getServiceName() { return serviceName; }
        public String getFirmwareVersion() { return firmwareVersion; }
        public int getFollowType() { return followType; }
        public Map<String, String> getSettings() { return settings; }
        public Map<String, String> getSupports() { return supports; }
    }
}
