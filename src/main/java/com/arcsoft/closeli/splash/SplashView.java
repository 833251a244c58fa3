/*
 * Shows a splash ad image with a skip button and a countdown, then tells its SplashCallback that
 * the splash is over. showAd creates the handler and posts a 5000 ms timeout. loadAdvertiseImage
 * then asks Picasso for the cached local file or the remote URL. A loaded image cancels the
 * timeout and starts a one-second tick that counts down from the ad's duration, while a failed or
 * missing image ends the splash. Clicking the image opens a redirect page in DHWebActivity, and
 * clicking the timer skips when the ad allows it. All exits go through finishSplash, which the
 * finished flag makes act only once.
 */
package com.arcsoft.closeli.splash;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.arcsoft.closeli.IPCamApplication;
import com.arcsoft.closeli.Logger;
import com.arcsoft.closeli.h5.DHWebActivity;
import com.arcsoft.closeli.stats.StatUtils;
import com.arcsoft.closeli.utils.PrefsHelper;
import com.arcsoft.closeli.utils.ScreenUtils;
import com.privarex.cljsbridge.util.JsonBridgeUtil;
import com.pixplus.aws.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class SplashView {
    private static final int COLSE_VIEW_AND_GO_TO_MAIN = 1;
    private static final int MSG_GET_ADVERTISE_INFO_TIMEOUT = 2;

    private Context context;
    private final SplashCallback callback;
    private SplashAd ad;
    /**
     * Kept in a field because Picasso holds its Target weakly, so a Target referenced only locally
     * could be collected before the image arrives.
     */
    private Target imageTarget;
    private Handler timerHandler;
    private View rootView;
    private ViewGroup container;
    private ImageView adImageView;
    private TextView timerText;
    /**
     * Seconds left on the countdown. showAd replaces the default 3 with a positive ad duration,
     * and each handler tick decrements it.
     */
    private int countdown = 3;
    /**
     * Set by finishSplash; afterwards it stops the callback from running again and makes image
     * clicks do nothing.
     */
    private boolean finished = false;
    private boolean clickable = true;

    // 开机自动广告获取容错,超过时间即放行
    private static final int timethreshold = 5000;

    public SplashView(Context context, ViewGroup container, SplashCallback callback) {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, the layout is added to container and inflate returns container
        // itself.
        this.rootView = inflater.inflate(R.layout.splash_ads, container, true);
        // Top padding equal to the status bar height keeps the timer row below the status bar.
        rootView.findViewById(R.id.layTime).setPadding(0, ScreenUtils.getStatusBarHeight(this.context), 0, 0);

        this.callback = callback;
        initViews();
    }

    /**
     * 加载广告图像
     */
    private void loadAdvertiseImage(SplashAd splashAd) {
        Logger.info("SplashView", "start loadAdvertiseImage");

        // An empty URL, or one containing the text "null", ends the splash at once without loading
        // anything.
        if(TextUtils.isEmpty(splashAd.getImageUrl()) || splashAd.getImageUrl().contains("null")){
            Logger.info("SplashView", "image url is null");
            finishSplash();
            return;
        }

        imageTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                // Cancels the pending timeouts, so from here only the countdown decides when the
                // splash ends.
                timerHandler.removeMessages(MSG_GET_ADVERTISE_INFO_TIMEOUT);
                adImageView.setImageBitmap(bitmap);
                Logger.info("SplashView", "loadAdvertiseImage onSuccess");
                timerText.setVisibility(View.VISIBLE);
                timerText.setBackgroundResource(R.drawable.splash_skit_button);
                updateCountdown(countdown);
                if (timerHandler != null) {
                    // The first tick comes one second after the image appears. With duration 3 the
                    // timer shows 3, then 2, then 1, and the third tick reaches 0 and finishes,
                    // about three seconds in all.
                    timerHandler.sendEmptyMessageDelayed(COLSE_VIEW_AND_GO_TO_MAIN, 1000);
                }
            }

            @Override
            public void onPrepareLoad(Drawable drawable) {
            }

            @Override
            public void onBitmapFailed(Exception ex, Drawable drawable) {
                Logger.info("SplashView", "loadAdvertiseImage onError");
                timerHandler.removeMessages(MSG_GET_ADVERTISE_INFO_TIMEOUT);
                finishSplash();
            }
        };
        // The local file is used only when its path is set and the file still exists; otherwise
        // the image is fetched from the network.
        if (!TextUtils.isEmpty(splashAd.getLocalImagePath()) && new File(splashAd.getLocalImagePath()).exists()) {
            Picasso.get().load(new File(splashAd.getLocalImagePath())).into(imageTarget);
        } else {
            Picasso.get().load(splashAd.getImageUrl()).into(imageTarget);
        }
        timerHandler.sendEmptyMessageDelayed(MSG_GET_ADVERTISE_INFO_TIMEOUT, timethreshold);
    }

    public void showAd(final SplashAd ad) {
        if (ad == null) {
            return;
        }
        this.ad = ad;
        // For example, duration 5 gives a five-second countdown, while 0 or a negative duration
        // keeps the current value.
        countdown = ad.getDuration() > 0? ad.getDuration() : countdown;

        Logger.info("SplashView", "show");
        timerHandler = new SplashTimerHandler(context);
        timerHandler.sendEmptyMessageDelayed(MSG_GET_ADVERTISE_INFO_TIMEOUT, timethreshold);
        loadAdvertiseImage(ad);
    }

    /**
     * 获取相关View
     */
    private void initViews() {
        container = (ViewGroup) rootView.findViewById(R.id.splash_container);
        adImageView = (ImageView) rootView.findViewById(R.id.splash_iv_advertise);
        timerText = (TextView) rootView.findViewById(R.id.splash_tv_timer);

        adImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Clicks after the splash has ended, or before showAd has set an ad, are ignored.
                if (finished || !clickable) {
                    return;
                }
                if (ad == null) {
                    return;
                }

                //若未登录且没有登出重定向url，或已登录且没有重定向url，则不跳转。
                PrefsHelper prefsHelper = PrefsHelper.getInstance(context, "GeneralInfo");
                if (TextUtils.isEmpty(prefsHelper.getString(".cloudtoken", ""))) {
                    if (TextUtils.isEmpty(ad.getLogoutRedirectUrl()))
                        return;
                } else {
                    if (TextUtils.isEmpty(ad.getRedirectUrl()))
                        return;
                }


                //埋点
                StatUtils.onEvent("0_Splash_Ads_Click_Count");

                StatUtils.onEvent("Ad_Config_Type_SplanshPage_Launch");

                Logger.info("SplashView", "mAdvertiseIV onClick");
                // The splash is finished first, so the callback has already run when DHWebActivity
                // is started.
                finishSplash();
                // 跳转到webview
                Intent intent = new Intent(context, DHWebActivity.class);
                // NEW_TASK lets startActivity work even when context is not an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                String webUrl;
                if (TextUtils.isEmpty(prefsHelper.getString(".cloudtoken", ""))) {
                    webUrl = ad.getLogoutRedirectUrl();
                } else {
                    webUrl = ad.getRedirectUrl();
                }
                String webViewPostData = JsonBridgeUtil.buildPostData(new JSONObject());
                intent.putExtra(".showLoginFragmentAfterAds", true);
                intent.putExtra("..url", webUrl);
                intent.putExtra("..WebViewPostData", webViewPostData);
                intent.putExtra("..title", ad.getName());
                context.startActivity(intent);
            }
        });

        timerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null ad still allows skipping; only an ad marked unskippable blocks it.
                if (ad != null && !ad.isSkippable()) {
                    return;
                }

                //埋点
                StatUtils.onEvent("0_Splash_Ads_Skip_Click_Count");

                finishSplash();
            }
        });

    }

    private void finishSplash() {
        // Without a callback nothing happens, and finished stays false.
        if (!finished && callback != null) {
            finished = true;
            timerHandler.removeMessages(MSG_GET_ADVERTISE_INFO_TIMEOUT);
            timerHandler.removeMessages(COLSE_VIEW_AND_GO_TO_MAIN);
            callback.onSplashFinished();
        }
    }

    /**
     * 更新UI
     */
    private void updateCountdown(int time) {
        if (timerText != null) {
            timerText.setText(String.format(IPCamApplication.getAppContext().getString(R.string.splash_skip), time));
        }
    }

    /**
     *消息更新UI
     */
    private class SplashTimerHandler extends Handler {
        private final WeakReference<Context> contextRef;

        SplashTimerHandler(Context context) {
            // The context is held weakly, so pending messages do not keep it alive.
            contextRef = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case COLSE_VIEW_AND_GO_TO_MAIN:
                    // If the context has been cleared, the tick is dropped without being
                    // rescheduled, which stops the countdown.
                    Context context = contextRef.get();
                    if (context != null) {
                        countdown--;
                        // Each tick decrements countdown. At zero or below it finishes; otherwise
                        // it redraws the number and schedules the next tick one second later.
                        if (countdown <= 0) {
                            finishSplash();
                        } else {
                            updateCountdown(countdown);
                            sendEmptyMessageDelayed(COLSE_VIEW_AND_GO_TO_MAIN, 1000);
                        }
                    }
                    break;
                case MSG_GET_ADVERTISE_INFO_TIMEOUT:
                    Logger.info("SplashView", "MSG_GET_ADVERTISE_INFO_TIMEOUT");
                    finishSplash();
                    break;
            }
        }
    }
}
