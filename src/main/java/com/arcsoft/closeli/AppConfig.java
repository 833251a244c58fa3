/*
 * Holds the app-wide feature switches and settings as mutable static fields, with defaults given
 * in their declarations. A static initializer then changes some of them according to the build
 * edition taken from BuildInfo.edition. The BuildEdition enum reads keys and general flags from a
 * raw resource through one lazily created RawConfigReader per constant. loadConfig must run before
 * the key getters return anything but null. Other getters read the store again on every call.
 * loadConfig also writes the static showToolInLogin and usePlayerCaptureForThumbnail fields, so
 * those statics reflect the resource only once it has run.
 */
package com.arcsoft.closeli;

import android.content.Context;
import android.text.TextUtils;

import com.arcsoft.closeli.utils.BuildInfo;
import com.arcsoft.closeli.utils.RawConfigReader;
import com.arcsoft.closeli.utils.TimeUtils;
import com.pixplus.aws.R;

public class AppConfig {
	public static int timeoutSeconds = 30;
	/** 是否测试包 */
	public static boolean isTestPackage;
	/** 是否显示推送 */
	public static boolean pushEnabled = false;
	/** 是否显示广告 */
	public static boolean showAdsEnabled = false;
	/** 是否从播放回调获取截图数据 */
	public static boolean usePlayerCaptureForThumbnail = false;
	/** 是否启用登录页tool入口 */
	public static boolean showToolInLogin = false;
	/** 是否有效 */
	public static boolean enableFlag = true;
	/** 是否开启自动更新 */
	public static boolean autoUpdateEnabled = true;
	/** 是否支持无线设置 */
	public static boolean wifiSetupEnabled = false;
	/** 是否支持本地录像 */
	public static boolean sdCardEnabled = false;
	/** 是否支持云录像 */
	public static boolean cloudEnabled = true;
	/** 默认WiFi网络ID */
	public static String defaultNetworkId = "-1";
	/** 是否支持高清码流 */
	public static boolean hdStreamEnabled = false;
	/** 注册是否验证码 */
	public static boolean isSupportCaptcha = false;
	/** 服务地址 */
	public static String serverUrl;
	/** 是否显示启动页 */
	public static boolean showSplash = true;
	//地区编号
	public static String regionCode = null;
	/** 服务请求最大次数 */
	public static int maxRetryCount;
	/** 服务请求超时 */
	public static int connectTimeoutMs = 15 * 1000;
	//数据采集
	public static boolean trackingEnabled = false;
	public static boolean isAltPackage = false;
	public static boolean isIseeCamPackage = false;
	public static boolean isSecusPackage = false;
	/** 是否为IPC版 */
	public static boolean isIpcEdition = false;
	/** 是否允许分享设备功能 */
	public static boolean allowSharing = false;
	/** 是否为纯镜头模式 */
	public static boolean cameraOnlyMode = false;
	/** 是否允许本地播放 */
	public static boolean localPlaybackEnabled = false;
	/** 是否支持快速心跳 */
	public static boolean fastHeartbeat = false;
	/** 是否为国际版 */
	public static boolean internationalBuild = false;
	/** 是否支持多区域登录 */
	public static boolean overseasRegion = false;
	/** 是否不显示广告 */
	public static boolean noAdsMode = false;
	public static boolean overseasLogin = false;
	/** Session 有效期 */
	public static int sessionTimeoutMs = 300000;
	/** 是否使用谷歌登录 */
	public static boolean useGoogleAuth = false;
	/** 是否需要隐藏国内特有设置项 */
	public static boolean hideChinaMenu = false;
	/** 是否允许微信分享 */
	public static boolean wechatShareEnabled = true;
	/** 是否允许微博分享 */
	public static boolean weiboShareEnabled = true;
	/** 是否需要显示添加镜头提示 */
	public static boolean showAddCameraTip = false;
	/** 是否需要显示云侦测提示 */
	public static boolean cloudAlertEnabled = true;
	public static boolean useLegacyStream = false;
	public static boolean disableBackgroundPush = false;
	/** 是否显示隐私政策协议 */
	public static boolean showPrivacyPolicy = true;
	public static int frameRate = 30;
	/** Whether devices are opened with their share token (third-party accounts) */
	public static boolean isThirdParty = false;
	/** The device on the live page and its base station, while one is open */
	public static String currentLiveSrcId;
	public static String currentBaseStationMac;
	/** Lead-in of an event playback, ms */
	public static long seekBackTime = 5000;
	/** Device list refresh interval, ms */
	public static int refreshInterval = 60 * 1000;
	public static boolean isListVisible = false;
	public static boolean isListPaused = false;
	public static boolean hideEmptyGuide = false;
	public static boolean supportDoorLock = true;
	public static boolean showUpdateSuccess = true;
	public static boolean showHomepageTop = false;
	/** Live plays allowed before a refresh is asked for; 0 = no limit */
	public static int refreshPlayLimit = 0;
	public static boolean liveCountDisabled = false;
	public static boolean disableExitConfirm = false;
	public static boolean useRegisterTipTitle = false;
	public static final boolean RATE_APP_ENABLED = true;
	public static final boolean MOVE_TO_BACK_ON_BACK_PRESSED = false;
	public static final boolean MI_PUSH_ENABLED = false;
	/** Whether the account session comes from the V2 cloud client (AppContext.getSession) */
	public static final boolean V2_ACCOUNT_ENABLED = false;

	/**
	 * Each constant carries a numeric code and a group, but only the group is exposed through a
	 * getter. The mutable fields below live on the enum constant itself, so one copy of them is
	 * shared by the whole process.
	 */
	public enum BuildEdition {
		ChangXing(36, 3),
		/** IPC版 */
		IPC(37, 3),
		/** IPC国际版 */
		IPCInternational(39, 3);

		/**
		 * The values from the "key" section (key, qrKey, secret, modelId, upnsSendId) stay null
		 * until loadConfig has run.
		 */
		private String key;
		private String qrKey;
		private String secret;
		private String apStartPrefix;
		private String modelId;
		private int code;
		private int group;
		private String upnsSendId;

		/**
		 * Created on first use and reused by every later lookup on this constant.
		 */
		private RawConfigReader configStore;
		private boolean configLoaded = false;
		private String appName;
		private boolean fishEyeBackground = true;

		private boolean showToolInLoginPage = false;
		private boolean showMineShop = false;

		/**
		 * Tri-state cache for isTestInMode: -1 means not read yet, 1 means true, 0 means false.
		 */
		private int cachedTestInMode = -1;

		private BuildEdition(int code, int group) {
			this.code = code;
			this.group = group;
		}

		public int getGroup() {
			return group;
		}

		/**
		 * The context passed on the first call builds the reader; contexts passed on later calls
		 * are ignored.
		 */
		private RawConfigReader getConfigStore(Context context) {
			if (null == configStore) {
				configStore = new RawConfigReader(context, R.raw.key);
			}

			return configStore;
		}

		/**
		 * Runs its body once per constant; a second call returns at once because configLoaded is
		 * already true.
		 */
		public void loadConfig(Context context) {
			if (!configLoaded) {
				RawConfigReader store = getConfigStore(context);

				key = store.getValue("key", "Key");
				qrKey = store.getValue("key", "QRKey");
				secret = store.getValue("key", "Secret");
				modelId = store.getValue("key", "ModelId");
				upnsSendId = store.getValue("key", "UPNSSendId");

				// Only the exact text "1" (case-insensitive) switches the static flag on. Any
				// other value leaves it as it was, so this can never turn the flag back off.
				String str = store.getValue("general", "supportUsePlayerCaptureForThumbnail");
				if (!TextUtils.isEmpty(str)) {
					if ("1".equalsIgnoreCase(str))
						usePlayerCaptureForThumbnail = true;
				}

				// Boolean.parseBoolean accepts only "true" in any case, so a value of "1" here
				// gives false. A missing or empty value keeps the default of true.
				str = store.getValue("general", "supportFishEyeBackgroud");
				if (!TextUtils.isEmpty(str)) {
					fishEyeBackground = Boolean.parseBoolean(str);
				}

				apStartPrefix = store.getValue("general", "apStart");
				// Falls back to the built-in Wi-Fi prefix when the config has no apStart entry.
				if (TextUtils.isEmpty(apStartPrefix)) {
					apStartPrefix = "Privarex_";
				}
				str = store.getValue("general", "showToolInLoginPage");
				// Any non-empty value other than "0" counts as on. For example "1" or "yes" gives
				// true, while "0" or a missing value gives false. The result is also copied into
				// the static showToolInLogin field.
				showToolInLoginPage = !TextUtils.isEmpty(str) && !"0".equalsIgnoreCase(str);
				showToolInLogin = showToolInLoginPage;

				str = store.getValue("general", "showMineShop");
				showMineShop = !TextUtils.isEmpty(str) && !"0".equalsIgnoreCase(str);

				// Set only after every read has finished, so a read that throws leaves the flag
				// false and the next call tries again.
				configLoaded = true;
			}
		}

		/**
		 * Reads testin/isTestInMode through the application context the first time, then answers
		 * from cachedTestInMode. Only the text "true" in any case counts as test mode.
		 */
		public boolean isTestInMode(){
			if(-1 == cachedTestInMode){
				String testInModeStr = getConfigStore(IPCamApplication.getAppContext()).getValue("testin", "isTestInMode");
				if (!TextUtils.isEmpty(testInModeStr) && "true".equalsIgnoreCase(testInModeStr))
					cachedTestInMode = 1;
				else
					cachedTestInMode = 0;
			}

			return (1 == cachedTestInMode);
		}

		/**
		 * Not cached: this and the phone and password getters read the testin section again on
		 * each call and may return null.
		 */
		public String getTestMac() {
			String mac = getConfigStore(IPCamApplication.getAppContext()).getValue("testin", "mac");
			return mac;
		}

		public String getTestPhone() {
			String phone = getConfigStore(IPCamApplication.getAppContext()).getValue("testin", "phone");
			return phone;
		}

		public String getTestPassword() {
			String password = getConfigStore(IPCamApplication.getAppContext()).getValue("testin", "pwd");
			return password;
		}

		public String getKey() {
			return key;
		}

		public String getQrKey() {
			return qrKey;
		}

		public String getModelId() {
			return modelId;
		}

		public String getSecret() {
			return secret;
		}

		public String getApStartPrefix() {
			return apStartPrefix;
		}

		/**
		 * The name is cached after the first non-empty lookup. With a null context and nothing
		 * cached yet, the method returns null.
		 */
		public String getAppName(Context context) {
			if (TextUtils.isEmpty(appName) && null != context) {
				appName = context.getString(R.string.app_name);
			}

			return appName;
		}

		public boolean isShowToolInLoginPage() {
			return showToolInLoginPage;
		}

		public boolean isShowMineShop() {
			return showMineShop;
		}

		/**
		 * 21 is the Android Lollipop API level.
		 */
		public boolean isLollipopOrAbove() {
			return (TimeUtils.getSdkVersion() >= 21);
		}

		/**
		 * Returns a new array each call, width 16 over height 9, so callers may change it freely.
		 */
		public int[] getAspectRatio() {
			return new int[] { 16, 9 };
		}

		public String getMiPushId() {
			return getConfigStore(IPCamApplication.getAppContext()).getValue("MiPush", "id");
		}

		public String getMiPushKey() {
			return getConfigStore(IPCamApplication.getAppContext()).getValue("MiPush", "key");
		}

		public String getAdsAppId() {
			return getConfigStore(IPCamApplication.getAppContext()).getValue("ads", "APP_ID");
		}

		public boolean isTabAiEnabled() {
			// Like the other config-section flags below, this is true only for the exact text "1".
			// A missing value gives false, because the call is made on the literal "1".
			return "1".equals(getConfigStore(IPCamApplication.getAppContext()).getValue("config", "TAB_AI"));
		}

		public boolean isPeopleEnterEnabled() {
			return "1".equals(getConfigStore(IPCamApplication.getAppContext()).getValue("config", "PEOPLE_ENTER"));
		}

		public boolean isLiveTimelineLast12Enabled() {
			return "1".equals(getConfigStore(IPCamApplication.getAppContext()).getValue("config", "LIVE_TIMELINE_LAST_12"));
		}

		public boolean isLiteEdition() {
			return "1".equals(getConfigStore(IPCamApplication.getAppContext()).getValue("config", "LITE"));
		}

		public boolean isFreeEdition() {
			return "1".equals(getConfigStore(IPCamApplication.getAppContext()).getValue("config", "FREE"));
		}

		public String getAdsAppSecret() {
			return getConfigStore(IPCamApplication.getAppContext()).getValue("ads", "APP_SECRET");
		}
	}

	/** 版本标识 */
	public static final BuildEdition edition = BuildInfo.edition;
	static {

		// Each package flag compares a fixed package name against one or two known package names.
		isTestPackage = "com.pixplus.aws".equalsIgnoreCase("tosee.tocoding.com")
				|| "com.pixplus.aws".equalsIgnoreCase("tosee.tocoding.com.en");
		isAltPackage = "com.pixplus.aws".equalsIgnoreCase("com.pixplus.ali")
				|| "com.pixplus.aws".equalsIgnoreCase("com.pixplus.aws");
		isIseeCamPackage = "com.pixplus.aws".equalsIgnoreCase("com.iSeeCam.lib");
		isSecusPackage = "com.pixplus.aws".equalsIgnoreCase("com.secusccloud.aws")
				|| "com.pixplus.aws".equalsIgnoreCase("com.sclite.aws");
		// The IPC edition drops the splash and turns on sharing, camera-only mode, local playback,
		// fast heartbeat and the legacy stream. IPCInternational instead turns off the
		// region-specific features: WeChat and Weibo sharing, cloud alerts, background push and
		// the privacy policy page. ChangXing keeps every declared default.
		if (BuildEdition.IPC == edition) {
			showSplash = false;
			isIpcEdition = true;
			allowSharing = true;
			cameraOnlyMode = true;
			localPlaybackEnabled = true;
			fastHeartbeat = true;
			useLegacyStream = true;
		} else if (BuildEdition.IPCInternational == edition) {
			internationalBuild = true;
			overseasRegion = true;
			noAdsMode = true;
			overseasLogin = true;
			sessionTimeoutMs = -1;
			useGoogleAuth = true;
			hideChinaMenu = true;
			wechatShareEnabled = false;
			weiboShareEnabled = false;
			showAddCameraTip = true;
			cloudAlertEnabled = false;
			disableBackgroundPush = true;
			showPrivacyPolicy = false;
			useLegacyStream = false;
		}
	}

	/**
	 * Returns 300 when fastHeartbeat is set and 900 otherwise. Because only the IPC edition sets
	 * that flag, IPC builds get 300.
	 */
	public static int getHeartbeatInterval() {
		return (!fastHeartbeat) ? 900 : 300;
	}
}
