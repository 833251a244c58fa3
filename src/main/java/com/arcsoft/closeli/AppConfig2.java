package com.arcsoft.closeli;

/**
 * Run-time settings beside AppConfig: play time-outs (seconds, 0 = AppConfig's default), the
 * purchase page and whether streams go through the relay only. The values are the built-in
 * defaults, so the config is ready from the start.
 */
public class AppConfig2 {
    private static final AppConfig2 INSTANCE = new AppConfig2();

    private int livePlayTimeout;
    private int devicePlayTimeout;
    private String purchaseUrl;
    private boolean fullRelay;

    public static AppConfig2 getInstance() {
        return INSTANCE;
    }

    public boolean isReady() {
        return true;
    }

    public int getLivePlayTimeout() {
        return livePlayTimeout;
    }

    public int getDevicePlayTimeout() {
        return devicePlayTimeout;
    }

    public String getPurchaseUrl() {
        return purchaseUrl;
    }

    public boolean isFullRelay() {
        return fullRelay;
    }

    /** The third-party (mos) splash ad app id: [ads] APP_ID of res/raw/key. */
    public String getThirdAdAppId() {
        return AppConfig.edition.getAdsAppId();
    }

    /** The third-party (mos) splash ad slot id: [ads] SLOT_ID of res/raw/key. */
    public String getThirdAdSlotId() {
        return new com.arcsoft.closeli.utils.RawConfigReader(IPCamApplication.getAppContext(), com.pixplus.aws.R.raw.key)
                .getValue("ads", "SLOT_ID");
    }

    /** Goes back from relay-only streaming to trying direct connections first. */
    public void resetRelay() {
        fullRelay = false;
    }
}
