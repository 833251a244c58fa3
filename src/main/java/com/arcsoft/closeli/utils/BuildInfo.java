package com.arcsoft.closeli.utils;

import com.arcsoft.closeli.AppConfig;

/**
 * The build flavour: which AppConfig.BuildEdition this package is (setting app.edition, default
 * IPCInternational).
 */
public class BuildInfo {
    public static final AppConfig.BuildEdition edition =
            AppConfig.BuildEdition.valueOf(System.getProperty("app.edition", "IPCInternational"));
}
