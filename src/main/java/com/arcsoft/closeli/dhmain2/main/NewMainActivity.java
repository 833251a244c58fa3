/*
 * Builds the app's main screen, a ViewPager of four fragments tied to a TabLayout whose tabs show
 * an icon above a text label. onCreate registers a local receiver for push-token and
 * push-notification broadcasts, starts push registration (right away, or after a storage
 * permission is granted), and then creates or restores the fragments before wiring the pager and
 * the tabs. Device, network and refresh callbacks from BaseActivity are passed mostly to the
 * CameraListFragment, and some also go to the AI/message page or the ServiceFragment. The
 * launchedExternally flag is set when this activity starts another one and cleared in onResume,
 * and onPause reads it to decide whether to set IPCamApplication.appEnabled.
 */
package com.arcsoft.closeli.dhmain2.main;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.arcsoft.closeli.AppConfig;
import com.arcsoft.closeli.IPCamApplication;
import com.arcsoft.closeli.Logger;
import com.arcsoft.closeli.base.BaseActivity;
import com.arcsoft.closeli.ApplicationManager;
import com.arcsoft.closeli.dhmain2.CameraListFragment;
import com.arcsoft.closeli.dhmain2.SubPageHost;
import com.arcsoft.closeli.dhmain2.clipstats.AiTabFragment;
import com.arcsoft.closeli.dhmain2.message.ui.MessageFragment;
import com.arcsoft.closeli.dhmain2.person.PersonSettingFragment;
import com.arcsoft.closeli.dhmain2.servicehome.ServiceFragment;
import com.arcsoft.closeli.stats.StatUtils;
import com.arcsoft.closeli.upns.MiPushManager;
import com.arcsoft.closeli.upns.UpnsManager;
import com.arcsoft.closeli.utils.DialogBuilder;
import com.arcsoft.closeli.utils.NotificationSettingsUtils;
import com.arcsoft.closeli.utils.NotificationUtils;
import com.arcsoft.closeli.utils.PrefsHelper;
import com.arcsoft.closeli.utils.RomUtils;
import com.arcsoft.closeli.utils.ScreenUtils;
import com.arcsoft.closeli.utils.TimeUtils;
import com.privarex.event.EventBusProvider;
import com.privarex.devicecomponents.Device;
import com.privarex.devicecomponents.DeviceManager;
import com.privarex.devicecomponents.DeviceStatus;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.sdk.core.model.DeviceState;
import com.h.a.session.NotificationHub;
import com.huawei.android.hms.agent.HwPushManager;
import com.pixplus.aws.R;
import com.v2.clhttpclient.AppContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class NewMainActivity extends BaseActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;

    private CameraListFragment deviceFragment;
    private ServiceFragment cloudFragment;
    private PersonSettingFragment personFragment;
    /**
     * Typed as SubPageHost because createAiFragment returns either an AiTabFragment or a
     * MessageFragment; the pager receives getFragment(), and device add/remove events are sent to
     * this host directly.
     */
    private SubPageHost aiFragment;

    /**
     * Set by both startActivity overrides, cleared in onResume, and read in onPause to decide
     * whether the pause came from a launch made by this activity.
     */
    public boolean launchedExternally = false;
    /**
     * Index order matches the pager positions built in setupViewPager (0 device, 1 AI/message, 2
     * service, 3 person); setupTabs reads only the first four entries.
     */
    private int[] tabIcons = {
            R.drawable.homepage_tab_device,
            R.drawable.homepage_tab_message,
            R.drawable.homepage_tab_cloud,
            R.drawable.homepage_tab_mine,
            R.drawable.homepage_tab_nvr_favourite,
            R.drawable.homepage_tab_nvr_device
    };

    /**
     * Handles push token updates and received push notifications.
     */
    private final BroadcastReceiver pushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is matched case-insensitively against the two actions added to the filter
            // in onCreate; an empty or null action is ignored.
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }
            if (action.equalsIgnoreCase(".PUSH_TOKEN_HUAWEI")) {
                // A new push token from the ROM push service starts UPNS registration again so the
                // token can be reported.
                UpnsManager.startRegistration(NewMainActivity.this);
            } else if (action.equalsIgnoreCase("PUSH_NOTIFY")) {
                // The notification payload arrives as a JSON string extra and is passed unparsed
                // to NotificationUtils.
                String strJson = intent.getStringExtra("PUSH_NOTIFY_JSON_STRING");
                NotificationUtils.handlePushPayload(strJson);
            }
        }
    };

    public void refreshDeviceFragment() {
        // The fragment fields are assigned only in onCreate, so callers that arrive earlier do
        // nothing.
        if (deviceFragment != null) {
            deviceFragment.requestPeopleDetection();
        }
    }

    /**
     * Pager adapter holding the fragments of the main tabs.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {

        /**
         * fragments and titles are parallel lists that addFragment keeps in step; a list index is
         * the pager position, and getItem/getPageTitle assume position is below the list size.
         */
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt instance. FragmentPagerAdapter calls getItem only when no
            // fragment already carries the tag "android:switcher:<pagerId>:<position>", and
            // onCreate relies on this when the activity is restored.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        void addFragment(Fragment fragment, String title) {
            this.fragments.add(fragment);
            this.titles.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // setupWithViewPager uses these titles at first, but setupTabs then replaces each tab
            // with a custom view that has its own label.
            return this.titles.get(position);
        }
    }

    @Override
    public String getUserId2() {
        // Only the V2 account mode has a session user id; every other mode reports an empty
        // string.
        if(AppConfig.V2_ACCOUNT_ENABLED){
            return AppContext.getInstance().getSession().getUserId();
        }else{
            return "";
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_main);

        TimeUtils.setStatusBarTransparent(this);
        TimeUtils.setNavigationBarTransparent(this);
        // Runs before the pager is built and may show the rate dialog straight away; see
        // checkRateApp for the timing rules.
        checkRateApp();

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        TimeUtils.initTimeSettings(this);

        viewPager = (ViewPager)findViewById(R.id.viewpager);

        DeviceManager.getInstance().init(this);

        // register push receiver
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(".PUSH_TOKEN_HUAWEI");
        intentFilter.addAction("PUSH_NOTIFY");
        // LocalBroadcastManager delivers only broadcasts sent inside this process. The receiver is
        // removed in onDestroy, which stops the manager from holding a reference to this activity
        // after it is gone.
        LocalBroadcastManager.getInstance(this).registerReceiver(pushReceiver, intentFilter);

        // The MiPush route is used only when MI_PUSH_ENABLED is set and the edition is not free.
        // It needs WRITE_EXTERNAL_STORAGE first, and if the user refuses, only the explanatory
        // dialog is shown and nothing is registered on this route. All other configurations go
        // straight to UPNS registration.
        if (AppConfig.MI_PUSH_ENABLED && !AppConfig.edition.isFreeEdition()) {
            String[] permissions = new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
            if (hasPermissions(permissions)) {
                registerPushService();
            } else {
                requestPermissions(permissions, new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        registerPushService();
                    }

                    @Override
                    public void onDenied(List<String> permissions) {
                        showStoragePermissionDenied();
                    }
                });
            }
        }else{
            UpnsManager.startRegistration(this);
        }

        // On a fresh start all four pages are created new. After recreation the FragmentManager
        // has already restored the pager's fragments, so they are looked up by the tag
        // FragmentPagerAdapter gives them. A new instance would never be shown, because getItem is
        // skipped for tags that already exist.
        if (savedInstanceState == null) {
            deviceFragment = new CameraListFragment();
            cloudFragment = new ServiceFragment();
            personFragment = new PersonSettingFragment();
            aiFragment = createAiFragment();
        } else {
            // Tag positions 0 to 3 must match the insertion order in setupViewPager; for example,
            // the service page is found under "android:switcher:" + R.id.viewpager + ":2". A
            // missing tag means that page was never instantiated, so a new one is made.
            deviceFragment = (CameraListFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + 0);
            if (deviceFragment == null){
                deviceFragment = new CameraListFragment();
            }

            // The restored fragment is whichever type createAiFragment produced earlier, and both
            // choices are returned from createAiFragment as SubPageHost.
            aiFragment = (SubPageHost) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + 1);
            if (aiFragment == null){
                aiFragment = createAiFragment();
            }

            cloudFragment = (ServiceFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + 2);
            if (cloudFragment == null){
                cloudFragment = new ServiceFragment();
            }

            personFragment = (PersonSettingFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + 3);
            if (personFragment == null){
                personFragment = new PersonSettingFragment();
            }
        }
        setupViewPager(viewPager);
        // With four pages, a limit of 3 keeps every page within reach of any selected page, so
        // once created, all fragments stay alive and the fields keep pointing at attached
        // instances.
        viewPager.setOffscreenPageLimit(3);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // On API 23 and later, each page change resets the system UI flags to a
                // layout-fullscreen, light status bar; onCreate set only the light-status-bar
                // flag.
                if(android.os.Build.VERSION.SDK_INT >= 23){
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }
                // Positions 1 and 2 only record statistics events; position 3 refreshes the person
                // page only when the V2 account mode is off.
                if (position == 1) {
                    StatUtils.onEvent("36_ai_tab_click");
                } else if (position == 2) {
                    StatUtils.onEvent("0_Cloud_Service_Click_Count");
                } else if (position == 3 && !AppConfig.V2_ACCOUNT_ENABLED) {
                    personFragment.refresh();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // smoothScroll false makes the pager jump straight to the tapped page instead of
                // animating across the pages between.
                viewPager.setCurrentItem(tab.getPosition(), false);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Must follow setupWithViewPager, which creates one tab for each adapter page; before
        // that, getTabAt would return null.
        setupTabs();

        // Runs on every creation, so a user who leaves notifications off (outside the free
        // edition) is sent to the settings screen each time this activity is created.
        if (!NotificationSettingsUtils.isEnabled(this) && !AppConfig.edition.isFreeEdition()) {
            NotificationSettingsUtils.openSettings(this);
        }
    }

    private SubPageHost createAiFragment() {
        // The same edition flag also picks the label of tab 1 in setupTabs, which keeps the page
        // and its label in agreement.
        if (AppConfig.edition.isTabAiEnabled()) {
            return new AiTabFragment();
        }
        return new MessageFragment();
    }

    private void registerPushService() {
        // Priority order: on an EMUI ROM with a non-empty HwPushManager token, UPNS registration
        // is used; otherwise MiPush is set up only when both its id and key are non-empty; if
        // neither holds, nothing is registered.
        if (RomUtils.isHuaweiEmui() && !TextUtils.isEmpty(HwPushManager.getToken())) {
            UpnsManager.startRegistration(this);
        } else if (!TextUtils.isEmpty(AppConfig.edition.getMiPushId())
                && !TextUtils.isEmpty(AppConfig.edition.getMiPushKey())) {
            MiPushManager.initAppIdAndKey(AppConfig.edition.getMiPushId(), AppConfig.edition.getMiPushKey());
            MiPushManager.registerMiPush(getApplicationContext());
        }
    }

    private void showStoragePermissionDenied() {
        // The message is tip1, formatted with the app name passed twice, followed by a blank line
        // and then tip2.
        String message = String.format(
                Locale.getDefault(),
                getString(R.string.storage_permission_deny_tip1),
                getString(R.string.app_name),
                getString(R.string.app_name))
                + "\n\n"
                + getString(R.string.storage_permission_deny_tip2);
        SpannableString span = new SpannableString(message);
        // indexOf returns the first match, so the smaller gray styling covers the first place
        // tip2's text appears in the whole message.
        int tip2Start = message.indexOf(getString(R.string.storage_permission_deny_tip2));
        int tip2End = tip2Start + getString(R.string.storage_permission_deny_tip2).length();
        // true makes the size 12 in density-independent pixels rather than raw pixels.
        span.setSpan(new AbsoluteSizeSpan(12, true), tip2Start, tip2End,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gray_90p)),
                tip2Start, tip2End, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        DialogBuilder.builder(this)
                .setPositiveButton(R.string.live_dialog_introduce_timeline_know,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                .setMessage(span)
                .setTitle(R.string.storage_permission_deny_title)
                .create()
                .show();
    }

    public boolean isDeviceTabSelected() {
        // Position 0 is the device page, following the order set in setupViewPager.
        return viewPager.getCurrentItem() == 0;
    }

    public boolean isAiTabSelected() {
        // Position 1 is the AI or message page, depending on the edition.
        return 1 == viewPager.getCurrentItem();
    }

    private void setupTabs() {
        // The icon is set on the tab and then shown again through the custom view, which also
        // carries the label text.
        tabLayout.getTabAt(0).setIcon(tabIcons[0]);
        tabLayout.getTabAt(1).setIcon(tabIcons[1]);
        tabLayout.getTabAt(2).setIcon(tabIcons[2]);
        tabLayout.getTabAt(3).setIcon(tabIcons[3]);

        tabLayout.getTabAt(0).setCustomView(createTabView(getString(R.string.homepage_device), tabIcons[0]));
        // The adapter always holds the homepage_ai title for page 1, but the visible label
        // switches to ai_event_title when the AI tab is disabled and the message page is shown.
        tabLayout.getTabAt(1).setCustomView(createTabView(getString(AppConfig.edition.isTabAiEnabled()
                ? R.string.homepage_ai : R.string.ai_event_title), tabIcons[1]));
        tabLayout.getTabAt(2).setCustomView(createTabView(getString(R.string.homepage_service), tabIcons[2]));
        tabLayout.getTabAt(3).setCustomView(createTabView(getString(R.string.homepage_person), tabIcons[3]));
    }

    private void setupViewPager(ViewPager viewPager) {
        // The insertion order fixes the page positions that the restore tags in onCreate,
        // tabIcons, the selection checks and onPageSelected all depend on.
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(deviceFragment, getString(R.string.homepage_device));
        adapter.addFragment(aiFragment.getFragment(), getString(R.string.homepage_ai));
        adapter.addFragment(cloudFragment, getString(R.string.homepage_service));
        adapter.addFragment(personFragment, getString(R.string.homepage_person));
        viewPager.setAdapter(adapter);
    }

    public View createTabView(String strText, int nImageResId) {
        // Inflating with a null parent drops the root's layout params; TabLayout supplies its own
        // when the view is set as a tab's custom view.
        View vItem = LayoutInflater.from(getApplicationContext()).inflate(R.layout.tab_layout_view,null);

        TextView tvTab = (TextView)vItem.findViewById(R.id.tv_tab);
        tvTab.setText(strText);

        ImageView ivTab = (ImageView)vItem.findViewById(R.id.iv_tab);
        ivTab.setImageResource(nImageResId);

        return vItem;
    }

    @Override
    public void startActivity(Intent intent) {
        // Each launch from this activity, including the store link in the rate dialog, marks the
        // coming pause as caused by this app, so onPause leaves appEnabled unchanged.
        launchedExternally = true;
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        launchedExternally = true;
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onStart() {
        Logger.info("NewMainActivity", "TimeTest MainActivity onStart end: "+System.currentTimeMillis());
        super.onStart();
        // The event bus is registered in onStart and unregistered in onStop, and attached in
        // onResume and detached in onPause, so the two pairs nest inside each other.
        EventBusProvider.getInstance().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // This screen receiver is registered on each resume and removed in onStop.
        ScreenUtils.registerScreenReceiver(this);
        EventBusProvider.getInstance().attach(this);
        Logger.info("NewMainActivity", "TimeTest MainActivity onResume end: "+System.currentTimeMillis());
        // onResume clears the flag on every return to this screen. onPause sets it again only when
        // launchedExternally is false; that too is cleared here, so it covers one navigation.
        IPCamApplication.appEnabled = false;
        launchedExternally = false;
        // Called on every resume, including returns from activities this one started.
        ApplicationManager.getInstance().onEnterForeground();
    }

    @Override
    public void onPause() {
        Logger.info("NewMainActivity", "TimeTest MainActivity onPause end: " + System.currentTimeMillis());
        super.onPause();
        EventBusProvider.getInstance().detach(this);
        // Example: pressing Home leaves launchedExternally false, so appEnabled becomes true;
        // opening a page through startActivity sets the flag first, so appEnabled stays false
        // until the next resume.
        if (!launchedExternally) {
            IPCamApplication.appEnabled = true;
        }
    }

    @Override
    public void onStop() {
        ScreenUtils.unregisterScreenReceiver(this);
        Logger.info("NewMainActivity", "TimeTest MainActivity onStop end: " + System.currentTimeMillis());
        super.onStop();
        EventBusProvider.getInstance().unregister(this);
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pushReceiver);
        Logger.info("NewMainActivity", "TimeTest MainActivity onDestroy end: " + System.currentTimeMillis() + " is finished by user : " + isFinishing());
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Logger.info("NewMainActivity", "TimeTest MainActivity onNewIntent end: "+System.currentTimeMillis());
        super.onNewIntent(intent);
        // New intents are handed only to the device fragment; the other pages never see them.
        deviceFragment.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 is forwarded to the device fragment directly; super still runs for
        // every code.
        if (requestCode == 1) {
            deviceFragment.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void checkRateApp() {
        // With the feature off, no timestamp is ever written.
        if (!AppConfig.RATE_APP_ENABLED) {
            return;
        }

        GoogleApiAvailability api = GoogleApiAvailability.getInstance();
        int status = api.isGooglePlayServicesAvailable(this);
        // Google Play services must be available; otherwise the status code is logged and no
        // prompt logic runs.
        if (status != ConnectionResult.SUCCESS) {
            Logger.info("NewMainActivity", String.format("Connect Google play service failed: %s, skip to check rate app", status));
            return;
        }

        final PrefsHelper prefs = PrefsHelper.get(getApplicationContext(), "GeneralInfo");
        // RateTimestamp states: -1 means absent (first run), 0 means the user chose "rate now" and
        // is never asked again, and any other value is the start of the current 30-day wait.
        long timestamp = prefs.getLong("RateTimestamp", -1);
        long now = System.currentTimeMillis();
        if (timestamp == -1) {
            // The first launch only starts the clock; no dialog is shown.
            prefs.putLong("RateTimestamp", now).apply();
        } else if (timestamp != 0) {
            // 1000L makes the product a long: 2,592,000,000 ms is larger than Integer.MAX_VALUE
            // (2,147,483,647), so int arithmetic would overflow.
            final long month = 1000L * 60 * 60 * 24 * 30;
            // Example: stored at T and reopened at T plus 31 days gives a gap of at least one
            // month, so the dialog appears and the timestamp moves to the current time.
            if (now - timestamp >= month) {
                DialogBuilder.builder(this)
                        .setTitle(getString(R.string.rate_title, TimeUtils.getAppName(getApplicationContext())))
                        .setMessage(R.string.rate_content)
                        .setPositiveButton(R.string.rate_now, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Opens the app's own store page through the market scheme; this
                                // goes through the startActivity override above.
                                Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(intent);
                                // Overwrites the "now" value written at 488 when the dialog was
                                // shown, which stops all future prompts.
                                prefs.putLong("RateTimestamp", 0).apply();
                            }
                        })
                        .setNeutralButton(R.string.rate_later, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(R.string.rate_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create().show();
                // Written as soon as the dialog is shown, so "later", "cancel" or dismissing it
                // each start another 30-day wait.
                prefs.putLong("RateTimestamp", now).apply();
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (AppConfig.MOVE_TO_BACK_ON_BACK_PRESSED) {
            Logger.debug("NewMainActivity", "onBackPressed, do nothing");
            // false means the task is moved back only when this activity is the root of its task;
            // the activity is not finished.
            moveTaskToBack(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // The device fragment sees the back key first, and returning true consumes it.
            // Otherwise default handling runs, which leads on to onBackPressed.
            if (deviceFragment.onKeyPressed(keyCode, event)) {
                return true;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        } else {
            // keys other than back get the default handling
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void refreshFragments() {
        // Only the device page is told that loading has begun.
        if(deviceFragment != null){
            deviceFragment.onLoadBegin();
        }
    }
    
    @Override
    public void onDeviceListUpdate(List<Device> deviceList, DeviceStatus status) {
        super.onDeviceListUpdate(deviceList, status);
        // The base class is updated first, then the list is passed on unless the fragment has not
        // yet been created.
        if (deviceFragment == null) {
            return;
        }

        if(AppConfig.V2_ACCOUNT_ENABLED){
            // The list and status reach onDeviceListChanged in both account modes.
            deviceFragment.onDeviceListChanged(deviceList, status);
        }else{
            deviceFragment.onDeviceListChanged(deviceList, status);
        }
    }
    
    @Override
    public void onDeviceValueChanged(String property, int value) {
        super.onDeviceValueChanged(property, value);
        if (deviceFragment == null) {
            return;
        }

        // The property name and its integer value are passed through unchanged.
        deviceFragment.onSubRelayCountChanged(property, value);
    }

    @Override
    public void onDeviceEventChanged(String deviceId, String reason, boolean successful) {
        super.onDeviceEventChanged(deviceId, reason, successful);
        // Assumes onCreate has run. In V2 account mode only the device page hears about a removal;
        // otherwise the AI/message page is also told.
        if (AppConfig.V2_ACCOUNT_ENABLED) {
            deviceFragment.onDeviceRemoved(deviceId, reason, successful);
        } else {
            deviceFragment.onDeviceRemoved(deviceId, reason, successful);
            aiFragment.onDeviceRemoved(deviceId, reason, successful);
        }
    }

    @Override
    public void onDeviceMessage(String srcId) {
        super.onDeviceMessage(srcId);
        // Treats the message's source id as a newly added device, with the same split by account
        // mode as removals.
        if(AppConfig.V2_ACCOUNT_ENABLED){
            deviceFragment.onDeviceAdded(srcId);
        }else{
            deviceFragment.onDeviceAdded(srcId);
            aiFragment.onDeviceAdded(srcId);
        }
    }

    @Override
    public void onDeviceOnline(Device device, Object info) {
        Logger.debug("NewMainActivity", "callback function onLineDevice");
        super.onDeviceOnline(device, info);
        // Online, offline, power and update callbacks below log and then relay the same arguments
        // to the matching device-fragment method.
        deviceFragment.onDeviceOnline(device,info);
    }
    
    @Override
    public void onDeviceOffline(Device device, boolean isIPUpdatedRequested) {
        Logger.debug("NewMainActivity", "callback function offLineDevice");
        super.onDeviceOffline(device, isIPUpdatedRequested);
        deviceFragment.onDeviceOffline(device, isIPUpdatedRequested);
    }
    
    @Override
    public void onDevicePowerOn(Device device) {
        Logger.debug("NewMainActivity", "callback function turnOnDevice");
        super.onDevicePowerOn(device);
        deviceFragment.onDeviceTurnOn(device);
    }
    
    @Override
    public void onDevicePowerOff(Device device) {
        Logger.debug("NewMainActivity", "callback function turnOffDevice");
        deviceFragment.onDeviceTurnOff(device);
    }

    @Override
    public void onServiceChanged(Device device) {
        Logger.debug("NewMainActivity", "callback function serviceChange");
        deviceFragment.onServiceChanged(device);
    }

    /**
     * Device state changes are not forwarded anywhere.
     */
    @Override
    public void onDeviceStateChanged(Device device, DeviceState state) {
        
    }
    
    @Override
    public void onDeviceUpdating(Device device, int progress) {
        Logger.debug("NewMainActivity", "callback function updatingStatus, value is " + progress);
        deviceFragment.onUpdatingStatus(device, progress);
    }

    @Override
    public void onDownloadProgress(Device device) {
        Logger.debug("NewMainActivity", "callback function downloadProgress");
        deviceFragment.onDownloadProgress(device);
    }

    @Override
    public void onCommandResult(NotificationHub.EventType eventType, Object runnable, Map<String, String> extras) {
        // The event type, the object and the extras map are all passed to the device fragment's
        // message handler.
        deviceFragment.onDeviceMessage(eventType, runnable, extras);
    }

    @Override
    public void onCameraBusy(Device device) {
        Logger.debug("NewMainActivity", "callback function isCameraBusy");
        deviceFragment.onCameraBusy(device);
    }

    @Override
    public void onAddDeviceError(JSONObject errorRsp) {
        // Only logged; errorRsp is not read.
        Logger.debug("NewMainActivity", "callback function addDeviceError");
    }

    @Override
    public void onNetworkChanged(boolean available) {
        super.onNetworkChanged(available);
        // Each fragment is null-checked, and the service page decides for itself, from
        // availability, whether to schedule a refresh.
        if (deviceFragment != null) {
            deviceFragment.onNetworkChanged(available);
        }
        if (cloudFragment != null) {
            cloudFragment.scheduleRefreshIfNeeded(available);
        }
    }

    @Override
    public void onRefreshData() {
        super.onRefreshData();
        if (deviceFragment != null) {
            // A data refresh is delivered to the device page as a tab-selected event.
            deviceFragment.onTabSelected();
        }
    }
}
