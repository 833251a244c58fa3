package com.arcsoft.closeli.utils;

import com.v2.clsdk.server.ServerConfig;

import java.util.Locale;

/**
 * Addresses of the web pages the app opens. They all sit under one base: the system property
 * "app.web.base" when set, else "web" under the cloud host of {@link ServerConfig}; read once,
 * when this class is first used.
 */
public final class UrlConfig {

    private static final String BASE = base();

    public static String helpFeedbackUrl = BASE + "/help/";
    public static String helpFeedbackTestUrl = BASE + "/test/help/";
    public static String moreServiceUrl = BASE + "/service/more";
    public static String pleaseWaitUrl = BASE + "/soon";
    public static String eulaUrl = BASE + "/eula";
    public static String legalNoticesUrl = BASE + "/legal";
    public static String deviceHybridUrl = BASE + "/hybrid/device";
    public static String cloudHybridUrl = BASE + "/hybrid/cloud";
    public static String hybridWebUrl = BASE + "/hybrid/setting";
    public static final String SERVICE_URL = BASE + "/service";
    public static final String GUIDE_URL = BASE + "/guide";
    public static final String DEFAULT_SERVICE_URL = BASE + "/purchase";
    public static final String TRIAL_SERVICE_URL = BASE + "/purchase/trial";
    public static final String FREE_PURCHASE_URL = BASE + "/purchase/free";

    private UrlConfig() {
    }

    private static String base() {
        String base = System.getProperty("app.web.base");
        if (base == null || base.isEmpty()) {
            base = ServerConfig.getHost() + "/web";
        }
        return base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
    }

    /** True for an address under the base, the only pages a bridge screen opens for a page. */
    public static boolean isAppPage(String url) {
        return url != null && url.startsWith(BASE + "/");
    }

    /** The privacy policy in the phone's language. */
    public static String getPrivacyPolicyUrl() {
        return BASE + "/privacy?lang=" + Locale.getDefault().getLanguage();
    }
}
