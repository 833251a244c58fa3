/*
 * Runs the entry screen after the splash, optionally shows a splash ad, then routes either to the
 * main screen or to login. onCreate reads the launch extras to decide on an ad, then always calls
 * routeStart. The adsState field ties the steps together: while it is stateActive, goToMain and
 * the back key do nothing, so leaving the screen waits until onSplashFinished (or onNewIntent)
 * resets it and routes again. For example, a logged-in user arriving from the splash with a cached
 * ad stays here until the ad finishes, and only then reaches NewMainActivity. Both
 * startNextActivity targets forward this intent's extras and finish this activity.
 */
package com.arcsoft.closeli.login;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.arcsoft.closeli.AppConfig;
import com.arcsoft.closeli.IPCamApplication;
import com.arcsoft.closeli.Logger;
import com.arcsoft.closeli.SplashTutorialActivity;
import com.arcsoft.closeli.cloud.CloudAccountManager;
import com.arcsoft.closeli.dhmain2.main.NewMainActivity;
import com.arcsoft.closeli.login.fragment.LoginFragment;
import com.arcsoft.closeli.login.fragment.LoginListener;
import com.arcsoft.closeli.splash.MosAdsTool;
import com.arcsoft.closeli.splash.SplashAd;
import com.arcsoft.closeli.splash.SplashAdProvider;
import com.arcsoft.closeli.splash.SplashAdsPresenter;
import com.arcsoft.closeli.splash.SplashCallback;
import com.arcsoft.closeli.splash.SplashView;
import com.arcsoft.closeli.utils.BaseActivity;
import com.arcsoft.closeli.utils.PrefsHelper;
import com.arcsoft.closeli.utils.ScreenUtils;
import com.pixplus.aws.R;

import java.util.Locale;

public class DHLoginActivity extends BaseActivity implements LoginListener, SplashCallback {
    private LoginFragment loginFragment;
    /**
     * Holds stateIdle or stateActive; defaults to 0, which equals stateIdle.
     */
    private int adsState;
    private final int stateIdle = 0;
    private final int stateActive = 1;
    private SplashAdProvider adsController;
    private FrameLayout adsContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenUtils.setupWindow(this);
        ScreenUtils.setupSystemBars(this);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.splash_login);
        adsContainer = (FrameLayout) findViewById(R.id.v_ads);
        adsController = new SplashAdsPresenter();


        boolean showAds = false;
        boolean startupResult = false;
        // Missing extras fall back to false and 0, so a plain launch shows no ad and startupResult
        // stays false.
        if (getIntent() != null) {
            showAds = getIntent().getBooleanExtra(".IS_FROM_SPLASH", false);
            // startupResult is true only when ".startresult" is exactly 1; any other value, or
            // none, leaves it false.
            startupResult = (1 == getIntent().getIntExtra(".startresult", 0));
        }
        // An ad is considered only for a launch from the splash whose start result is not 1, e.g.
        // IS_FROM_SPLASH true with startresult 0.
        if (showAds && !startupResult) {
            boolean useThirdAds = PrefsHelper.getInstance(IPCamApplication.getAppContext(), "GeneralInfo").getBoolean(".USE_THIRD_ADS", false);
            Logger.info("SplashActivity", "onCreate useThirdAds:" + useThirdAds);
            if (useThirdAds) {
                MosAdsTool mosAdsTool = new MosAdsTool();
                boolean hasPermission = mosAdsTool.checkPermissions(this, false);
                // adsState must be stateActive before routeStart below, otherwise goToMain would
                // leave this screen while the third-party splash is still showing; without the
                // permissions, the cached ad is tried instead.
                if (hasPermission) {
                    adsState = stateActive;
                    mosAdsTool.startSplash(this);
                } else {
                    showSplashAds();
                }
            } else {
                showSplashAds();
            }
        }

        // Runs whether or not an ad is up; with an active ad, goToMain returns early, and the
        // login fragment is added behind the hidden content frame.
        routeStart();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Any new intent that is not flagged as coming from the splash, including a null one, is
        // treated as the end of the ad.
        if (intent != null) {
            boolean isFromSplash = intent.getBooleanExtra(".IS_FROM_SPLASH", false);
            if (!isFromSplash) {
                onSplashFinished();
            }
        } else {
            onSplashFinished();
        }
    }

    /**
     * Hands the launching intent's extras to the login fragment and adds it to contentFrame as the
     * "TAG_LOGIN" back-stack entry, which onBackPressed later counts.
     */
    private void showLoginFragment() {
        loginFragment = new LoginFragment();
        if (getIntent() != null) {
            if (getIntent().getExtras() != null) {
                loginFragment.setArguments(getIntent().getExtras());
            }
        }
        loginFragment.setListener(this);
        FragmentUtils.replaceFragment(getSupportFragmentManager(), loginFragment, R.id.contentFrame, "TAG_LOGIN");
        findViewById(R.id.layBg).setVisibility(View.GONE);

        Logger.info("SplashActivity", "locale = " + Locale.getDefault());
    }

    private void routeStart() {
        if (CloudAccountManager.isLoggedIn()) {
            goToMain();
        } else {
            showLoginFragment();
        }
    }

    /**
     * With no cached ad, adsState stays idle and nothing on screen changes, so routing goes on at
     * once; with one, the ad view replaces the background and content frame.
     */
    private void showSplashAds() {
        adsState = stateIdle;
        SplashAd ad = adsController.getCachedAd();

        if (ad != null) {
            adsState = stateActive;
            adsContainer.setVisibility(View.VISIBLE);
            SplashView adsView = new SplashView(this, adsContainer, this);
            adsView.showAd(ad);
            findViewById(R.id.layBg).setVisibility(View.GONE);
            findViewById(R.id.contentFrame).setVisibility(View.GONE);
        }
    }

    @Override
    public void onSplashFinished() {
        // The state must be cleared first, or goToMain would return without routing.
        adsState = stateIdle;
        goToMain();
    }

    /**
     * Logged in leads to NewMainActivity; otherwise the tutorial opens when
     * AppConfig.sdCardEnabled is set and ".ShowTutorialAuto" is true (default true), else the
     * login content is revealed in place and the ad view hidden.
     */
    private void goToMain() {
        if (stateActive == adsState)
            return;
        if (CloudAccountManager.isLoggedIn()) {
            startNextActivity(new Intent(this, NewMainActivity.class));
        } else {
            if (null != loginFragment) {
                loginFragment.onBeforeShow();
            }
            PrefsHelper prefs = PrefsHelper.getInstance(getApplicationContext(), "GeneralInfo");
            boolean showTutorial = AppConfig.sdCardEnabled
                    && prefs.getBoolean(".ShowTutorialAuto", true);
            if (showTutorial) {
                startNextActivity(new Intent(this, SplashTutorialActivity.class));
            } else {
                findViewById(R.id.contentFrame).setVisibility(View.VISIBLE);
                findViewById(R.id.v_ads).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Copies all launching extras onto the next intent, adds ".LOGIN_SHOW_ADS" as true, and
     * finishes so this screen is not returned to by Back.
     */
    private void startNextActivity(Intent next) {
        Bundle extras = null;
        if (getIntent() != null) {
            extras = getIntent().getExtras();
        }
        if (extras != null) {
            next.putExtras(extras);
        }
        next.putExtra(".LOGIN_SHOW_ADS", true);
        startActivity(next);
        finish();
    }

    @Override
    public void onBackPressed() {
        // The back key is ignored while an ad is active.
        if (stateActive == adsState)
            return;
        // A count of 1 means only the login entry is left; popping it would leave an empty frame,
        // so the task goes to the background and this activity finishes.
        if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            moveTaskToBack(true);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean isAdsDismissed() {
        // True whenever adsState is not stateActive.
        return stateActive == adsState ? false : true;
    }

    @Override
    public void onLoginReturn() {
        // Asks the ad provider to load an ad before routing.
        if (adsController != null) {
            adsController.requestAd();
        }
        goToMain();
    }
}
