package com.e.a;

/**
 * Keys of the ad config: the position arrays of each SDK section, and the SDKs whose positions
 * carry a price ("v", in POS_E) or a splash time ("d", in POS_I).
 */
public class AdConstants {
    public static final String POS_D = "POS_D";
    public static final String POS_E = "POS_E";
    public static final String POS_F = "POS_F";
    public static final String POS_G = "POS_G";
    public static final String POS_H = "POS_H";
    public static final String POS_I = "POS_I";

    public static final String SDK_WITH_PRICE = "gdt";
    public static final String SDK_WITH_SPLASH_TIME = "tt";
}
