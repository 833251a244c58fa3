/*
 * Builds SDK ad objects for the splash position from the SDK_GDT config held by MsdkManager. Both
 * methods walk the same chain: the SDK config, then its splash position group, then the key of the
 * wanted type. They return null at the first missing or invalid link. Only when every link is
 * valid is the SDK object constructed, with the config's app id and the key's unit id.
 */
package com.e.a.c;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.ads.sdk.AdConstants;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;

public class AdFactory {

    public static NativeAD createNativeAd(Activity activity, NativeAD.NativeAdListener nativeADListener)
    {
        ConfigManager mga = MsdkManager.getSdkConfig(AdConstants.SDK_GDT);

        if( mga == null )
        {
            return null;
        }

        // hasValidAdPosition needs at least one key with a positive priority and a unit id of four
        // or more characters, so an empty fallback group from getAdPositionGroup fails here.
        SplashKeyGroup mpga = mga.getAdPositionGroup(AdConstants.POS_SPLASH);

        if( mpga == null || !mpga.hasValidAdPosition() )
        {
            return null;
        }

        SplashKey mgoap = mpga.getAdPositionByType(AdConstants.TYPE_NATIVE_SPLASH);
        // A missing type yields a placeholder key with unit id "0", which fails isValid because it
        // is shorter than four characters, so the method returns null instead of building an ad
        // with it.
        if( mgoap == null || !mgoap.isValid() )
        {
            return null;
        }

        Log.d("AdsLog", "createNSplashAD appid:" + mga.appId + ", unit_id:" + mgoap.unitId);

        NativeAD mNativeAD = new NativeAD(activity, mga.appId, mgoap.unitId, nativeADListener);

        return mNativeAD;
    }

    public static SplashAD createSplashAd(Activity activity, ViewGroup adContainer, View skipContainer, SplashADListener splashListener, int fetchDelay)
    {
        ConfigManager mga = MsdkManager.getSdkConfig(AdConstants.SDK_GDT);

        if( mga == null )
        {
            return null;
        }

        SplashKeyGroup mpga = mga.getAdPositionGroup(AdConstants.POS_SPLASH);

        if( mpga == null || !mpga.hasValidAdPosition() )
        {
            return null;
        }

        // Same chain as createNativeAd but looks up TYPE_SPLASH, and fetchDelay is handed
        // unchanged to the SplashAD constructor.
        SplashKey mgoap = mpga.getAdPositionByType(AdConstants.TYPE_SPLASH);
        if( mgoap == null || !mgoap.isValid() )
        {
            return null;
        }

        Log.d("AdsLog", "createSplashAD appid:" + mga.appId + ", unit_id:" + mgoap.unitId);

        SplashAD splashAd = new SplashAD(activity, adContainer, skipContainer, mga.appId, mgoap.unitId, splashListener, fetchDelay);

        return splashAd;
    }
}
