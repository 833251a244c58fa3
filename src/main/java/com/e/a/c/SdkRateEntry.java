/*
 * Pairs an SDK sign with the running total of weights up to and including it.
 */
package com.e.a.c;

public class SdkRateEntry {

    public String sdkSign;
    public int     cumulativeRate;
    public SdkRateEntry(String ss, int rate)
    {
        sdkSign = ss;
        cumulativeRate = rate;
    }
}
