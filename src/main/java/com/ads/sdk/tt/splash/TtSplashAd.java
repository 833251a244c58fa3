/*
 * Replaces the activity's content with a splash layout, requests a splash ad for codeId with a
 * 2000 ms SDK timeout, and reports the end of the splash through dismiss(). A delayed message 1,
 * posted in the constructor, is the fallback: if no splash view is shown within 2 s, handleMessage
 * dismisses. Loading a view cancels that message and hands dismissal to the ad's skip and
 * time-over callbacks. onStop followed by onResume also dismisses, when the user returns after
 * leaving the screen.
 */
package com.ads.sdk.tt.splash;

import android.app.Activity;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.ads.sdk.AdConstants;
import com.ads.sdk.listener.SplashAdListener;
import com.ads.sdk.base.splash.SplashAdBase;
import com.e.a.c.ResourceIds;
import com.ads.sdk.tt.support.manager.ToastUtil;
import com.ads.sdk.tt.support.ui.MsgHandler;
import com.ads.sdk.tt.support.ui.MsgHandler.MsgHandlerCallback;
import com.ads.sdk.tt.support.ui.ToastHelper;

public class TtSplashAd extends SplashAdBase implements MsgHandlerCallback{
	private String codeId;
	/**
	 * Set by onStop and never cleared; the next onResume then dismisses.
	 */
	private boolean stopped;        //已经过onStop
	/**
	 * Guards dismiss() so the listener hears onDismissed only once.
	 */
	private boolean finished;
	private final MsgHandler msgHandler = new MsgHandler(this);// 开屏广告加载后，如果超时还没有获取到，需要跳转到主页面,UI线程的handler
	private TTAdNative adNative;
	private FrameLayout container;
	protected Activity activity;
	protected SplashAdListener listener;
	/**
	 * fetchDelay goes only to the superclass; the waits here are fixed at 2000 ms.
	 */
	public TtSplashAd(Activity activity,SplashAdListener activityListener, int fetchDelay, String codeId) {
		super(activity,activityListener,fetchDelay);
		this.stopped = false;
		this.finished = false;
		this.activity = activity;
		this.listener = activityListener;
		this.codeId = codeId;
		Log.d("AdsLog","TTSplashAD TTSplashAD");

		int containerId;
		int layoutId = ResourceIds.getLayoutId(activity,"mosads_activity_tt_splash");
		containerId = ResourceIds.getViewId(activity,"mosads_tt_splash_container");

		// Must run before findViewById, which looks up the container in the newly set layout.
		activity.setContentView(layoutId);

		this.container = (FrameLayout)activity.findViewById(containerId);

		//创建TTAdNative对象，context需要传入Activity对象
		adNative = ToastUtil.getAdManager().createAdNative(activity);
		//如果超过2秒还没有展示开屏，跳转到主页面
		msgHandler.sendEmptyMessageDelayed(1, 2000L);
		//请求广告
		this.setPosId(AdConstants.KEY_SPLASH_ID);
		loadSplashAd();
	}

	@Override
	public void onResume() {
		Log.d("AdsLog","TTSplashAD onResume");
		// Returning after onStop ends the splash instead of waiting for the ad.
		if (this.stopped) {
			msgHandler.removeCallbacksAndMessages(null);
			dismiss();
		}

	}

	@Override
	public void onStop() {
		Log.d("AdsLog","TTSplashAD onStop");
		this.stopped = true;

	}

	@Override
	public void preload() {

	}

	private void loadSplashAd() {
		Log.d("AdsLog","TTSplashAD loadSplashAd" );

		AdSlot adSlot = new AdSlot.Builder()
				.setCodeId(codeId)
				.setSupportDeepLink(true)
				.setImageAcceptedSize(1080, 1920)
				.build();

		//开屏广告监听器
		adNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
			// Errors and SDK timeouts only log or toast; the pending message 1 still dismisses
			// once 2 s have passed since construction.
			@Override
			public void onError(int code, String message) {
				Log.d("AdsLog","TTSplashAD onError:" );
			}

			@Override
			public void onTimeout() {
				Log.d("AdsLog","TTSplashAD onTimeout:" );

				showToast("广告加载超时");
			}

			@Override
			public void onSplashAdLoad(TTSplashAd ad) {
				Log.d("AdsLog","TTSplashAD onSplashAdLoad:" );
				showToast("开屏广告请求成功");

				// A null ad or view returns early, leaving the fallback message to dismiss.
				if(ad == null) {
					return;
				}

				// 获取SplashView
				View view = ad.getSplashView();
				if(view == null) {
					return;
				}

				// Cancels the fallback before showing the view; from here dismissal comes from
				// skip, time-over, or the onStop/onResume pair.
				msgHandler.removeCallbacksAndMessages(null);
				container.removeAllViews();
				container.addView(view);

				ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
					@Override
					public void onAdClicked(View v, int type) {
					}

					@Override
					public void onAdShow(View v, int type) {
					}

					@Override
					public void onAdSkip() {
						dismiss();
					}

					@Override
					public void onAdTimeOver() {
						dismiss();
					}
				});
			}
		}, 2000);
	}

	/** Reports the dismissal once; later calls do nothing. */
	private void dismiss() {
		if (!finished) {
			finished = true;
			msgHandler.removeCallbacksAndMessages(null);
			listener.onDismissed();
		}
	}

	private void showToast(String msg){
		ToastHelper.show(activity,msg);
	}

	@Override
	public void handleMessage(Message msg) {
		// Only message 1, the 2 s fallback, is handled; the finished check keeps the toast from
		// showing after dismissal.
		if (msg.what == 1) {
			if (!finished) {
				showToast("广告已超时，跳到主页面");
				dismiss();
			}
		}
	}

	/**
	 * Replaces the listener dismiss() reports to, so a later dismissal uses whichever listener was
	 * set last.
	 */
	@Override
	public void setListener(SplashAdListener mActivityListener) {
		this.listener = mActivityListener;

	}

	@Override
	public void setPosId(String sid) {
		this.posId = sid;

	}

	@Override
	public String getPosId() {
		return this.posId;
	}
}
