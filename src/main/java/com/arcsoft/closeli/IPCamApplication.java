/*
 * Sets up the process-wide state at app start. attachBaseContext installs MultiDex before anything
 * else runs. onCreate then reads the optional INI log settings, brings up the third-party SDKs and
 * the network receiver, and initializes AdvertService for staging or production based on the
 * "Environment" preference. In any process other than LeakCanary's analyzer, it then starts
 * background CLGP setup, configures Picasso, initializes and starts the React Native bridge, and
 * registers lifecycle tracking. Static fields hold the application Context and a main-thread
 * Handler for other classes. The trustManager field is shared between createSslSocketFactory and
 * createHttpClient, which must run in that order.
 */
package com.arcsoft.closeli;

import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.arcsoft.closeli.fulllink.CLGPManager;
import com.arcsoft.closeli.fulllink.model.CLGPStartUpAPPMessage;
import com.arcsoft.closeli.lifecycle.LifecycleTracker;
import com.arcsoft.closeli.login.country.CountryManager;
import com.arcsoft.closeli.network.ForegroundRestorer;
import com.arcsoft.closeli.stat.StatLogConfig;
import com.arcsoft.closeli.update.UpdateManager;
import com.arcsoft.closeli.utils.NotificationUtils;
import com.arcsoft.closeli.utils.PrefsHelper;
import com.arcsoft.closeli.utils.RawConfigReader;
import com.arcsoft.closeli.utils.RomUtils;
import com.arcsoft.closeli.utils.TimeUtils;
import com.privarex.task.AsyncImageTask;
import com.privarex.event.EventBusProvider;
import com.privarex.init.ContextInitializer;
import com.privarex.devicecomponents.database.CameraContract;
import com.privarex.cljsbridge.BridgeWebView;
import com.facebook.soloader.SoLoader;
import com.huawei.android.hms.agent.HMSAgent;
import com.squareup.leakcanary.LeakCanary;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.stat.MtaSDkException;
import com.tencent.stat.StatConfig;
import com.tencent.stat.StatService;
import com.v2.clsdk.common.util.NetworkUtil;
import com.v2.clsdk.common.util.SdkProvider;
import com.v2.clsdk.server.ServerConfig;

import java.io.File;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import clhybridmodule.reactnative.bridge.ReactNativeBridge;
import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;

public class IPCamApplication extends Application {
    /**
     * Set in onCreate, so getAppContext returns null if called before the Application is created.
     */
    private static Context appContext;

    private static Handler mainHandler;
    public static boolean appEnabled;

    private final String TAG = "IPCamApplication";

    private static HandlerThread syncThread;

    private PrefsHelper preferences;


    private AudioManager audioManager;

    private boolean initialized = true;

    /**
     * Forwards only connectivity and Wi-Fi state broadcasts to ForegroundRestorer. It is
     * registered in initThirdPartySdks.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String str = intent.getAction();
            // A null action fails both equalsIgnoreCase checks, so it is ignored too.
            if (!ConnectivityManager.CONNECTIVITY_ACTION.equalsIgnoreCase(str)
                    && !WifiManager.NETWORK_STATE_CHANGED_ACTION.equalsIgnoreCase(str)) {
                return;
            }
            Logger.info(TAG, "received network action: " + str);
            ForegroundRestorer.onNetworkChanged(IPCamApplication.this.getBaseContext());
        }
    };


    /**
     * Created on first use and always bound to the main Looper, whichever thread calls first.
     */
    public static Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    public static Context getAppContext() {
        return appContext;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        long startTime = System.currentTimeMillis();
        // A started HandlerThread running at the highest thread priority, kept in a static field.
        syncThread = new HandlerThread("IPCamSyncThread");
        syncThread.setPriority(Thread.MAX_PRIORITY);
        syncThread.start();

        // The "GeneralInfo" preference store; its "Environment" flag chooses the staging or
        // production setup below.
        preferences = PrefsHelper.getInstance(this.getApplicationContext(), "GeneralInfo");

        appContext = getApplicationContext();

        CameraContract.initAuthority("com.pixplus.aws");

        // Runs before the SDK setup, so Logger levels and the AdvertService log flags are already
        // in place when AdvertService.init runs.
        loadLogLevelConfig();

        // This loads AppConfig.edition's config, which must happen before the key and secret are
        // read for AdvertService.init below.
        initThirdPartySdks();


        if (RomUtils.isHuaweiEmui())
            HMSAgent.init(this);

        AdvertService.setEnabled(true);
        SoLoader.init(getApplicationContext(), false);

        boolean isStaging = preferences.getBoolean("Environment", false);

        Logger.debug(TAG, "productKey is "+ AppConfig.edition.getKey());
        // Only shows whether a secret exists: "***" when non-empty, an empty string otherwise.
        Logger.debug(TAG, "productSecret is "+ (TextUtils.isEmpty(AppConfig.edition.getSecret()) ? "" : "***"));
        Logger.debug(TAG, "ServerEnv.Stg is "+ com.v2.clsdk.server.ServerConfig.ServerEnv.Stg);


        // When "Environment" is true, the StgInt server environment is used; otherwise ProInt.
        if(isStaging){
            AdvertService.init(getApplicationContext(),
                    AppConfig.edition.getKey(),
                    AppConfig.edition.getSecret(),
                    com.v2.clsdk.server.ServerConfig.ServerEnv.StgInt);
        }else{
            AdvertService.init(getApplicationContext(),
                    AppConfig.edition.getKey(),
                    AppConfig.edition.getSecret(),
                    com.v2.clsdk.server.ServerConfig.ServerEnv.ProInt);
        }

        // In LeakCanary's analyzer process, the rest of the setup is skipped.
        if (LeakCanary.isInAnalyzerProcess(this)) {
            return;
        }

        initClgpAsync();

        Logger.error(TAG, "IPCamApplication starts");
        EventBusProvider.getInstance().init();

        // Compares the SDK's current server environment, not the preference. Under Stg, images
        // load through the custom OkHttp client; otherwise through a downloader cached in
        // FileStorage's image cache directory.
        if (ServerConfig.ServerEnv.Stg == ServerConfig.getServerEnv()) {
            Picasso.setSingletonInstance(new Picasso.Builder(this).downloader(new OkHttp3Downloader(createHttpClient())).build());
        } else {
            Picasso.setSingletonInstance(new Picasso.Builder(this).downloader(new OkHttp3Downloader(new File(FileStorage.getImageCachePath()))).build());
        }

        audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        // When background push is disabled, the supported-country list is fetched on its own
        // thread.
        if (AppConfig.disableBackgroundPush)
            startLoginCheck();

        new ContextInitializer().init(this);
        TimeUtils.init(this);

        // Routes MiPush SDK log output to logcat under this class's tag.
        com.xiaomi.mipush.sdk.Logger.setLogger(this, new com.xiaomi.channel.commonutils.logger.LoggerInterface() {
            @Override
            public void log(String content, Throwable t) {
                Log.d("IPCamApplication", "MiPushLog = "+content, t);
            }

            @Override
            public void log(String content) {
                Log.d("IPCamApplication", "MiPushLog = "+content);
            }
        });

        final String productKey=AppConfig.edition.getKey();
        int release_beta =3701;
        final int release_internel =3701;   //当前应用版本
        // One entry that pairs the code "ADD_Device" with release_internel; it is passed to the
        // bridge with the version numbers.
        List<Map<String, Object>> localData = Arrays.asList(
                new HashMap<String, Object>() {
                    {
                        put("code", "ADD_Device");
                        put("releaseVersion", release_internel);
                    }
                }

        );
        // Reads the same "Environment" flag as isStaging.
        boolean isTestServer = preferences.getBoolean("Environment", false);
        ReactNativeBridge.init(
                getApplicationContext()
                , release_beta
                ,productKey
                ,release_internel
                ,localData
                , isTestServer,AppConfig.disableBackgroundPush);
        ReactNativeBridge.start();


        LifecycleTracker.getInstance().register(this);

        // From Android P on, each process other than the one named "com.pixplus.aws" passes its
        // own process name to BridgeWebView.setDataDirectorySuffix.
        if (Build.VERSION.SDK_INT >= Build. VERSION_CODES.P){
            String currentProcessName = getCurrentProcessName(this);
            if(!"com.pixplus.aws".equals(currentProcessName)){
                BridgeWebView.setDataDirectorySuffix(currentProcessName);
            }
        }

    }


    @Override
    public void onTerminate() {
        LifecycleTracker.getInstance().unregister(this);
        super.onTerminate();
    }

    /**
     * Finds the running process whose pid matches this one. It returns null when the context is
     * null or no entry matches.
     */
    public  String getCurrentProcessName(Context context){
        if (context == null)
            return null;
        ActivityManager manager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()){
            if (process.pid == android.os.Process.myPid()){
                return process.processName;
            }
        }
        return null;
    }

    /**
     * Sends the startup event only once per install. The flag is cleared with a synchronous commit
     * before the message is built, so it is not sent again on later starts even if sending fails.
     */
    private void sendFirstStartEvent() {
        PrefsHelper prefsHelper = PrefsHelper.getInstance(getApplicationContext(), "GeneralInfo");
        boolean isFirstStart = prefsHelper.getBoolean(".APP_FIRST_START", true);
        if (!isFirstStart)
            return;
        prefsHelper.putBoolean(".APP_FIRST_START", false).commit();
        Logger.error("ProtoLog", "protoFirstStart");
        // The message comes from CLGPManager, so this method is called only after CLGPManager.init
        // in initClgpAsync.
        CLGPStartUpAPPMessage message = CLGPManager.getInstance().getEventMsg("70000", CLGPStartUpAPPMessage.class);
        message.setClackTime(System.currentTimeMillis());
        message.setSysVersion(Build.VERSION.RELEASE);
        message.setDeviceModel(Build.MODEL);
        message.setProduct(Build.BRAND);
        message.setPhoneName(Build.PRODUCT);
        message.setAppVersion(getAppVersionName());
        message.setLanguage(SdkProvider.getLanguage());
        DisplayMetrics metric = new DisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metric);
        // 高x宽
        String resolution = String.format("%sx%s", metric.heightPixels, metric.widthPixels);
        message.setResolution(resolution);
        message.send();
    }

    /**
     * Returns an empty string if the package info lookup fails.
     */
    private String getAppVersionName() {
        String versionName = "";
        try {
            PackageInfo pm = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = pm.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Passes every hostname check to the platform's default HttpsURLConnection verifier.
     */
    private class TrustAllHostnameVerifier implements HostnameVerifier {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            // 使用系统默认的域名校验
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    }

    /**
     * Wraps the first X509TrustManager from the default TrustManagerFactory and forwards every
     * check and issuer query to it.
     */
    private class TrustAllManager implements X509TrustManager {
        private final X509TrustManager delegate;

        TrustAllManager() throws GeneralSecurityException {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trust store.
            factory.init((KeyStore) null);
            X509TrustManager found = null;
            for (TrustManager tm : factory.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    found = (X509TrustManager) tm;
                    break;
                }
            }
            // Setup fails with KeyStoreException if the factory offers no X.509 manager.
            if (found == null) {
                throw new KeyStoreException("No X509TrustManager available");
            }
            delegate = found;
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            delegate.checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            delegate.checkServerTrusted(chain, authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return delegate.getAcceptedIssuers();
        }
    }


    /**
     * Builds the client Picasso uses under the Stg environment. Connect, read and write time out
     * after 15 seconds. The pool keeps zero idle connections, so idle sockets are not reused.
     */
    private OkHttpClient createHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Java evaluates arguments left to right, so createSslSocketFactory assigns trustManager
        // before the field is read as the second argument.
        builder.sslSocketFactory(createSslSocketFactory(), trustManager)
                .hostnameVerifier(new TrustAllHostnameVerifier())
                .connectTimeout(15, TimeUnit.SECONDS) // 设置连接超时时间
                .readTimeout(15, TimeUnit.SECONDS) // 设置读取数据超时时间
                .writeTimeout(15, TimeUnit.SECONDS) // 设置写入数据超时时间
                .connectionPool(new ConnectionPool(0, 5, TimeUnit.MINUTES));
        return builder.build();
    }

    /**
     * Sets the trustManager field as a side effect. It returns null when any step of the setup
     * throws, after printing the stack trace.
     */
    private SSLSocketFactory createSslSocketFactory() {
        SSLSocketFactory ssfFactory = null;
        try {
            // 创建一个使用系统默认证书校验的证书信任管理器
            trustManager = new TrustAllManager();
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, new TrustManager[]{trustManager}, new SecureRandom());
            ssfFactory = sc.getSocketFactory();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ssfFactory;
    }

    /**
     * Waits in the background until the network and the config are ready, then initializes CLGP.
     */

    private void initClgpAsync() {
        // Runs on a background task and polls every 5 seconds until ForegroundRestorer reports a
        // connection and AppConfig2 is ready. CLGPManager is initialized before
        // sendFirstStartEvent, which gets its message from it.
        new AsyncImageTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                AppConfig2 config = AppConfig2.getInstance();
                while (!ForegroundRestorer.isConnected() || !config.isReady())
                    SystemClock.sleep(5000);
                // 1. 初始化CLGP
                CLGPManager.getInstance().init(getAppContext());
                // 2. 发送app启动打点
                sendFirstStartEvent();
                return null;
            }
        }.execute();
    }

    private void startLoginCheck() {
        Thread thread = new Thread(new Runnable() {
            public void run() {
                CountryManager.getInstance().fetchSupportedCountries();
            }
        });
        thread.start();
    }

    /**
     * Assigned in createSslSocketFactory and passed with the socket factory in createHttpClient.
     */
    private TrustAllManager trustManager;



    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        Logger.info(TAG, "IPCamApplication.onConfigurationChanged()");
        // Sends the SDK client info again with the current language after any configuration
        // change, for example a locale switch.
        NetworkUtil.setClientInfo(getAppContext(), "Android_SDK", SdkProvider.getLanguage(), "");
    }

    /**
     * Only logs each audio focus change; codes not listed fall to the default branch.
     */
    public AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {

        @Override
        public void onAudioFocusChange(int focusChange) {

            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    Logger.info(TAG, "AudioFocus: received AUDIOFOCUS_GAIN");
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    Logger.info(TAG, "AudioFocus: received AUDIOFOCUS_LOSS");
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    Logger.info(TAG, "AudioFocus: received AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    Logger.info(TAG, "AudioFocus: received AUDIOFOCUS_LOSS_TRANSIENT");
                    break;
                default:
                    Logger.info(TAG, "Unknown audio focus change code");
            }
        }
    };

    @Override
    protected void attachBaseContext(Context base) {
        Log.i(TAG, "launcher---- : IPCamApplication attachBaseContext Start = "+TimeUtils.getCurrentTime());
        super.attachBaseContext(base);
        // Runs in attachBaseContext, before onCreate, so classes in secondary dex files can be
        // loaded by the startup code.
        MultiDex.install(this);
        Log.i(TAG, "launcher---- : IPCamApplication attachBaseContext End = "+TimeUtils.getCurrentTime());
    }

    /**
     * Reads LeCam.ini from the local tmp path and from external storage. Each setting is applied
     * only when present, and a value that fails to parse is logged and skipped, so one bad entry
     * does not stop the others.
     */
    private void loadLogLevelConfig() {
        String l = "/data/local/tmp/LeCam.ini";
        String r = Environment.getExternalStorageDirectory().getPath() + "/LeCam/Config/LeCam.ini";

        RawConfigReader reader = new RawConfigReader(new String[]{l, r});

        //CLLog
        String logLevel = reader.getValue("LogLevel", "LeCam");
        if (!TextUtils.isEmpty(logLevel)) {
            try {
                // Byte.parseByte accepts only -128 to 127, so a value such as "200" throws and is
                // logged.
                Logger.setLogLevel(Byte.parseByte(logLevel));
            } catch (Throwable e) {
                Logger.info(TAG, "Read LeCam CLLog Level Failed: " + e.getMessage());
                e.printStackTrace();
            }
        }

        logLevel = reader.getValue("LogLevel", "Statistic");
        if (!TextUtils.isEmpty(logLevel)) {
            try {
                // Statistic logging is enabled only for a level above 0.
                StatLogConfig.setEnabled(Byte.parseByte(logLevel) <= 0 ? false : true);
            } catch (Exception e) {
                Logger.info(TAG, "Read Statistic CLLog Level Failed: " + e.getMessage());
                e.printStackTrace();
            }
        }

        logLevel = reader.getValue("LogLevel", "P2pSpeed");
        if (!TextUtils.isEmpty(logLevel)) {
            try {
                // The value is only validated, it is not applied
                Byte.parseByte(logLevel);
            } catch (Exception e) {
                Logger.info(TAG, "Read P2pSpeed CLLog Level Failed: " + e.getMessage());
                e.printStackTrace();
            }
        }

        logLevel = reader.getValue("LogLevel", "P2P");
        if (!TextUtils.isEmpty(logLevel)) {
            try {
                int l_level = Integer.parseInt(logLevel);
                Logger.info(TAG, "Read P2P CLLog Level: " + l_level);
                // Any positive level enables AdvertService logging. Only values above 255 also set
                // the level: 300 sets level 300, while 10 only turns logging on.
                if (l_level > 0) {
                    AdvertService.setLogEnabled(true);
                    if (l_level > 255) {
                        AdvertService.setLogLevel(l_level);
                    }
                }
            } catch (Exception e) {
                Logger.info(TAG, "Read P2P CLLog Level Failed: " + e.getMessage());
                e.printStackTrace();
            }
        }

        logLevel = reader.getValue("LogLevel", "Player");
        if (!TextUtils.isEmpty(logLevel)) {
            try {
                int l_level = Integer.parseInt(logLevel);

                // The Player value is applied as Logger's log mask.
                Logger.setLogMask(l_level);

                Logger.info(TAG, "Read player CLLog Level: " + l_level);
            } catch (Exception e) {
                Logger.info(TAG, "Read player CLLog Level Failed: " + e.getMessage());
                e.printStackTrace();
            }
        }

        String updateMark = reader.getValue("Server", "DisabledUpdate");
        if (!TextUtils.isEmpty(updateMark)) {

            try {
                int l_disableUpdates = Integer.parseInt(updateMark);
                // Only the exact value 1 disables updates; unparsable values are silently ignored.
                if (l_disableUpdates == 1) {
                    UpdateManager.disableUpdate();
                }
            } catch (Exception e) {

            }
        }
    }

    private void setStatDebug(boolean debug) {
        if (debug) {
            StatConfig.setDebugEnable(true);
        } else {
            StatConfig.setDebugEnable(false);
        }
    }

    /**
     * Loads the edition config, sets up FileStorage and ForegroundRestorer, and registers the
     * network receiver. It then initializes crash reporting, Tencent stats and notifications.
     */
    private void initThirdPartySdks() {
        AppConfig.edition.loadConfig(getApplicationContext());

        com.arcsoft.closeli.FileStorage.init(getApplicationContext());
        ForegroundRestorer.init(getBaseContext());

        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentfilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        registerReceiver(networkReceiver, intentfilter);
        //bugly
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);

        com.tencent.a.a.g.b(this);

        //tencent stat
        setStatDebug(false);
        StatService.setContext(this);
        StatService.registerActivityLifecycleCallbacks(this);

        try {
            // The boolean result is only logged; an MtaSDkException is logged and startup
            // continues.
            boolean startRet = StatService.startStatService(this, "YOUR_MTA_APP_KEY", "3.3.1");
            Logger.info(TAG, "startRet " + startRet);
        } catch (MtaSDkException e) {
            Logger.info(TAG, "MtaSDkException " + e.toString());
        }

        //推送
        NotificationUtils.init(getApplicationContext());
    }

    public static void onInitStub() {
    }

    public static void onReleaseStub() {
    }
}
