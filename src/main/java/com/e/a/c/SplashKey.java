/*
 * Describes one ad position: its use type, unit id, draw weight, version and orientation. It adds
 * a validity test on the unit id and a debug dump.
 */
package com.e.a.c;

import android.util.Log;

public class SplashKey {

    public String type;    //广告位用途类型
    public String unitId;
    public int priority;    //比率
    public int version;
    public int orientation;
    public SplashKey(String t, String pid, int rate, int ver, int or)
    {
        type = t;
        unitId = pid;
        priority = rate;
        version = ver;
        orientation = or;
    }

    public boolean isValid()
    {
        // A unit id needs at least four characters, so the placeholder "0" built by SplashKeyGroup
        // lookups is always invalid, while "1234" passes.
        if( unitId == null || unitId.isEmpty() || unitId.length() < 4)
        {
            return false;
        }
        else
        {
            return true;
        }
    }

    public void logDetails()
    {
        Log.d("AdsLog", "AdsPos：27 type:" + type + ", unit_id:" + unitId + ", priority:" + priority + ", ver:" + version + ", orientation:" + orientation);
    }
}
