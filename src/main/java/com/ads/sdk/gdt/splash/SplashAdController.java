/*
 * Shows a splash ad by loading one native express ad into a layout container, running a visible
 * skip countdown once it is presented, and reporting the outcome to a SplashADListener. The
 * constructor reads the unit id from the SDK config, builds the loader and its callbacks, then
 * calls show(), which starts the load and an 11-second timeout. Load failure, render failure,
 * click, skip tap, timeout and the end of the countdown all route through finish(). Its finished
 * flag lets only the first of them reach onNoAD or onADDismissed, and it stops further countdown
 * ticks. destroy() cancels both pending runnables.
 */
package com.ads.sdk.gdt.splash;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.ads.sdk.AdConstants;
import com.e.a.c.ConfigManager;
import com.e.a.c.MsdkManager;
import com.e.a.c.ResourceIds;
import com.e.a.c.SplashKey;
import com.e.a.c.SplashKeyGroup;
import com.ads.sdk.gdt.express.NativeExpressListener;
import com.ads.sdk.gdt.express.NativeExpressLoader;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

import java.util.List;

/**
 * 开屏广告
 */
public class SplashAdController {
    private Activity activity;
    private SplashADListener listener;
    private NativeExpressLoader adLoader;
    private int containerId;
    private int skipViewId;
    private int descViewId;
    private ViewGroup adContainer;
    /**
     * Seconds still to show; counts down from 5 and goes negative to add a trailing zero tick and
     * then end the ad.
     */
    private int skipCount;
    private String skipText;
    /**
     * Set once by finish(); later finish calls only log, and the countdown stops rescheduling.
     */
    private boolean finished;
    private Handler timeoutHandler;
    private Runnable timeoutTask;
    /**
     * Both handlers use the no-arg Handler constructor, so their tasks run on the looper of the
     * thread that built the controller.
     */
    private Handler handler;
    private Runnable countdownTask;
    private AQuery query;

    public SplashAdController(Activity activity, SplashADListener listener, int containerId) {
        // The first run comes 300 ms after onPresent, then every 1100 ms. Counts 5 down to 0
        // update the skip view to "<skipText> Ns" and tick that number. The run at -1 ticks 0
        // again without changing the text, and the run at -2 dismisses. Dismissal therefore lands
        // about 8000 ms after presentation (300 + 7 × 1100).
        this.countdownTask = new Runnable() {
            @Override
            public void run() {
                if (!SplashAdController.this.finished) {
                    if (SplashAdController.this.skipCount <= -2) {
                        Log.d("AdsLog","mSkipCount: onADDismissed");
                        SplashAdController.this.finish(null);
                    } else if (SplashAdController.this.skipCount <= -1) {
                        SplashAdController.this.listener.onADTick(0L);
                        SplashAdController.this.skipCount--;
                        SplashAdController.this.handler.postDelayed(this, 1100L);
                    } else {
                        query.id(skipViewId).text(skipText + " " + skipCount + "s");
                        SplashAdController.this.listener.onADTick(skipCount);
                        SplashAdController.this.skipCount--;
                        SplashAdController.this.handler.postDelayed(this, 1100L);
                    }
                }

            }
        };
        // Fires 11000 ms after show() unless destroy() removed it; reports error 9200 through
        // finish, which only logs if the ad already ended.
        this.timeoutTask = new Runnable() {
            @Override
            public void run() {
                AdError error = new AdError(9200, "mos 闪屏超时退出");
                SplashAdController.this.finish(error);
            }
        };
        Log.d("AdsLog","TSplashAD TSplashAD new:");
        this.activity = activity;
        this.query = new AQuery(this.activity);
        // If the current layout lacks these views, findViewById returns null and they are skipped.
        ImageView imageView = (ImageView)this.activity.findViewById(ResourceIds.getViewId(this.activity,"mosads_nsplash_splashimage"));
        if (imageView != null) {
            imageView.setVisibility(View.GONE);
        }
        ImageView logoView = (ImageView)this.activity.findViewById(ResourceIds.getViewId(this.activity,"mosads_nakp_tsa_ad_logo"));
        if (logoView != null) {
            logoView.setVisibility(View.GONE);
        }

        this.containerId = ResourceIds.getViewId(this.activity,"mosads_tsplash_container");
        this.skipViewId = ResourceIds.getViewId(this.activity,"mosads_skip_view");
        this.descViewId = ResourceIds.getViewId(this.activity,"mosAds_NSplashDesc");
        this.listener = listener;
        this.skipCount = 5;
        // Walks the config, the ad position group and the splash key. If any step is missing or
        // invalid, the reason is logged and adId keeps its initial value for the loader.
        String adId = "";
        ConfigManager msdkKey = MsdkManager.getSdkConfig(AdConstants.KEY_MSDK);
        if (msdkKey != null) {
            SplashKeyGroup splashKeys = msdkKey.getAdPositionGroup(AdConstants.KEY_SPLASH_GROUP);
            if (splashKeys != null && splashKeys.hasValidAdPosition()) {
                SplashKey splashKey = splashKeys.getAdPositionByType(AdConstants.KEY_SPLASH_KEY);
                if (splashKey != null && splashKey.isValid()) {
                    adId = splashKey.unitId;
                } else {
                    Log.d("AdsLog","TSplashAD SplashKey == null");
                }
            } else {
                Log.d("AdsLog","TSplashAD splashKeys == null");
            }
        } else {
            Log.d("AdsLog","TSplashAD msdkKey == null");
        }

        ADSize adSize = new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT);
        this.adLoader = new NativeExpressLoader(activity, adId, adSize, new NativeExpressListener() {
            @Override
            public void onNoAd(AdError error) {
                SplashAdController.this.finish(error);
            }

            @Override
            public void onAdLoaded(List<NativeExpressADView> ads) {
                // Only the first view is used; show() requests a single ad.
                NativeExpressADView adView = ads.get(0);
                SplashAdController.this.query.id(SplashAdController.this.descViewId).text(SplashAdController.this.adLoader.getDesc(adView));
                // The skip view is wired to finish only once an ad has loaded.
                SplashAdController.this.query.id(SplashAdController.this.skipViewId).clicked(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d("AdsLog", "mSkipTextResId onClick: onClick");
                        SplashAdController.this.finish(null);
                    }
                });
                SplashAdController.this.adContainer = (ViewGroup) SplashAdController.this.activity.findViewById(SplashAdController.this.containerId);
                // 0 is View.VISIBLE; the container is made visible and emptied so the new ad view
                // is its only child.
                if (SplashAdController.this.adContainer.getVisibility() != 0) {
                    SplashAdController.this.adContainer.setVisibility(View.VISIBLE);
                }

                if (SplashAdController.this.adContainer.getChildCount() > 0) {
                    SplashAdController.this.adContainer.removeAllViews();
                }

                SplashAdController.this.adContainer.addView(adView);
            }

            @Override
            public void onRenderFail(NativeExpressADView nativeExpressADView) {
                SplashAdController.this.finish(new AdError(800, "TSplashAD onRenderFail"));
            }

            @Override
            public void onClicked(NativeExpressADView adView) {
                // A click reports onADClicked and then ends the splash as a dismissal.
                SplashAdController.this.listener.onADClicked();
                SplashAdController.this.finish(null);
            }


            @Override
            public void onPresent(NativeExpressADView adView) {
                // The countdown starts only after presentation; handler is null after destroy(),
                // so a late onPresent starts no countdown.
                SplashAdController.this.listener.onADPresent();
                if (SplashAdController.this.handler != null) {
                    SplashAdController.this.handler.postDelayed(SplashAdController.this.countdownTask, 300L);
                }
            }


            @Override
            public void onExposure(NativeExpressADView advs) {
                SplashAdController.this.listener.onADExposure();
            }

            @Override
            public void onClose(NativeExpressADView advs) {
            }

            @Override
            public void onOpen(NativeExpressADView advs) {
            }

            @Override
            public void onLeave(NativeExpressADView advs) {
            }


			@Override
			public void onRefresh(NativeExpressADView adView) {

			}
        });
        // Read before any tick rewrites the skip view, so it holds the layout's original label
        // that each tick prefixes to the seconds.
        this.skipText = this.query.id(this.skipViewId).getText().toString();
        this.finished = false;
        // Both handlers must exist before show() posts the timeout and before onPresent posts the
        // countdown.
        this.handler = new Handler();
        this.timeoutHandler = new Handler();
        this.show();
    }

    /**
     * Synchronized and guarded by finished, so at most one of onNoAD (non-null error) or
     * onADDismissed (null) reaches the listener, however many paths call it.
     */
    public synchronized void finish(AdError adError) {
        if (!this.finished) {
            this.finished = true;
            if (adError != null) {
                this.listener.onNoAD(adError);
            } else {
                this.listener.onADDismissed();
            }
        } else {
            Log.d("AdsLog", "TSplashAD onTurn onTurn:" );
        }

    }

    public void show() {
        Log.d("AdsLog","TSplashAD TSplashAD show:");
        // Requests one ad; the timeout is posted right after, whether or not the load succeeds.
        this.adLoader.loadAd(1);
        this.timeoutHandler.postDelayed(this.timeoutTask, 11000L);      //超时后退出
    }

    /**
     * Removes pending countdown and timeout runs and nulls the handlers. It does not call finish,
     * so this call reports no result.
     */
    public void destroy() {
        Log.d("AdsLog","TSplashAD destroy 5454 ");
        if (this.handler != null) {
            this.handler.removeCallbacks(this.countdownTask);
            this.handler = null;
            this.countdownTask = null;
        }

        if (this.timeoutHandler != null) {
            this.timeoutHandler.removeCallbacks(this.timeoutTask);
            this.timeoutHandler = null;
            this.timeoutTask = null;
        }
    }

}
