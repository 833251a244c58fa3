/*
 * Holds the unit id for a splash ad. The constructor only writes a debug log and does not use its
 * arguments. fetchAd, setListener, pause and resume have empty bodies, which subclasses may
 * override.
 */
package com.e.a.base;

import android.app.Activity;
import android.util.Log;

import com.e.a.splash.SplashAdListener;

public class SplashAdBase {

    protected String unitId;

    public SplashAdBase(Activity activity, SplashAdListener listener, int delay){

        Log.d("AdsLog", "MosSplashADBase MosSplashADBase new:");
    }

    public void setUnitId(String code)
    {
        unitId = code;
    }

    public String getUnitId()
    {
        return unitId;
    }
    public void fetchAd()
    {

    }
    public void setListener(SplashAdListener listener)
    {

    }
    public void pause()
    {

    }
    public void resume()
    {

    }
}
