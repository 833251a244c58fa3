package com.arcsoft.closeli.stat;

/**
 * Switch for the statistics log, set from the LeCam.ini "Statistic" level.
 */
public class StatLogConfig {
    private static boolean enabled = true;

    public static void setEnabled(boolean on) {
        enabled = on;
    }

    public static boolean isEnabled() {
        return enabled;
    }
}
