/*
 * Plain data tree for the advert answer: a top-level code and message, one BootstrapPage
 * describing the splash screen, a UseThirdAds flag holder, and a map from position-type keys to
 * lists of AdsBean. Unlike the other result types it extends no base class, so its code field is
 * its own and has no -1 starting value. Every field has a getter only.
 */
package com.v2.clhttpclient.api.model;

import java.util.List;
import java.util.Map;

/**
 * The ads the app shows: code 200 means valid; the splash page, whether a third-party splash is
 * used instead, and the in-app ads by position type ("15" marquee, "26" dialog, "28" banner ...).
 */
public class GetBootStrapAdvertResult {
    /**
     * An int with no initializer, so an instance never filled in reads 0.
     */
    private int code;
    private String message;
    private BootstrapPage bootstrapPage;
    private UseThirdAds useThirdAdsJson;
    /**
     * Keys are strings, so a position type is looked up in its text form; get on a key that is
     * absent returns null, not an empty list.
     */
    private Map<String, List<AdsBean>> dataList;

    public int getCode() { return code; }
    public String getMessage() { return message; }
    public BootstrapPage getBootstrapPage() { return bootstrapPage; }
    public UseThirdAds getUseThirdAdsJson() { return useThirdAdsJson; }
    public Map<String, List<AdsBean>> getDataList() { return dataList; }

    public static class BootstrapPage {
        private String id;
        private String name;
        /**
         * Kept as text, not boolean, so callers compare strings to decide whether the page can be
         * skipped.
         */
        private String skippable;
        private String redirectUrl;
        private String logoutRedirectUrl;
        /**
         * The display length is an int while the start and end times below are longs.
         */
        private int duration;
        private long startTime;
        private long endTime;
        private String imageUrl;

        public String getId() { return id; }
        public String getName() { return name; }
        public String getSkippable() { return skippable; }
        public String getRedirectUrl() { return redirectUrl; }
        public String getLogoutRedirectUrl() { return logoutRedirectUrl; }
        public int getDuration() { return duration; }
        public long getStartTime() { return startTime; }
        public long getEndTime() { return endTime; }
        public String getImageUrl() { return imageUrl; }
    }

    public static class UseThirdAds {
        /**
         * Kept as an int flag rather than a boolean.
         */
        private int useThirdBootstrapPage;

        public int getUseThirdBootstrapPage() { return useThirdBootstrapPage; }
    }

    public static class AdsBean {
        private String id;
        private String name;
        private String imageUrl;
        private String redirectUrl;
        private String documents;
        /**
         * A numeric rule per ad, passed through as received.
         */
        private int showRule;

        public String getId() { return id; }
        public String getName() { return name; }
        public String getImageUrl() { return imageUrl; }
        public String getRedirectUrl() { return redirectUrl; }
        public String getDocuments() { return documents; }
        public int getShowRule() { return showRule; }
    }
}
