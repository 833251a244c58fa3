package com.ads.sdk;

/**
 * Names shared by the ad adapters: the SDK signs of the config sections, the splash position and
 * the unit types within it. The KEY_ names are the adapters' names for the same values.
 */
public class AdConstants {
    public static final String SDK_GDT = "gdt";
    public static final String SDK_TT = "tt";

    /** The splash position is the one that carries a splash time. */
    public static final String POS_SPLASH = com.e.a.AdConstants.POS_I;

    public static final String TYPE_SPLASH = "splash";
    public static final String TYPE_NATIVE_SPLASH = "native_splash";

    public static final String KEY_MSDK = SDK_GDT;
    public static final String KEY_TT = SDK_TT;
    public static final String KEY_SPLASH_GROUP = POS_SPLASH;
    public static final String KEY_SPLASH_KEY = TYPE_SPLASH;
    public static final String KEY_SPLASH_ID = TYPE_SPLASH;
}
