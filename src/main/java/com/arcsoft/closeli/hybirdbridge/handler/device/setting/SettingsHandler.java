package com.arcsoft.closeli.hybirdbridge.handler.device.setting;

/**
 * Screen settings a bridge page can ask its host for.
 */
public final class SettingsHandler {

    private SettingsHandler() {
    }

    /** How the host screen's brightness is held. */
    public enum BrightnessMode {
        /** The system brightness applies. */
        SYSTEM,
        /** The given level is held while the page is shown. */
        ALWAYS_ON,
        /** The level is released again. */
        ALWAYS_OFF
    }
}
