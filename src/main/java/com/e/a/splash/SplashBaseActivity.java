/*
 * Extends the base splash flow with the ad choice. After init and permissions, fetchSplashAd
 * checks the GDT and TT configs from MsdkManager, lets selectSdkSign pick one SDK, builds the
 * matching adapter and wires it with setListener. With a null listener, which is what
 * fetchSplashAd passes, the adapter's no-ad and success callbacks send the user to the target
 * activity with the click and exposure flags. Activity lifecycle events are forwarded to whichever
 * adapter was built.
 */
package com.e.a.splash;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.ads.sdk.AdConstants;
import com.ads.sdk.AdErrorInfo;
import com.ads.sdk.base.splash.AbstractSplashAdapter;
import com.e.a.c.ConfigManager;
import com.e.a.c.MsdkManager;
import com.e.a.c.ResourceIds;
import com.e.a.c.SplashKey;
import com.e.a.c.SplashKeyGroup;
import com.ads.sdk.gdt.splash.GdtSplashAd;
import com.ads.sdk.tt.splash.TtSplashAdapter;

public class SplashBaseActivity extends BaseSplashActivity {

    /**
     * Set only by the create methods; it is null until an SDK has been chosen, which the lifecycle
     * forwards and the getters check.
     */
    protected AbstractSplashAdapter mSplashAD = null;
    protected Activity mSplashAct = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Assigned after super.onCreate has already started the SDK init; selectSdkSign and the
        // create methods read this field on the path that starts from the init callback.
        mSplashAct = this;

        Log.d("AdsLog", "MosSplashActivity MosSplashActivity");

        initContentView();
    }

    public void initContentView(){
        // The layout id is resolved by resource name at run time through ResourceIds.
        int layoutID = ResourceIds.getLayoutId(mSplashAct, "mosads_splash_activity_wait");
        mSplashAct.setContentView(layoutID);
    }

    // 发送获取开屏广告数据的请求
    @Override
    protected void fetchSplashAd() {

        Log.d("AdsLog", "MosSplashActivity fetchSplashAD");

        // 请求开屏
        ConfigManager mga = MsdkManager.getSdkConfig(AdConstants.SDK_GDT);
        // getSdkConfig never returns null, so an unregistered SDK arrives as a placeholder with
        // app id "" and fails isAppIdValid.
        ConfigManager msm = MsdkManager.getSdkConfig(AdConstants.SDK_TT);

        SplashKeyGroup mpga = mga.getAdPositionGroup(AdConstants.POS_SPLASH);
        SplashKeyGroup mpsm = msm.getAdPositionGroup(AdConstants.POS_SPLASH);

        // These are random draws; a group with no weighted entries yields the placeholder key,
        // which is invalid.
        SplashKey mgpk = mpga.pickAdPosition();
        SplashKey smpk = mpsm.pickAdPosition();

        // One valid app id is enough to pass, even if only the other SDK's key is valid.
        if( !mga.isAppIdValid() && !msm.isAppIdValid() )
        {
            AdErrorInfo err = new AdErrorInfo(810, " MosSplashActivity 开屏 11 appid 无效或为没有配置 ！！");
            goToTargetActivity(true, false, err.getCode(), err.getMessage(),false, false);
            return;
        }

        if( !mgpk.isValid() && !smpk.isValid() )
        {
            AdErrorInfo err = new AdErrorInfo(810, " MosSplashActivity 开屏 22 广告位id 无效或为没有配置 ！！");
            goToTargetActivity(true, false, err.getCode(), err.getMessage(),false, false);
            return;
        }

        // selectSdkSign draws the positions again. An empty result means it has already gone on to
        // the target; any other unknown sign lands in the error branch below.
        String clientSign = selectSdkSign();

        // Signs are compared with equals, so selectSdkSign must return the exact AdConstants
        // values.
        if( clientSign.equals(AdConstants.SDK_TT) )
        {
            createTtSplash();
        }
        else if( clientSign.equals(AdConstants.SDK_GDT) )
        {
            createGdtSplash();
        }
        else if( !clientSign.isEmpty() )
        {
            AdErrorInfo err = new AdErrorInfo(810, " MosSplashActivity 开屏 33 appid 或 广告位id 无效或为没有配置 ！！");
            goToTargetActivity(true, false, err.getCode(), err.getMessage(),false, false);
            return;
        }

        // Called after the adapter's fetch has already started; while no adapter has been built,
        // mSplashAD is null and this call does nothing.
        setListener(null);
    }

    /**
     * Chooses the SDK for this splash from fresh draws of both groups. In landscape the GDT sign
     * is returned without checking its key. In portrait a single valid key decides, and two valid
     * keys defer to the weighted pick in MsdkManager.getRandomSdkConfig. If both keys are invalid,
     * it reports error 810, launches the target and returns "".
     */
    private String selectSdkSign(){

        ConfigManager mga = MsdkManager.getSdkConfig(AdConstants.SDK_GDT);
        ConfigManager msm = MsdkManager.getSdkConfig(AdConstants.SDK_TT);

        SplashKeyGroup mpga = mga.getAdPositionGroup(AdConstants.POS_SPLASH);
        SplashKeyGroup mpsm = msm.getAdPositionGroup(AdConstants.POS_SPLASH);

        SplashKey mgpk = mpga.pickAdPosition();
        SplashKey smpk = mpsm.pickAdPosition();

        if(mSplashAct.getResources().getConfiguration().orientation ==  Configuration.ORIENTATION_LANDSCAPE)
        {
            return AdConstants.SDK_GDT;
        }
        else
        {
            if( !mgpk.isValid() && !smpk.isValid() )
            {
                AdErrorInfo err = new AdErrorInfo(810, " MosSplashActivity 44 开屏 appid 或 广告位id 无效或为没有配置 ！！");
                goToTargetActivity(true, false, err.getCode(), err.getMessage(),false, false);
                return "";
            }
            else if( !mgpk.isValid() && smpk.isValid() )
            {
                return AdConstants.SDK_TT;
            }
            else if( mgpk.isValid() && !smpk.isValid() )
            {
                return AdConstants.SDK_GDT;
            }
            else if( mgpk.isValid() && smpk.isValid() )
            {
                // The weighted pick covers every registered SDK, so a sign other than GDT or TT
                // falls into the error branch of fetchSplashAd, and an empty rate table yields "".
                return MsdkManager.getRandomSdkConfig().sdkSign;
            }
            else
            {
                return "";
            }
        }
    }

    protected void createGdtSplash() {
        Log.d("AdsLog", "MosSplashActivity createGDTSplash");

        // Constructing the adapter and calling its fetchSplashAd starts the request; fetchSplashAd
        // attaches the listener afterwards.
        mSplashAD = new GdtSplashAd(mSplashAct);

        mSplashAD.fetchSplashAd();
    }

    protected void createTtSplash(){
        Log.d("AdsLog", "MosSplashActivity createTTSplash");

        mSplashAD = new TtSplashAdapter(mSplashAct);

        mSplashAD.fetchSplashAd();
    }


    /**
     * The parameter is this package's SplashAdListener, while the adapter takes the SDK's
     * interface of the same simple name, hence the fully qualified anonymous class. Each SDK
     * callback is logged, then forwarded when a listener was given.
     */
    protected void setListener(SplashAdListener listener) {

        Log.d("AdsLog", "MosSplashActivity setListener");

        if( mSplashAD != null )
        {
            mSplashAD.setListener(new com.ads.sdk.listener.SplashAdListener() {
                @Override
                public void onDismissed() {
                    Log.d("AdsLog", "MosSplashActivity SplashAD onADDismissed:");
                    if( listener != null)
                    {
                        listener.onADDismissed();
                    }
                }

                @Override
                public void onNoAd(AdErrorInfo option)
                {
                    Log.d("AdsLog", "MosSplashActivity SplashAD onNoAD: errcode:" + option.getCode() + " errmsg:" + option.getMessage());

                    if( listener != null)
                    {
                        listener.onNoAD(option);
                    }

                    // Without a listener, a missing ad ends the splash at once, with showed false
                    // and the SDK's error code and message.
                    if( listener == null)
                    {
                        goToTargetActivity(true, false, option.getCode(), option.getMessage(), mSplashAD.clicked, mSplashAD.exposed);
                    }
                }

                @Override
                public void onPresent() {
                    Log.d("AdsLog", "MosSplashActivity onADPresent:");

                    if( listener != null)
                    {
                        listener.onADPresent();
                    }
                }

                @Override
                public void onClicked() {
                    Log.d("AdsLog", "MosSplashActivity onADClicked:");

                    if( listener != null)
                    {
                        listener.onADClicked();
                    }
                }

                @Override
                public void onTick(long millisUntilFinished) {
                    Log.d("AdsLog", "MosSplashActivity SplashAD onADTick: " + millisUntilFinished);

                    if( listener != null)
                    {
                        listener.onADTick(millisUntilFinished);
                    }
                }

                @Override
                public void onExposure() {
                    Log.d("AdsLog", "MosSplashActivity SplashAD onADExposure:");

                    if( listener != null)
                    {
                        listener.onADExposure();
                    }
                }


                @Override
                public void onSuccessNext() {
                    Log.d("AdsLog", "MosSplashActivity SplashAD onSuccessNext:");

                    if( listener == null)
                    {
                        // Without a listener, success ends the splash with showed true, code 0 and
                        // the adapter's current click and exposure flags.
                        goToTargetActivity(true,true, 0, "Success", mSplashAD.clicked, mSplashAD.exposed);
                    }
                    else
                    {
                        listener.onSuccessNext();
                    }
                }
            });
        }

    }

    /**
     * False before any adapter exists; otherwise the adapter's own flag.
     */
    public boolean isAdClicked(){
        if( mSplashAD == null )
        {
            return false;
        }
        else
        {
            return mSplashAD.clicked ;
        }
    }

    public boolean isAdExposed() {
        if( mSplashAD == null )
        {
            return false;
        }
        else
        {
            return mSplashAD.exposed ;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Each lifecycle forward is skipped while no SDK has been chosen.
        if( mSplashAD != null )
        {
            mSplashAD.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if( mSplashAD != null )
        {
            mSplashAD.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if( mSplashAD != null )
        {
            // destroy runs after super.onDestroy, and mSplashAD keeps its reference afterwards.
            mSplashAD.destroy();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if( mSplashAD != null )
        {
            mSplashAD.onStop();
        }
    }
}
