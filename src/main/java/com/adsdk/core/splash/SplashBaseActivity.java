package com.adsdk.core.splash;

import android.util.Log;

import com.ads.sdk.AdConstants;
import com.ads.sdk.AdErrorInfo;
import com.ads.sdk.tt.splash.TtSplashAdapter;
import com.e.a.c.MsdkManager;

/**
 * The app-facing splash screen of the ad SDK. loadAd fetches the ad; a listener set with
 * setAdListener gets every event and the subclass ends the splash with reportAdResult, which goes
 * on to the "MosSplashActivityToTarget" screen.
 */
public class SplashBaseActivity extends com.e.a.splash.SplashBaseActivity {

    @Override
    protected void fetchSplashAd() {
        loadAd();
    }

    protected void loadAd() {
        super.fetchSplashAd();
    }

    protected void setAdListener(final SplashAdListener listener) {
        setListener(listener == null ? null : new com.e.a.splash.SplashAdListener() {
            @Override
            public void onADDismissed() {
                listener.onAdDismissed();
            }

            @Override
            public void onNoAD(AdErrorInfo error) {
                listener.onNoAd(new com.adsdk.core.AdErrorInfo(error.getCode(), error.getMessage()));
            }

            @Override
            public void onADPresent() {
                listener.onAdPresent();
            }

            @Override
            public void onADClicked() {
                listener.onAdClicked();
            }

            @Override
            public void onADTick(long millisUntilFinished) {
                listener.onAdTick(millisUntilFinished);
            }

            @Override
            public void onADExposure() {
                listener.onAdExposure();
            }

            @Override
            public void onSuccessNext() {
                listener.onSuccessNext();
            }
        });
    }

    /** Ends the splash and hands the outcome on to the target screen. */
    protected void reportAdResult(boolean inited, boolean showed, int code, String msg, String appId, String slotId) {
        Log.d("AdsLog", "reportAdResult appId=" + appId + " slotId=" + slotId + " showed=" + showed + " code=" + code);
        goToTargetActivity(inited, showed, code, msg, isAdClicked(), isAdExposed());
    }

    private String currentSdk() {
        return mSplashAD instanceof TtSplashAdapter ? AdConstants.SDK_TT : AdConstants.SDK_GDT;
    }

    /** The app id of the SDK whose ad is shown. */
    protected String getAdAppId() {
        return MsdkManager.getSdkConfig(currentSdk()).appId;
    }

    /** The splash unit id of the SDK whose ad is shown. */
    protected String getAdSlotId() {
        return MsdkManager.getSdkConfig(currentSdk()).getAdPositionGroup(AdConstants.POS_SPLASH)
                .getAdPositionByType(AdConstants.TYPE_SPLASH).unitId;
    }
}
