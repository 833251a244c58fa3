package com.v2.clhttpclient.api.model;

import java.util.List;

/**
 * Whether each device may start a free trial of the cloud service (failflag "0" means the list is
 * valid; trialAllow "1" means yes).
 */
public class CheckTrialAllowResult {
    private String failflag;
    private Data data;

    public String getFailflag() { return failflag; }
    public Data getData() { return data; }

    public static class Data {
        private List<TrialItem> deviceList;

        public List<TrialItem> getDeviceList() { return deviceList; }
    }

    public static class TrialItem {
        private String deviceId;
        private String trialAllow;
        private Object trailService;

        public String getDeviceId() { return deviceId; }
        public String getTrialAllow() { return trialAllow; }
        public Object getTrailService() { return trailService; }
    }
}
