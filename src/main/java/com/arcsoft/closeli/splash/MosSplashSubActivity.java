/*
 * Hosts the third-party splash ad on top of the SDK's SplashBaseActivity and turns its listener
 * callbacks into statistics. loadAd lets the base class start loading, then installs a listener.
 * On dismiss, no-ad, click and success, that listener logs a StatUtils event under "36_mos_ads"
 * and sends a CLGP message for event "70028" carrying the current time, a status string and the
 * package bundle id. The no-ad and success paths also call reportAdResult with the ad's app and
 * slot ids. The present, tick and exposure callbacks only write to the log.
 */
package com.arcsoft.closeli.splash;

import android.os.Bundle;

import com.arcsoft.closeli.Logger;
import com.arcsoft.closeli.fulllink.CLGPManager;
import com.arcsoft.closeli.fulllink.model.CLGPADSStatisticMessage;
import com.arcsoft.closeli.stats.StatUtils;
import com.arcsoft.closeli.utils.ScreenUtils;
import com.adsdk.core.AdErrorInfo;
import com.adsdk.core.splash.SplashAdListener;
import com.adsdk.core.splash.SplashBaseActivity;
import com.pixplus.aws.R;

public class MosSplashSubActivity extends SplashBaseActivity {
    private final String tag = "MosSplashSubActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so the status bar style is set before any setup the base
        // class does.
        ScreenUtils.applyStatusBarStyle(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void finish() {
        // Setting the transition before super.finish matches the no_anim entry used by
        // MosAdsTool.startSplash, so the ad closes without animation.
        overridePendingTransition(R.anim.no_anim, R.anim.no_anim);
        super.finish();
    }

    @Override
    protected void loadAd() {

        super.loadAd();
        // The listener is set only after super.loadAd returns. Each reporting callback asks
        // CLGPManager for a fresh message object and fills it the same way, so the callbacks
        // differ only in the status string.
        setAdListener(new SplashAdListener()
        {
            @Override
            public void onAdDismissed()
            {
                Logger.debug(tag, "GameSplashActivity SplashAD onADDismissed:");
                StatUtils.onEventFrom("36_mos_ads", "dismiss");
                CLGPADSStatisticMessage adsStatisticMessage = CLGPManager.getInstance().getEventMsg("70028", CLGPADSStatisticMessage.class);
                adsStatisticMessage.setClackTime(System.currentTimeMillis());
                adsStatisticMessage.setAdStatus("dismiss");
                adsStatisticMessage.setBundleId("com.pixplus.aws");
                adsStatisticMessage.send();
            }

            @Override
            public void onNoAd(AdErrorInfo erroInfo)
            {
                Logger.debug(tag, "GameSplashActivity SplashAD onNoAD: errcode:" + erroInfo.getErrorCode() + " errmsg:" + erroInfo.getErrorMsg());
                StatUtils.onEventFrom("36_mos_ads", "fail");
                CLGPADSStatisticMessage adsStatisticMessage = CLGPManager.getInstance().getEventMsg("70028", CLGPADSStatisticMessage.class);
                adsStatisticMessage.setClackTime(System.currentTimeMillis());
                adsStatisticMessage.setAdStatus("fail");
                adsStatisticMessage.setBundleId("com.pixplus.aws");
                adsStatisticMessage.send();
                // Reports the failure with the SDK's own error code and message and the second
                // flag false; onSuccessNext passes true, code 0 and "Success" instead.
                reportAdResult(true, false, erroInfo.getErrorCode(), erroInfo.getErrorMsg(), getAdAppId(), getAdSlotId());

            }

            @Override
            public void onAdPresent()
            {
                Logger.debug(tag, "GameSplashActivity onADPresent:");
            }

            @Override
            public void onAdClicked()
            {
                StatUtils.onEventFrom("36_mos_ads", "click");
                Logger.debug(tag, "GameSplashActivity onADClicked:");
                CLGPADSStatisticMessage adsStatisticMessage = CLGPManager.getInstance().getEventMsg("70028", CLGPADSStatisticMessage.class);
                adsStatisticMessage.setClackTime(System.currentTimeMillis());
                adsStatisticMessage.setAdStatus("click");
                adsStatisticMessage.setBundleId("com.pixplus.aws");
                adsStatisticMessage.send();
            }

            @Override
            public void onAdTick(long millisUntilFinished)
            {
                Logger.debug(tag, "GameSplashActivity SplashAD onADTick: " + millisUntilFinished);
            }

            @Override
            public void onAdExposure()
            {
                Logger.debug(tag, "GameSplashActivity SplashAD onADExposure:");
            }

            @Override
            public void onSuccessNext()
            {
                StatUtils.onEventFrom("36_mos_ads", "success");
                CLGPADSStatisticMessage adsStatisticMessage = CLGPManager.getInstance().getEventMsg("70028", CLGPADSStatisticMessage.class);
                adsStatisticMessage.setClackTime(System.currentTimeMillis());
                adsStatisticMessage.setAdStatus("success");
                adsStatisticMessage.setBundleId("com.pixplus.aws");
                adsStatisticMessage.send();


                Logger.debug(tag, "GameSplashActivity SplashAD onSuccessNext:");
                // Runs after the success statistic has been sent, so the CLGP message goes out
                // before the SDK result report.
                reportAdResult(true, true, 0, "Success", getAdAppId(), getAdSlotId());

            }
        });
    }


}
