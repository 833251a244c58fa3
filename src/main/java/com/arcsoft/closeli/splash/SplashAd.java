/*
 * Holds one splash ad: its id, name, skip flag, logged-in and logged-out redirect URLs, countdown
 * duration, validity window, and its remote and locally cached image locations. fromBootstrapPage
 * copies a server bootstrap page into a new instance and leaves the local image path null.
 * SplashAdsPresenter sets that path after the image is downloaded. The other members are plain
 * accessors.
 */
package com.arcsoft.closeli.splash;

import com.v2.clhttpclient.api.model.GetBootStrapAdvertResult;

public class SplashAd {
    private int adId;

    private String name;

    private boolean skippable;

    private String redirectUrl;

    private String logoutRedirectUrl;

    /**
     * Seconds of countdown in SplashView, where zero or a negative value falls back to its default
     * of 3.
     */
    private int duration;

    /**
     * SplashAdsPresenter.getCachedAd compares start and end time with System.currentTimeMillis(),
     * so both are epoch milliseconds and both bounds are inclusive.
     */
    private long startTime;

    private long endTime;

    private String imageUrl;

    private String localImagePath;

    public static SplashAd fromBootstrapPage(GetBootStrapAdvertResult.BootstrapPage page) {
        SplashAd splashAd = new SplashAd();
        // The server id arrives as a string; Integer.valueOf throws NumberFormatException if it is
        // not a decimal integer.
        splashAd.setAdId(Integer.valueOf(page.getId()));
        splashAd.setName(page.getName());
        // Only the exact string "0" makes the ad unskippable; null, "1" or any other value leaves
        // it skippable.
        splashAd.setSkippable(!"0".equals(page.getSkippable()));
        splashAd.setRedirectUrl(page.getRedirectUrl());
        splashAd.setLogoutRedirectUrl(page.getLogoutRedirectUrl());
        splashAd.setDuration(page.getDuration());
        splashAd.setStartTime(page.getStartTime());
        splashAd.setEndTime(page.getEndTime());
        splashAd.setImageUrl(page.getImageUrl());
        return splashAd;
    }

    public int getAdId() {
        return adId;
    }

    public void setAdId(int adId) {
        this.adId = adId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSkippable() {
        return skippable;
    }

    public void setSkippable(boolean skippable) {
        this.skippable = skippable;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }

    public String getLogoutRedirectUrl() {
        return logoutRedirectUrl;
    }

    public void setLogoutRedirectUrl(String logoutRedirectUrl) {
        this.logoutRedirectUrl = logoutRedirectUrl;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getLocalImagePath() {
        return localImagePath;
    }

    public void setLocalImagePath(String localImagePath) {
        this.localImagePath = localImagePath;
    }
}
