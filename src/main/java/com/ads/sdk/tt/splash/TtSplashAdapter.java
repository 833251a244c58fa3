/*
 * Adapts TtSplashAd to the AbstractSplashAdapter contract. fetchSplashAd checks the TT config and
 * screen orientation and creates the splash ad. It then wraps the set listener so the ad's
 * callbacks are logged, forwarded, and recorded in the clicked and exposed flags. A dismissal is
 * forwarded as onDismissed followed by onSuccessNext. onResume and onStop are passed to the ad so
 * leaving and returning can end the splash, and destroy drops the ad.
 */
package com.ads.sdk.tt.splash;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.Log;

import com.ads.sdk.AdConstants;
import com.ads.sdk.AdErrorInfo;
import com.ads.sdk.listener.SplashAdListener;
import com.ads.sdk.base.splash.AbstractSplashAdapter;
import com.ads.sdk.base.splash.SplashAdBase;
import com.e.a.c.ConfigManager;
import com.e.a.c.MsdkManager;
import com.e.a.c.SplashKey;

public class TtSplashAdapter extends AbstractSplashAdapter {
	private SplashAdBase ttSplashAd = null;
	public SplashAdListener listener = null;

	public TtSplashAdapter(Activity activity) {
		super(activity);
		Log.d("AdsLog", "TTSplash  TTSplash");
	}

	@Override
	public void fetchSplashAd() {
		Log.d("AdsLog", "TTSplash  fetchSplashAD");
		ConfigManager key = MsdkManager.getSdkConfig(AdConstants.KEY_TT);
		// pickAdPosition chooses one position from the splash group; its type must equal
		// KEY_SPLASH_ID below for an ad to be made.
		SplashKey splashKey = key.getAdPositionGroup(AdConstants.KEY_SPLASH_GROUP).pickAdPosition();
		if (key.isAppIdValid() && splashKey.isValid()) {     //判断适配器config是否有效
			// Only portrait creates an ad; other orientations log and leave ttSplashAd null.
			if (this.activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				Log.d("AdsLog", "TTSplash onCreate ORIENTATION_PORTRAIT");
				if (splashKey.type.equals(AdConstants.KEY_SPLASH_ID)) {       //若 config 中有 splashid 的key存在
					// Created with a null listener and fetchDelay 5; the wrapper installed by
					// setListener below becomes the listener its dismissal reports to.
					this.ttSplashAd = new TtSplashAd(this.activity,null,5,splashKey.unitId);
				} else {
					Log.d("AdsLog", "TTSplash fetchSplashAD 配置错误 没有id");
				}
			} else {
				Log.d("AdsLog", "TTSplash fetchSplashAD 配置错误 not exist  hh splashid");
			}
			// Runs whether or not an ad was made. With an ad, it installs a wrapper that forwards
			// to no one; without one, it returns early because the argument is null.
			this.setListener(null);
		} else {
			// Error 810 goes to a listener only if one was stored earlier by setListener.
			AdErrorInfo adErrorInfo = new AdErrorInfo(810,
					" TTSplash 开屏 appid 或 广告位id 无效或为没有配置 ！！");
			if (this.listener != null) {
				this.listener.onNoAd(adErrorInfo);      //无广告
			}
		}
	}

	@Override
	public void setListener(SplashAdListener adListener) {
		Log.d("AdsLog", "TTSplash  setListener");
		// Without an ad, the given listener is not stored; it is told at once that there is no ad.
		if (this.ttSplashAd == null) {
			Log.d("AdsLog", "TTSplash setListener mSplashAD == null");
			if (adListener != null) {
				adListener.onNoAd(new AdErrorInfo(810, " TTSplash no splash ad created"));
			}
			return;
		} else {
			this.listener = adListener;
			// The wrapper captures adListener, so each call forwards to the listener given here
			// and skips forwarding when it is null.
			this.ttSplashAd.setListener(new SplashAdListener() {

				@Override
				public void onDismissed() {
					Log.d("AdsLog", "TTSplash SplashAD onADDismissed:");
					if (adListener != null) {
						adListener.onDismissed();
					}
					// Calls the wrapper's own onSuccessNext, so the outer listener receives
					// onDismissed and then onSuccessNext.
					this.onSuccessNext();
				}

				@Override
				public void onNoAd(AdErrorInfo error) {
					Log.d("AdsLog", "TTSplash SplashAD onNoAD: errcode:" + error.getCode() + " errmsg:"
							+ error.getMessage());
					if (adListener != null) {
						adListener.onNoAd(error);
					}
				}

				@Override
				public void onPresent() {
					Log.d("AdsLog", "TTSplash onADPresent:");
					if (adListener != null) {
						adListener.onPresent();
					}
				}

				@Override
				public void onClicked() {
					Log.d("AdsLog", "TTSplash onADClicked:");
					if (adListener != null) {
						// The clicked and exposed flags are set only when a listener exists.
						clicked = true;
						adListener.onClicked();
					}
				}

				@Override
				public void onTick(long millis) {
					Log.d("AdsLog", "TTSplash SplashAD onADTick: " + millis);
					if (adListener != null) {
						adListener.onTick(millis);
					}

				}

				@Override
				public void onExposure() {
					Log.d("AdsLog", "TTSplash SplashAD onADExposure:");
					if (adListener != null) {
						exposed = true;
						adListener.onExposure();
					}

				}

				@Override
				public void onSuccessNext() {
					Log.d("AdsLog", "TTSplash SplashAD onSuccessNext:");
					if (adListener != null) {
						adListener.onSuccessNext();
					}

				}

			});
		}
	}

	@Override
	public void onResume() {
		// Forwarding onResume lets TtSplashAd dismiss when the activity returns after onStop.
		if (this.ttSplashAd != null) {
			this.ttSplashAd.onResume();
		}
	}

	@Override
	public void destroy() {
		// Calls preload on the ad and drops it; afterwards onResume and onStop do nothing and
		// setListener reports no ad.
		if (this.ttSplashAd != null) {
			this.ttSplashAd.preload();
			this.ttSplashAd = null;
		}
	}

	@Override
	public void onStop() {
		if (this.ttSplashAd != null) {
			this.ttSplashAd.onStop();
		}
	}

	@Override
	public void onPause() {

	}

}
