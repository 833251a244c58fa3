/*
 * Runs the device list page: it keeps cameraItems, the one list that backs the RecyclerView
 * adapter, and rebuilds it from DeviceManager whenever the device list changes. Device state also
 * arrives through DeviceListener callbacks, messageListener (registered with MessageCenter in
 * onResume), commonListener on CommonChannel and a LocalBroadcastManager receiver, and each of
 * these updates items in place and then calls notifyAdapter. notifyAdapter adds placeholder rows
 * (banner, loading, empty and add) before notifying the view, so it is the one place the visible
 * list is completed. Delayed work such as the coalesced refresh, login retry, firmware re-checks
 * and the people-detection result goes through the handler and handlerCallback. onAttach must set
 * prefs before any other step, onCreateView builds the views and registers listeners, and
 * onDestroyView unregisters them and releases every listed device.
 */
package com.arcsoft.closeli.dhmain2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.arcsoft.closeli.AdvertService;
import com.arcsoft.closeli.AppConfig;
import com.arcsoft.closeli.ApplicationManager;
import com.arcsoft.closeli.Logger;
import com.arcsoft.closeli.IPCamApplication;
import com.arcsoft.closeli.OneButtonCallActivity;
import com.arcsoft.closeli.adapter.RecyclerAdapter;
import com.arcsoft.closeli.adapter.BaseViewHolder;
import com.arcsoft.closeli.adapter.ViewHolderFactory;
import com.arcsoft.closeli.aplink.helper.ApCache;
import com.arcsoft.closeli.cloud.AccountLoginCallback;
import com.arcsoft.closeli.cloud.CloudAccountManager;
import com.arcsoft.closeli.dhlive.DHRefactorPlayerActivity;
import com.arcsoft.closeli.dhmain2.advert.AdvertManager;
import com.arcsoft.closeli.dhmain2.deviceupdate.ActionCallbacks;
import com.arcsoft.closeli.dhmain2.viewholder.AddCameraViewHolder;
import com.arcsoft.closeli.dhmain2.viewholder.BannerCameraViewHolder;
import com.arcsoft.closeli.dhmain2.list.holder.BaseCameraViewHolder;
import com.arcsoft.closeli.dhmain2.list.holder.BlankViewHolder;
import com.arcsoft.closeli.dhmain2.viewholder.CameraViewHolder;
import com.arcsoft.closeli.dhmain2.list.holder.DeviceViewHolder;
import com.arcsoft.closeli.dhmain2.list.holder.EmptyViewHolder;
import com.arcsoft.closeli.dhmain2.list.holder.IotDeviceViewHolder;
import com.arcsoft.closeli.dhmain2.list.holder.LargeCameraViewHolder;
import com.arcsoft.closeli.dhmain2.list.holder.ListCameraViewHolder;
import com.arcsoft.closeli.dhmain2.item.AddItem;
import com.arcsoft.closeli.dhmain2.item.BannerItem;
import com.arcsoft.closeli.dhmain2.item.CameraListItem;
import com.arcsoft.closeli.dhmain2.item.DeviceItem;
import com.arcsoft.closeli.dhmain2.item.EmptyItem;
import com.arcsoft.closeli.dhmain2.item.IotDeviceItem;
import com.arcsoft.closeli.dhmain2.item.LoadingItem;
import com.arcsoft.closeli.dhmain2.message.model.MessageEvent;
import com.arcsoft.closeli.dhmain2.multi.DHXMultiPlayerActivity;
import com.arcsoft.closeli.event.GatewayEvent;
import com.arcsoft.closeli.account.BaseFragment;
import com.arcsoft.closeli.fulllink.CLGPManager;
import com.arcsoft.closeli.fulllink.model.CLGPAPPUpgradeMessage;
import com.arcsoft.closeli.fulllink.model.CLGPDNotifyMessage;
import com.arcsoft.closeli.fulllink.model.CLGPDUpdateMessage;
import com.arcsoft.closeli.fulllink.model.CLGPDevice;
import com.arcsoft.closeli.fulllink.model.CLGPLConnStatusMessage;
import com.arcsoft.closeli.fulllink.model.CLGPOperation;
import com.arcsoft.closeli.fulllink.model.CLGPTurnOnOffMessage;
import com.arcsoft.closeli.h5.DHWebActivity;
import com.arcsoft.closeli.iot.IOTManager;
import com.arcsoft.closeli.iot.model.IOTOperate;
import com.arcsoft.closeli.iot.model.IOTOperateWrapper;
import com.arcsoft.closeli.login.DHLoginActivity;
import com.arcsoft.closeli.multiplayer.MultiPlayerSupport;
import com.arcsoft.closeli.network.ForegroundRestorer;
import com.arcsoft.closeli.purchase.SettingSaver;
import com.arcsoft.closeli.stats.StepTracker;
import com.arcsoft.closeli.stats.StatUtils;
import com.arcsoft.closeli.thumbnail.ThumbnailLoader;
import com.arcsoft.closeli.tracker.ActivityTracker;
import com.arcsoft.closeli.tracker.PendingCallKey;
import com.arcsoft.closeli.tracker.PendingCallManager;
import com.arcsoft.closeli.tracker.PendingCallValue;
import com.arcsoft.closeli.tracker.ResumedActivities;
import com.arcsoft.privarex.ui.DragItemTouchHelperCallback;
import com.arcsoft.closeli.update.UpdateChecker;
import com.arcsoft.closeli.update.UpdateManager;
import com.arcsoft.closeli.upns.UpnsManager;
import com.arcsoft.closeli.utils.BlurUtils;
import com.arcsoft.closeli.utils.DialogBuilder;
import com.v2.clhttpclient.utils.JsonUtils;
import com.arcsoft.closeli.utils.NotificationUtils;
import com.arcsoft.closeli.utils.PrefsHelper;
import com.arcsoft.closeli.utils.SafeHandler;
import com.arcsoft.closeli.utils.ScreenUtils;
import com.arcsoft.closeli.utils.SessionUtils;
import com.arcsoft.closeli.utils.TimeUtils;
import com.arcsoft.closeli.utils.UrlConfig;
import com.arcsoft.closeli.utils.WebActivityIntents;
import com.arcsoft.closeli.utils.WebIntentHelper;
import com.arcsoft.closeli.widget.ClickableTextSpan;
import com.arcsoft.closeli.widget.DHMarqueeView;
import com.privarex.event.EventBusProvider;
import com.privarex.task.AsyncImageTask;
import com.privarex.cljsbridge.util.JsonBridgeUtil;
import com.privarex.devicecomponents.Device;
import com.privarex.devicecomponents.DeviceListener;
import com.privarex.devicecomponents.DeviceManager;
import com.privarex.devicecomponents.DeviceMessageStore;
import com.privarex.devicecomponents.DeviceStatus;
import com.privarex.devicecomponents.DeviceUpdateCallbacks;
import com.messaging.core.CommonChannel;
import com.messaging.core.MessageCenter;
import com.messaging.core.connect.PushConnection;
import com.messaging.core.event.CommandEvent;
import com.messaging.core.event.DoorbellEvent;
import com.messaging.core.event.OnlineEvent;
import com.h.a.session.NotificationHub;
import com.h.a.session.NotificationHub.EventType;
import com.h.a.p2p.SessionRouter;
import com.pixplus.aws.R;
import com.squareup.picasso.Picasso;
import com.v2.clhttpclient.AppContext;
import com.v2.clhttpclient.api.callback.ResultCallback;
import com.v2.clhttpclient.api.core.request.RequestContext;
import com.v2.clhttpclient.api.model.AccountInfo;
import com.v2.clhttpclient.api.model.CameraEventInfo;
import com.v2.clhttpclient.api.model.CheckTrialAllowResult;
import com.v2.clhttpclient.api.model.DeviceUpdateInfo;
import com.v2.clhttpclient.api.model.EsdCheckCompatibilityRet;
import com.v2.clhttpclient.api.model.EsdRequestResult;
import com.v2.clhttpclient.api.model.GetBootStrapAdvertResult;
import com.v2.clhttpclient.api.model.GetRecentEventListResult;
import com.v2.clhttpclient.api.model.RecentDeviceList;
import com.v2.clhttpclient.api.model.SMBAddFollowResult;
import com.v2.clhttpclient.api.model.SMBRequestResult;
import com.v2.clsdk.elk.ProtoLogManager;
import com.v2.clsdk.iot.IOTDeviceManager;
import com.v2.clsdk.iot.model.IOTDeviceInfo;
import com.v2.clsdk.iot.model.IOTGateWayInfo;
import com.v2.clsdk.iot.result.IOTGateWayListResult;
import com.v2.timeline.TimelineCallback;
import com.v2.timeline.api.TimelineApi;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the pull-to-refresh listener, as the action handler and name filter for the item view
 * holders (createCameraHolder, createBannerHolder and createAddNewHolder pass this), and as the
 * DeviceListener that receives device list changes and per-device state.
 */
public class CameraListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, ActionCallbacks.ActionHandler<CameraViewHolder.ActionType, CameraListItem>,
    ActionCallbacks.NameFilter, DeviceListener {

    /**
     * Only sets a flag; onResume calls loadPeopleDetection when the flag is set, and
     * loadPeopleDetection clears or keeps it depending on how its queries end.
     */
    public void requestPeopleDetection() {
        peopleDetectionPending = true;
    }
	/**
	 * Limits the automatic firmware re-checks per device. Each result that updateCallback handles
	 * for a device lowers remaining by one and schedules a re-check only while remaining was above
	 * zero, so one initial check is followed by at most three delayed re-checks: 3 becomes 2, 2
	 * becomes 1, 1 becomes 0, and a result that finds 0 schedules nothing.
	 */
	private final class UpdateCounter {
		String srcId;
		/**
		 * Starts at 3 for every counter, whether checkDeviceUpdates or updateCallback creates it.
		 */
		int remaining = 3;
		
		UpdateCounter(String srcId) {
			this.srcId = srcId;
		}
	}
	
    private final String logTag = "DHXCameraListFragment";
    // handler consts
    private final int msgRefresh = 1;
    /**
     * Message codes for handler; 10013, which resets the refresh interval, is used as a literal in
     * handlerCallback, the freeze view and onResume.
     */
    private final int msgRetryLogin = 11;
    private final int msgCheckUpdate = 14;
    private final int msgPeopleDetection = 204;
    /**
     * Dismissed and cleared in onStop.
     */
    private AlertDialog alertDialog;
    private TextView subEmptyView;
    /**
     * Backed by thumbnailThread; both are created in onCreateView and cleaned up in onDestroyView,
     * where pending work is removed before the thread quits.
     */
    private Handler thumbnailHandler;
    private HandlerThread thumbnailThread;
    /**
     * Built over cameraItems itself, so every change to cameraItems shows once
     * notifyDataSetChanged runs in notifyAdapter.
     */
    private RecyclerAdapter<CameraListItem> adapter;
    private DHMarqueeView marqueeView;
    /**
     * One slot shared by the exit confirmation and the network error dialog; showNetworkError
     * dismisses what is already there, and onDestroyView dismisses whatever remains.
     */
    private Dialog pendingDialog;
    private LayoutInflater inflater;
	private SwipeRefreshLayout refreshLayout;
	private ImageView emptyView;
    private RecyclerView cameraList;
	private LinearLayoutManager layoutManager;
	/**
	 * Computed once in onCreateView by shouldShowTopAd. While true, refreshItems keeps a
	 * BannerItem at index 0 and updateEmptyState keeps an AddItem as the last row.
	 */
	private boolean showTopAd;
    private View multiPlayerButton;
    private ImageView addDeviceButton;
    private ThumbnailLoader thumbnailLoader;
    /**
     * 1 tells onDeviceListChanged and onNewIntent to act on the launch intent once the device is
     * known; handleIntent sets it to -1 after acting so the intent is not replayed.
     */
    public int startResult = 0;
    /**
     * Read from the arguments in initViews; refreshItems disables the add button once the list
     * holds this many items, and with the default 0 the button is always disabled on a sub list
     * that is not shared.
     */
    private int maxSubNo;
    private ProgressDialog progressDialog = null;
    /**
     * Snapshot taken in onCreateView from AppContext; every later CloudAccountManager.login call
     * in this class reuses these values.
     */
    private String account = null, password = null, token = null;
    /**
     * Row order while devices are listed: an optional BannerItem first, then device and door lock
     * items, then an optional AddItem last. When no devices are listed on the main page,
     * refreshItems fills it with an optional BannerItem, a LoadingItem and an EmptyItem.
     */
    private List<CameraListItem> cameraItems = new ArrayList<>();
    /**
     * Replaced whenever a msgPeopleDetection message is handled; applyRecentEvents reads it on
     * every notifyAdapter that reaches the view.
     */
    private List<RecentDeviceList> recentDevices = null;
    /**
     * Non-empty only when the page lists the children of one base station; filterDevices,
     * isDeviceVisible and the add button all switch on it.
     */
    private String parentMac;


    /**
     * resumedFromActivity makes the next onResume skip its notifyAdapter after this page has
     * opened another screen. loadPending false makes onResume show the loading dialog until
     * onLoadBegin or onDeviceListChanged sets it back to true. upgradeChecked becomes true once
     * checkAppUpdate sends its request.
     */
    private boolean wasPaused, upgradeChecked = false, resumedFromActivity = false, loadPending = true;
    /**
     * Reset to false in each onResume; while true, onNetworkChanged neither logs in, starts
     * thumbnails nor toggles SessionRouter.
     */
    private boolean skipNetworkCheck = false;
    private PrefsHelper prefs;
    /** Set once this page has logged out and opened the login page. */
    private boolean sessionEnded;
    /**
     * Both tasks are started by loadGateways and loadDoorLocks and cancelled in onStop.
     */
    private AsyncImageTask<Void, Void, IOTGateWayListResult> gatewayTask;
    private AsyncImageTask<Void, Void, Void> doorLockTask;
    /**
     * Taken from the intent in handleIntent, read by handleNotificationIntent and passed on by
     * openEventPlayback.
     */
    private String replyType;
    /**
     * True when the base station was shared to this account; refreshItems and initViews then keep
     * the add button disabled.
     */
    private boolean isFromShare;
    /**
     * Ensures loadPeopleDetection runs from onDeviceListChanged only for the first list that comes
     * from the server.
     */
    private boolean firstLoad = true;
    private boolean peopleDetectionPending;
    private TimelineApi eventApi = AdvertService.getInstance().getTimelineApi();

    /**
     * prefs is set here because onCreateView, onResume and the logout paths all read it, and
     * onAttach runs before each of them.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        prefs = PrefsHelper.getPrefs(context, "GeneralInfo");
    }

    /**
     * Same cleanup as processPasswordChanged, but it uses only the application context, so it does
     * not use the fragment's activity. Because that context is not an activity, the login screen
     * needs FLAG_ACTIVITY_NEW_TASK. It also shows a toast and, unlike the other two paths, leaves
     * resumedFromActivity unchanged.
     */
    private void quitOnAbnormalLogin() {
        // the host and MessageCenter both deliver the same push: end the session once
        if (sessionEnded) {
            return;
        }
        sessionEnded = true;
        Logger.info(logTag, "process change password message sent by xmpp");
        // Stored credentials and tokens are wiped and committed before any logout call, so a
        // restart after this point finds no session to restore.
        prefs.put(".password", null);
        prefs.remove(".SmbLoginPassword");
        prefs.remove("VipNumber");
        prefs.remove("NeedSetVip");
        prefs.put(".cloudtoken", null);
        prefs.remove(".shorttoken");
        prefs.put("RateTimestamp", -1L);
        prefs.commit();
        Logger.info(logTag, "quitToLoginPageWhenPasswordChanged editor token null");
        // Cloud account, UPNS and the push connection are closed in this order, and then the
        // cached device list is cleared.
        CloudAccountManager.logout();
        UpnsManager.logout();
        PushConnection.disconnect();

        DeviceManager.getInstance().clear();

        SessionUtils.clearSession(IPCamApplication.getAppContext().getApplicationContext());
        // Each screen that listens for this action closes; this page's own actionReceiver also
        // finishes its activity on it.
        LocalBroadcastManager.getInstance(IPCamApplication.getAppContext()).sendBroadcast(new Intent(".close.activities"));
        Intent intent = new Intent();
        intent.setClass(IPCamApplication.getAppContext(), DHLoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        IPCamApplication.getAppContext().startActivity(intent);
        TimeUtils.showToast(IPCamApplication.getAppContext(), R.string.homepage_abnormal_login_tip);
    }

    /**
     * For each DeviceItem, the last event time is first reset to null and then set from the first
     * event of the recentDevices entry with the same srcId. When several entries share a srcId,
     * the last one wins. Example: recentDevices holds an entry for device A whose first event
     * starts at T, so A shows T and every other device shows none. An empty or null recentDevices
     * returns at once and leaves all times as they were.
     */
    private void applyRecentEvents() {
        if (recentDevices == null || recentDevices.isEmpty()) return;

        for (int i = 0; i < cameraItems.size(); i++) {
            CameraListItem item = cameraItems.get(i);
            if (!(item instanceof DeviceItem)) {
                continue;
            }
            DeviceItem deviceItem = (DeviceItem) item;
            // Cleared first so a device that no longer appears in the recent results loses an
            // outdated time.
            deviceItem.setLastEventTime(null);
            for (int k = 0; k < recentDevices.size(); k++) {
                RecentDeviceList recentDeviceList = recentDevices.get(k);
                if (recentDeviceList == null) continue;
                // Exact, case-sensitive match, unlike findItem, which ignores case.
                if (!deviceItem.getSrcId().equals(recentDeviceList.getDeviceId())) {
                    continue;
                }
                List<CameraEventInfo> cameraEventList = recentDeviceList.getEvents();
                if (cameraEventList != null && cameraEventList.size() > 0 &&
                        cameraEventList.get(0) != null) {
                    // Only the first event of the list is used; a null or empty list leaves the
                    // time null.
                    deviceItem.setLastEventTime(cameraEventList.get(0).getStartTime());
                }
            }

        }
    }

    /**
     * Returns false only when a resumed DHRefactorPlayerActivity reports, through getSrcId(), this
     * device's srcId (compared ignoring case). It returns true when the tracker has nothing, when
     * nothing is resumed, or when the first resumed player shows another device or none. The loop
     * stops at that first resumed player. commonListener opens a doorbell call only when this
     * returns true.
     */
    private boolean isDevicePlaying(Device device) {
        ResumedActivities resumedActivities = ActivityTracker.getInstance().getResumedActivities();
        if (resumedActivities == null) return true;
        HashMap<Activity, String> map = resumedActivities.getActivities();
        if (map.isEmpty()) return true;

        // The map is a HashMap, so which resumed player counts as first depends on its iteration
        // order.
        for (Map.Entry<Activity, String> entry : map.entrySet()) {
            Activity activity = entry.getKey();
            String activityLificycle = entry.getValue();
            if (activity instanceof DHRefactorPlayerActivity) {
                if ("onActivityResumed".equals(activityLificycle)) {
                    String playerDeviceSrc = (((DHRefactorPlayerActivity) activity).getSrcId());
                    if (TextUtils.isEmpty(playerDeviceSrc) || !playerDeviceSrc.equalsIgnoreCase(device.getSrcId())) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Uses the AM_PM field of a GregorianCalendar in the default time zone: 11:59 local time gives
     * true and 12:00 gives false. In this class it only feeds a debug log in
     * showDoorbellNotification.
     */
    public static boolean isMorning(long msgTime) {
        Calendar ca = new GregorianCalendar();
        ca.setTime(new Date(msgTime));
        int timeOfDay = ca.get(Calendar.AM_PM);
        if (timeOfDay == Calendar.AM) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean matches(String src) {
        if (updateLaterMap.containsKey(src)) {
            return updateLaterMap.get(src);
        }
        return false;
    }

    @Override
    public boolean onItemAction(View v, CameraListItem data, CameraViewHolder.ActionType action) {
        if (action == null) {
            return true;
        }

        if (action == CameraViewHolder.ActionType.HideBanner) {
            // Row 1 is the first row after the banner at index 0.
            scrollToPosition(1);
            return true;
        }

        if (!ForegroundRestorer.isNetworkAvailable()) {
            showNetworkError();
            return true;
        }
        switch (action) {
            case Cloud:
                // A device that may still start a cloud trial goes through startWebActivity; any
                // other device gets the same web page, mode 1, through newWebIntent.
                if (data.isTrialAllowed()) {
                    WebIntentHelper.startWebActivity(getActivity(), data.getSrcId(), 1);
                } else {
                    startActivity(WebIntentHelper.newWebIntent(getActivity(), data.getSrcId(), 1));
                }
                break;
            case Share: {
                if (!(data instanceof DeviceItem)) {
                    break;
                }

                // Third-party builds use the device's own token; otherwise the account token is
                // used.
                String shareToken = AppConfig.isThirdParty ? ((DeviceItem) data).device.getToken()
                        : AppContext.getInstance().getToken();
                startActivity(WebActivityIntents.createCloudHybridIntent(getActivity(), data.getSrcId(), shareToken));
            }
            break;
            case Setting: {
                Intent settingIntent = new Intent();
                settingIntent.putExtra(".src", data.getSrcId());
                if (data instanceof DeviceItem) {
                    DeviceItem deviceItem = (DeviceItem) data;
                    // Case-sensitive: only models containing "Gateway" exactly set the flag; an
                    // unknown (null) model does not.
                    settingIntent.putExtra(".isGateway", String.valueOf(deviceItem.device.getModel()).contains("Gateway"));
                    String token;
                    if (AppConfig.isThirdParty) {
                        token = deviceItem.device.getToken();
                    } else {
                        token = AppContext.getInstance().getToken();
                    }
                    Device device = deviceItem.device;
                    // Base stations open the hybrid page without a channel; other devices also
                    // pass their channel number and this page's parentMac, which is null on the
                    // main list.
                    if (device.isBaseStation()) {
                        startActivity(WebActivityIntents.createHybridIntent(getActivity(), data.getSrcId(), token));
                    } else {
                        startActivity(WebActivityIntents.createHybridWebIntent(getActivity(), data.getSrcId(), token, device.getChannelNo(), parentMac));
                    }
                }
            }
            break;
            case Switch:
                if (data instanceof DeviceItem) {
                    toggleDevicePower(v, ((DeviceItem) data).device);
                }
                break;
            case UpdateNextTime: {
                // Remembered for the rest of this fragment's life: matches then returns true for
                // this device, and a tap on a non-forced update no longer counts as updating.
                updateLaterMap.put(data.getSrcId(), true);
                notifyAdapter();
            }
            break;
            case Update:
                if (data instanceof DeviceItem) {
                    Device device = ((DeviceItem) data).device;
                    // Registers updateListener first, so the request (70006), completion and
                    // failure come back to this fragment. onDestroyView removes it from devices
                    // still in the list.
                    device.addUpdateListener(updateListener);
                    device.startUpdate();
                }
                break;
            case Favourite:
                if (data instanceof DeviceItem) {
                    Device device = ((DeviceItem) data).device;
                    // Follow type 0 means not followed, so the tap adds a follow; addFollow sets 1
                    // on success and removeFollow sets 0.
                    if (device.getFollowType() == 0) {
                        addFollow(v, device);
                    } else {
                        removeFollow(v, device);
                    }
                }
                break;
            case EventPage: {
                Intent intent = new Intent();
                intent.putExtra(".src", data.getSrcId());
                // ContentActivity picks its page from .fragmentType; both this case and
                // ShapeEvents pass 5.
                intent.putExtra(".fragmentType", 5);
                intent.setClass(getActivity(), ContentActivity.class);
                startActivity(intent);
            }
            break;
            case Sleep: {
                // After the check above this always passes; the case logs the tap and opens live
                // view only for devices with direct live support, and otherwise does nothing.
                if (!ForegroundRestorer.isNetworkAvailable()) {
                    showNetworkError();
                    return false;
                }
                EventBusProvider.getInstance().logEvent(activity, "1_Main_List_LiveVideo");
                if (data instanceof DeviceItem) {
                    Device device = ((DeviceItem) data).device;
                    if (device.supportsDirectLive()) {
                        EventBusProvider.getInstance().logEvent(activity, "mainscreen_enter_live_preview");
                        openLivePreview(device);
                        return false;
                    }
                }
            }
            break;
            case DelShare:
                if (data instanceof DeviceItem) {
                    final Device device = ((DeviceItem)data).device;
                    // After confirmation, the delete request runs with the loading dialog shown.
                    // The callback only hides the dialog and does not inspect the result; the list
                    // changes only through other callbacks, such as onDeviceRemoved.
                    DialogBuilder.with(activity).setMessage(getString(R.string.live_delete_shared_camera_ed))
                            .setNegativeButton(R.string.common_cancel, null)
                            .setPositiveButton(R.string.common_btn_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    showLoading(getString(R.string.common_loading_msg));
                                    AdvertService.getInstance().deleteShare(
                                            device.getSrcId(), device.getShareId(), 5, new ResultCallback<EsdRequestResult>() {
                                                @Override
                                                public void onResult(EsdRequestResult result) {
                                                    dismissLoading();
                                                }
                                            }
                                    );
                                }
                            }).create().show();

                }
            break;
			case AddNew:
				          openAddDevice();
				break;
            case ShapeEvents:
                if (data instanceof DeviceItem) {
                    Device device = ((DeviceItem)data).device;
                    if (device != null) {
                        Intent intent = new Intent();
                        // A sub device's events are looked up by its base station's MAC plus the
                        // channel number; any other device uses its own srcId.
                        String deviceId = null;
                        if (device.isSubDevice())
                            deviceId = device.getParentMac();
                        else
                            deviceId = device.getSrcId();
                        intent.putExtra(".src", deviceId);
                        intent.putExtra(".fragmentType", 5);
                        intent.putExtra(".fromplayer", 913);
                        intent.putExtra(".CHANNEL_ID", device.getChannelNo());
                        intent.setClass(activity, ContentActivity.class);
                        startActivity(intent);
                        StatUtils.onEvent("36_list_people_enter_click");
                    }
                }
             break;
            default:
                break;
        }
        return false;
    }

    @SuppressLint("HandlerLeak")
    private Handler.Callback handlerCallback = new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case msgRefresh:
                    notifyAdapter();
                    break;
                case msgRetryLogin: {
                    // Retries only while logged out, then refreshes the list in any case.
                    if (!CloudAccountManager.isLoggedIn()) {
                        CloudAccountManager.login(account, password, token,
                                loginCallback);
                    }
                    notifyAdapter();
                }
                break;
                // The freeze view sets a 15-second refresh interval on touch and schedules this
                // code 30 minutes later, so after 30 minutes without a touch the interval goes
                // back to 60 seconds.
                case 10013:
                    AppConfig.refreshInterval = 60 * 1000;
                    break;
                case msgCheckUpdate: {
                    // Sent by updateCallback: obj holds the srcIds to re-check, arg1 carries
                    // checkForDownload and arg2 carries checkForInstall from the earlier check, so
                    // the re-check uses the same flags.
                    ArrayList<String> srcIds = (ArrayList) msg.obj;
                    boolean show = msg.arg1 > 0;
                    boolean force = msg.arg2 > 0;
                    UpdateManager.checkDevices(srcIds, updateCallback, show, force);
                }
                break;
                case msgPeopleDetection:
                    // obj is the list built by loadPeopleDetection; notifyAdapter copies its event
                    // times into the items through applyRecentEvents.
                    recentDevices = (List)msg.obj;
                    notifyAdapter();
                    break;
                default:
                    break;
            }
            return true;
        }
    };

    /**
     * onDestroyView removes every pending message and runnable from this handler, so delayed
     * re-checks and retries do not run after the view is gone.
     */
    private final Handler handler = new SafeHandler(handlerCallback);
    /**
     * Registered for local broadcasts in onCreateView and unregistered in onDestroyView; the
     * action is compared ignoring case.
     */
    private final BroadcastReceiver actionReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String act = intent.getAction();
            if (TextUtils.isEmpty(act)) {
                return;
            }
            if (act.equalsIgnoreCase(".GetDevicePreview")) {
                boolean res = intent.getBooleanExtra(".OperationResult", false);
                // Read as a CharSequence here, while the other actions read .src with
                // getStringExtra.
                String srcId = (String) intent.getCharSequenceExtra(".src");
                CameraListItem item = findItem(srcId);
                if (!(item instanceof DeviceItem)) {
                    return;
                }

                Device device = ((DeviceItem) item).device;
                Logger.info(logTag, String.format("P2PThumbnail type = [%s]，mac=[%s]", intent.getStringExtra(".GetDevicePreviewType"), srcId));
                // 本地刷新
                if (res) {
                    notifyAdapter();
                } else if ("Relay".equalsIgnoreCase(intent.getStringExtra(".GetDevicePreviewType"))) {
                    if (device == null || !device.isSupportP2PThumbnail()) {
                        return;
                    }

                    Logger.info(logTag, "P2PThumbnail：send get thumbnail via relay fail:" + srcId);
                    thumbnailLoader.remove(srcId);
                    thumbnailLoader.requestViaP2P(device);
                }
            } else if (act.equalsIgnoreCase(".DeleteCamera")) {

                Logger.debug(logTag, "receive Common.DELETECAMERA");
                String srcId = intent.getStringExtra(".src");

                if (TextUtils.isEmpty(srcId)) {
                    return;
                }
                // The list is notified even when no item matches.
                CameraListItem item = findItem(srcId);
                if (item != null) {
                    cameraItems.remove(item);
                }
                notifyAdapter();

            } else if (act.equalsIgnoreCase(".close.activities")) {
                // close all current activities
                activity.finish();

            } else if (act.equalsIgnoreCase(".UpdateCameraStubStatus")) {
                String srcId = intent.getStringExtra(".src");
                // -1 marks a missing extra and is ignored; updateDeviceFlag treats 1 as bound and
                // any other value as unbound.
                int status = intent.getIntExtra(".CameraStubStatus", -1);
                if (!TextUtils.isEmpty(srcId) && status >= 0) {
                    updateDeviceFlag(srcId, status);
                }
            } else if (act.equalsIgnoreCase(".UpdateCameraFirmware")) {
                String srcId = intent.getStringExtra(".src");
                if (!TextUtils.isEmpty(srcId)) {
                    CameraListItem item = findItem(srcId);
                    if (!(item instanceof DeviceItem)) {
                        return;
                    }

                    // The update starts before updateListener is added, the opposite order from
                    // the Update action.
                    DeviceItem deviceItem = (DeviceItem) item;
                    deviceItem.device.startUpdate();
                    deviceItem.device.addUpdateListener(updateListener);
                    notifyAdapter();
                }

            } else if (".InvalidToken".equalsIgnoreCase(act)) {
                // A token reported as invalid ends the session the same way as a password change.
                processPasswordChanged();
            } else if (".FRESH_ADS".equalsIgnoreCase(act)) {
                // true lets refreshAds notify the list so a newly shown banner appears.
                refreshAds(true);
            }
        }
    };

    /**
     * Every main-list or sub-list decision in this class goes through this check.
     */
    private boolean isSubDeviceList() {
        return !TextUtils.isEmpty(parentMac);
    }

    /**
     * Returns false when the activity is gone or finishing, or when an empty main list must show
     * no guide; otherwise it returns true. It only adjusts placeholders and the add button;
     * notifyAdapter is what notifies the view.
     */
    private boolean refreshItems() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return false;
        }

        if (isSubDeviceList() && !isFromShare) {
            // Example: with maxSubNo 4, four items disable the button and three enable it.
            boolean disabled = cameraItems.size() >= maxSubNo;
            addDeviceButton.setEnabled(!disabled);
            addDeviceButton.setColorFilter(getResources().getColor(disabled ? R.color.theme_txt_disable_sub : R.color.theme_btn));
        }
        subEmptyView.setVisibility(View.GONE);
        if (cameraItems.size() == 0) {
            // A sub list with no children shows a text instead of placeholder rows and returns
            // before the empty-guide rows are added.
            if (isSubDeviceList()) {
                subEmptyView.setText(getResources().getString(isFromShare ? R.string.no_share_subdevice : R.string.no_subdevice));
                subEmptyView.setVisibility(View.VISIBLE);
                return true;
            }

            if (AppConfig.hideEmptyGuide) {
                return false;
            }

            // Empty main list: the rows become an optional banner, a LoadingItem and an EmptyItem.
            // The LoadingItem makes hasNoLoadingItem false, which keeps emptyView visible and
            // blocks dragging.
            if (showTopAd) {
                cameraItems.add(new BannerItem());
            }
            cameraItems.add(new LoadingItem());
            cameraItems.add(new EmptyItem());
            updateEmptyState();
        } else {
            // Adds the banner only when index 0 is not already one, so repeated calls keep a
            // single banner.
            if (showTopAd && !(cameraItems.get(0) instanceof BannerItem)) {
                cameraItems.add(0, new BannerItem());
            }
            updateEmptyState();
        }
        return true;
    }

    /**
     * The top banner comes from ad slot "28" and is shown only on the main list, only when the
     * empty guide is enabled, and only when no banner row is present yet. The first ad in the slot
     * must also pass its show rule and have an image URL.
     */
    private boolean shouldShowTopAd() {
        if (isSubDeviceList() || !AdvertManager.getInstance().hasAdvert("28")) {
            return false;
        }
        if (AppConfig.hideEmptyGuide || hasBannerItem()) {
            return false;
        }

        GetBootStrapAdvertResult.AdsBean ad = AdvertManager.getInstance().getFirstAd("28");
        return ad != null && AdvertManager.getInstance().shouldShow(
                "28", ad.getShowRule()) && !TextUtils.isEmpty(ad.getImageUrl());
    }

    /**
     * Precondition: cameraItems is not empty, because the last row is read; refreshItems calls it
     * only after rows exist. emptyView is hidden when the list has rows and no LoadingItem, and
     * shown otherwise.
     */
    private void updateEmptyState() {
        if (emptyView != null) {
            if (hasNoLoadingItem()) {
                if (View.GONE != emptyView.getVisibility()) {
                    emptyView.setVisibility(View.GONE);
                }
            } else if (emptyView.getVisibility() != View.VISIBLE) {
                emptyView.setVisibility(View.VISIBLE);
            }
        }
        // With the top banner enabled, an AddItem is kept as the last row; the check on the last
        // row stops a second one from being added.
        if (showTopAd && !(cameraItems.get(cameraItems.size() - 1) instanceof AddItem)) {
            cameraItems.add(new AddItem());
        }
    }

    /**
     * Scans the whole list, not only index 0.
     */
    private boolean hasBannerItem() {
        for (int i = 0; i < cameraItems.size(); i++) {
            CameraListItem item = cameraItems.get(i);
            if (item instanceof BannerItem) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shared by the ChangePassword and P2PLoginError pushes, the .InvalidToken broadcast and login
     * results 205, 201 and 211. It clears the same keys as quitOnAbnormalLogin but opens the login
     * screen from the activity with .passwordchanged set.
     */
    private void processPasswordChanged() {
        // the host and MessageCenter both deliver the same push: end the session once
        if (sessionEnded) {
            return;
        }
        sessionEnded = true;
        Logger.info(logTag, "process change password message sent by xmpp");
        prefs.put(".password", null);
        prefs.remove(".SmbLoginPassword");
        prefs.remove("VipNumber");
        prefs.remove("NeedSetVip");
        prefs.put(".cloudtoken", null);
        prefs.remove(".shorttoken");
        prefs.put("RateTimestamp", -1L);
        prefs.commit();
        Logger.info(logTag, "quitToLoginPageWhenPasswordChanged editor token null");
        CloudAccountManager.logout();
        UpnsManager.logout();
        PushConnection.disconnect();

        DeviceManager.getInstance().clear();

        SessionUtils.clearSession(activity.getApplicationContext());
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(".close.activities"));
        Intent intent = new Intent();
        intent.putExtra(".passwordchanged", true);
        intent.setClass(activity, DHLoginActivity.class);
        activity.startActivity(intent);
        // The next onResume then skips its notifyAdapter, since the list was just cleared.
        resumedFromActivity = true;
    }

    /**
     * Same cleanup as processPasswordChanged; the login screen receives .DeleteAccountSuccess
     * instead.
     */
    private void processAccountRemoved() {
        // the host and MessageCenter both deliver the same push: end the session once
        if (sessionEnded) {
            return;
        }
        sessionEnded = true;
        Logger.info(logTag, "process account removed message sent by xmpp");
        prefs.put(".password", null);
        prefs.remove(".SmbLoginPassword");
        prefs.remove("VipNumber");
        prefs.remove("NeedSetVip");
        prefs.put(".cloudtoken", null);
        prefs.remove(".shorttoken");
        prefs.put("RateTimestamp", -1L);
        prefs.commit();
        Logger.info(logTag, "quitToLoginPageWhenAccountRemoved editor token null");
        CloudAccountManager.logout();
        UpnsManager.logout();
        PushConnection.disconnect();

        DeviceManager.getInstance().clear();

        SessionUtils.clearSession(activity.getApplicationContext());
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(".close.activities"));
        Intent intent = new Intent();
        intent.putExtra(".DeleteAccountSuccess", true);
        intent.setClass(activity, DHLoginActivity.class);
        activity.startActivity(intent);
        resumedFromActivity = true;
    }

    /**
     * Only one update dialog exists at a time: an open one is dismissed first. The device's update
     * flag is cleared and a failed result is logged. The dialog cannot be cancelled, so the user
     * must choose between retrying, which restarts the update and refreshes the list, and later.
     */
    private void showForceUpdateFailed(final Device device) {
        if (device == null || activity == null || activity.isFinishing()) {
            return;
        }

        if (updateDialog != null) {
            updateDialog.dismiss();
            updateDialog = null;
        }

        device.clearUpdateFlag();

        Map<String, String> map = new HashMap<>();
        map.put("result", "false");
        EventBusProvider.getInstance().logEvent(activity, "Screen_result_FW_update_in_setup", map, 0);

        updateDialog = DialogBuilder.with(activity).setMessage(getString(R.string.homepage_force_update_failed_ed))
            .setPositiveButton(R.string.common_try_again, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    device.startUpdate();
                    notifyAdapter();
                    updateDialog.dismiss();
                }
            }).setNegativeButton(R.string.common_later, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).create();
        updateDialog.setCancelable(false);
        updateDialog.show();
    }

    /**
     * Same flow as showForceUpdateFailed, with a title added; here the later button also refreshes
     * the list.
     */
    private void showNormalUpdateFailed(final Device device) {
        if (device == null || activity == null || activity.isFinishing()) {
            return;
        }

        if (updateDialog != null) {
            updateDialog.dismiss();
            updateDialog = null;
        }

        device.clearUpdateFlag();
        Map<String, String> map = new HashMap<>();
        map.put("result", "false");
        EventBusProvider.getInstance().logEvent(activity, "Screen_result_FW_update_in_setup", map, 0);

        updateDialog = DialogBuilder.with(activity).setTitle(getString(R.string.common_oh))
            .setMessage(getString(R.string.homepage_normal_update_failed_ed))
            .setPositiveButton(R.string.common_try_again, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    device.startUpdate();
                    notifyAdapter();
                }
            }).setNegativeButton(R.string.common_later, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    notifyAdapter();
                }
            }).create();
        updateDialog.setCancelable(false);
        updateDialog.show();
    }


    /**
     * Single slot that showForceUpdateFailed and showNormalUpdateFailed replace.
     */
    private Dialog updateDialog = null;
    /**
     * Completion, failure and download timeout are posted to the front of handler's queue, so they
     * run before queued refreshes, and they are dropped once the activity is finishing. An install
     * timeout is only logged.
     */
    private final DeviceUpdateCallbacks.UpdateListener updateListener = new DeviceUpdateCallbacks.UpdateListener() {

        @Override
        public void onUpdateCompleted(final String srcId) {
            Logger.info("TestUpdate", "onCompleted");
            if (activity == null || activity.isFinishing()) {
                return;
            }
            handler.postAtFrontOfQueue(new Runnable() {
                @Override
                public void run() {
                    handleUpdateCompleted(srcId);
                }
            });
        }

        @Override
        public void onUpdateFailed(final String srcId, final int error) {
            Logger.info("TestUpdate", "onFailed");
            if (activity == null || activity.isFinishing()) {
                return;
            }
            handler.postAtFrontOfQueue(new Runnable() {
                @Override
                public void run() {
                    handleUpdateFailed(srcId, error);
                }
            });
        }

        @Override
        public void onInstallTimeout(final String srcId) {
            Logger.info("TestUpdate", "installing timeout");
        }

        @Override
        public void onDownloadTimeout(final String srcId) {
            Logger.info("TestUpdate", "downloading timeout");
            if (activity == null || activity.isFinishing()) {
                return;
            }
            handler.postAtFrontOfQueue(new Runnable() {
                @Override
                public void run() {
                    // A download timeout is handled as a failure with error -1, which is not one
                    // of the two special codes, so it ends in the failure dialogs.
                    handleUpdateFailed(srcId, -1);
                }
            });
        }

        // The device is looked up with a null parent MAC, while handleUpdateCompleted uses
        // parentMac. The update is stopped and a refresh is queued first. The two listed error
        // codes go to UpdateManager.showUpdateError; any other code shows a dialog only while
        // upgradeChecked is false, and a forced update takes precedence over a normal one.
        private void handleUpdateFailed(String srcId, int error) {
            Device device = DeviceManager.getInstance().getDevice(null, srcId);
            if (device == null) {
                return;
            }

            device.stopUpdate();
            scheduleRefresh();

            if (error == -1073741566
                || error == -1073741564) {
                UpdateManager.showUpdateError(activity, device.getName(), error);
            } else {
                if (!upgradeChecked && device.isForceUpdate()) {
                    showForceUpdateFailed(device);
                } else if (!upgradeChecked && device.isHaveUpdate()) {
                    showNormalUpdateFailed(device);
                }
            }
        }

        @Override
        public void onUpdateRequest(String srcId, int updateModule, String newVersion, String stubCurVersion) {
            CLGPDUpdateMessage message = CLGPManager.getInstance().getEventMsg(
                "70006", CLGPDUpdateMessage.class);
            message.setOperation(new CLGPOperation(1));
            message.setUpdateModule(updateModule);
            message.setRequestID(CLGPManager.REQUEST_ID);
            message.setCurrentVersion(stubCurVersion);
            message.setNewVersion(newVersion);
            CLGPDevice clgpDevice = new CLGPDevice();
            clgpDevice.setDeviceId(srcId);
            clgpDevice.setType(0);
            TimeUtils.fillDeviceInfo(clgpDevice, srcId);
            message.setDevice(clgpDevice);
            CLGPManager.getInstance().onEvent(getActivity(), "70006", message);
        }

        @Override
        public void onStatusChanged(String srcId, int newStatus) {
            scheduleRefresh();
        }

        // Asks UpdateManager for fresh update info through updateCallback, which also counts as
        // one of the device's re-checks, and shows the success dialog when the configuration
        // allows it.
        private void handleUpdateCompleted(String srcId) {
            Device device = DeviceManager.getInstance().getDevice(parentMac, srcId);
            if (device != null) {
                UpdateManager.checkDevice(device.getSrcId(), updateCallback);
                if (AppConfig.showUpdateSuccess) {
                    showUpdateSuccess();
                }
            } else {
                Logger.info("TestUpdate", "setUpdateCompleted but can not find camera in main");
            }
        }
    };

    /**
     * Keyed by srcId and rebuilt by checkDeviceUpdates on every device list change, which resets
     * every device to three re-checks.
     */
    private HashMap<String, UpdateCounter> updateCounters = new HashMap<>();
    /**
     * Results whose srcId has no DeviceItem are skipped. A DeviceItem with a null device has its
     * counter removed. Every other result is stored on the device, and its srcId joins the
     * re-check batch while its counter allows. A device first seen here gets a new counter. Null
     * srcIds or results end the call before any work.
     */
    private final UpdateChecker.UpdateResultListener updateCallback = new UpdateChecker.UpdateResultListener() {

        @Override
        public void onUpdateResult(List<String> srcIds, List<DeviceUpdateInfo> results,
                                   boolean checkForDownload, boolean checkForInstall) {
            if (srcIds == null || results == null) {
                return;
            }

            ArrayList<String> outdatedIds = new ArrayList<>();
            for (int i = 0; i < results.size(); i++) {
                CameraListItem item = findItem(results.get(i).getSrcId());
                if (!(item instanceof DeviceItem)) {
                    continue;
                }

                Device device = ((DeviceItem) item).device;
                if (device == null) {
                    updateCounters.remove(results.get(i).getSrcId());
                    continue;
                }

                device.setUpdateInfo(results.get(i));
                UpdateCounter uc = updateCounters.get(device.getSrcId());
                if (uc == null) {
                    uc = new UpdateCounter(device.getSrcId());
                    updateCounters.put(device.getSrcId(), uc);
                }
                if (uc.remaining > 0) {
                    uc.remaining--;
                    outdatedIds.add(device.getSrcId());
                }
            }

            if (outdatedIds.size() > 0) {
                Message msgUpdate = handler.obtainMessage(msgCheckUpdate, outdatedIds);
                msgUpdate.arg1 = checkForDownload ? 1 : 0;
                msgUpdate.arg2 = checkForInstall ? 1 : 0;
                // The batch is re-checked 30 seconds later with the same flags; onStop removes
                // pending msgCheckUpdate messages, so re-checks stop while the page is stopped.
                handler.sendMessageDelayed(msgUpdate, 30000);
            }

            Logger.info("TestUpdate",
                String.format("check update end: show=[%s], force=[%s]", checkForDownload, checkForInstall));
            notifyAdapter();
        }
    };

    /**
     * Resets updateCounters even when the list is empty, then sends one check for every item with
     * a non-empty srcId, with download checking on and install checking off.
     */
    private void checkDeviceUpdates() {
        Logger.info(logTag, "----------------------------");

        int nDevices = cameraItems == null ? 0 : cameraItems.size();
        updateCounters = new HashMap<>(nDevices);
        if (nDevices <= 0) {
            return;
        }

        ArrayList<String> srcIds = new ArrayList<>();
        for (CameraListItem item : cameraItems) {
            if (!TextUtils.isEmpty(item.getSrcId())) {
                srcIds.add(item.getSrcId());
                updateCounters.put(item.getSrcId(), new UpdateCounter(item.getSrcId()));
            }
        }

        UpdateManager.checkDevices(srcIds, updateCallback, true, false);
    }

    /**
     * Each path ends in notifyAdapter, including an empty list, no srcIds and a failed request, so
     * the list is always redrawn. A failflag of "0" marks success, and each returned device's
     * trial flag becomes true only for trialAllow "1".
     */
    private void checkTrialAllow() {
        Logger.info(logTag, "----------------------------");

        int nDevices = cameraItems == null ? 0 : cameraItems.size();
        if (nDevices <= 0) {
            notifyAdapter();
            return;
        }

        List<String> srcIds = new ArrayList<>();
        for (CameraListItem item : cameraItems) {
            if (!TextUtils.isEmpty(item.getSrcId())) {
                srcIds.add(item.getSrcId());
            }
        }

        if (srcIds.isEmpty()) {
            notifyAdapter();
            return;
        }

        String[] devices = srcIds.toArray(new String[0]);
        AdvertService.getInstance().checkTrialAllow(devices, new ResultCallback<CheckTrialAllowResult>() {
            @Override
            public void onResult(CheckTrialAllowResult result) {
                if (result != null && "0".equals(result.getFailflag())) {
                    if (result.getData() != null && !result.getData().getDeviceList().isEmpty()) {
                        for (CheckTrialAllowResult.TrialItem trialItem : result.getData().getDeviceList()) {
                            if (trialItem != null) {
                                CameraListItem item = findItem(trialItem.getDeviceId());
                                if (item != null) {
                                    item.setTrialAllowed("1".equals(trialItem.getTrialAllow()));
                                }
                            }
                        }
                    }
                    Logger.debug(logTag, "callback checkTrialAllow: " + result);
                }
                notifyAdapter();
            }
        });
    }

    /**
     * Values are only ever set to true, and no entry is removed in this class, so a postponed
     * update stays postponed until the fragment is recreated.
     */
    private HashMap<String, Boolean> updateLaterMap = new HashMap<>();

    /**
     * Registered with MessageCenter in each onResume and unregistered in onDestroyView.
     * notifyEvent treats any non-null data as an OnlineEvent: it reports the device as online
     * (type 1) and records the relay host and port carried by the event.
     */
    private NotificationHub messageListener = new NotificationHub() {
        @Override
        public void notifyEvent(String action, String srcId, Object data) {
            if (data != null) {
                OnlineEvent onlineEvent = (OnlineEvent) data;
                if (!TextUtils.isEmpty(onlineEvent.getSrcId())) {
                    sendNotifyEvent(onlineEvent.getSrcId(), 1);
                    CameraListItem item = findItem(onlineEvent.getSrcId());
                    if (item instanceof DeviceItem) {
                        DeviceItem deviceItem = (DeviceItem) item;
                        if (deviceItem.device != null && !TextUtils.isEmpty(onlineEvent.getRelayHost()) && onlineEvent.getRelayPort() != 0) {
                            // For relay-capable devices with a timestamp, an event naming the
                            // relay host and port the device already has is skipped. Example: the
                            // device has host h and port 5000 and the event carries h and 5000, so
                            // nothing changes. Devices that are not relay-capable, and events
                            // without a timestamp, always apply the new relay.
                            if (deviceItem.device.isRelayCapable() && !TextUtils.isEmpty(onlineEvent.getTimestamp())) {
                                // Both timestamps are used only in the debug log below; the
                                // timestamp stays 0 when it does not parse.
                                long activeTimestamp = DeviceMessageStore.getInstance().getActiveTime(onlineEvent.getSrcId());
                                long timestamp = 0L;
                                try {
                                    timestamp = Long.parseLong(onlineEvent.getTimestamp());
                                } catch (NumberFormatException e) {
                                    Logger.debug(logTag, "parse online time stamp error:" + onlineEvent.getTimestamp());
                                }
                                boolean ignore = false;
                                if (!TextUtils.isEmpty(deviceItem.device.getRelayServerHost())
                                        && deviceItem.device.getRelayServerHost().equals(onlineEvent.getRelayHost())
                                        && onlineEvent.getRelayPort() == deviceItem.device.getRelayServerPort()) {
                                    ignore = true;
                                }
                                Logger.debug(logTag, String.format("online updateRelayIPAndPort skip:%s, online:%s, active:%s, diff:%s"
                                        , ignore, timestamp, activeTimestamp, (timestamp - activeTimestamp)));
                                if (ignore) return;
                            }
                            deviceItem.device.setRelayServerHost(onlineEvent.getRelayHost());
                            deviceItem.device.setRelayServerPort(String.valueOf(onlineEvent.getRelayPort()));
                            // SessionRouter is given the new relay for this device and its share
                            // id, so later connections use it.
                            SessionRouter.getInstance().updateRelayIPAndPort(deviceItem.device.getSrcId(), deviceItem.device.getShareId(),
                                    onlineEvent.getRelayHost(), onlineEvent.getRelayPort(), "0");
                        }
                    }
                }
            }
        }

        @Override
        public void notifyStatus(String action, String srcId, Object data) {
            // The action string is passed as the device id, with type 2.
            sendNotifyEvent(action, 2);
        }

        // Unlike onDeviceMessage, doorbell events here are resolved only from cameraItems, so
        // events for devices that are not listed are dropped, and SleepOn and SleepOff also save
        // the device.
        @Override
        public void dispatch(EventType msgType, final Object arg, Map<String, String> header) {
            Logger.info(logTag, String.format("MessageType = %s, arg = %s", msgType, String.valueOf(arg)));
            if (msgType == EventType.ChangePassword) {
                processPasswordChanged();
            } else if (msgType == EventType.RemoveAccount) {
                processAccountRemoved();
            } else if (msgType == EventType.IotDeviceOperation) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // IoT results are parsed and applied on the UI thread, since they change
                        // the list and post events.
                        IOTOperateWrapper iotOperateWrapper = JsonUtils.fromJson(String.valueOf(arg), IOTOperateWrapper.class);
                        boolean isSuccess = "success".equals(iotOperateWrapper.getOperateInfo().getResult());

                        // A successful add or delete of a door lock reloads the lock rows; a
                        // delete also broadcasts the removed lock's MAC under "deleteDoorLock".
                        if (isSuccess && (IOTOperate.ADDDOORLACTH == IOTOperate.getEnum(iotOperateWrapper.getOperateInfo().getOps()) ||
                            IOTOperate.DELDOORLACTH == IOTOperate.getEnum(iotOperateWrapper.getOperateInfo().getOps()))) {
                            Logger.info(logTag, "--------result onLock");
                            loadDoorLocks();

                            if (IOTOperate.DELDOORLACTH == IOTOperate.getEnum(iotOperateWrapper.getOperateInfo().getOps())) {
                                Intent intent = new Intent();
                                intent.setAction("deleteDoorLock");
                                intent.putExtra("DoorLockMac", iotOperateWrapper.getMac());
                                activity.sendBroadcast(intent);
                            }
                        }

                        if ("1".equals(iotOperateWrapper.getType())) {
                            if (isSuccess) {
                                // For type "1" (gateway) results, the cached gateway whose MAC
                                // matches ignoring case gets defense 0 for DEFENCE and 1 for
                                // UNDEFENCE, and GatewayEvent 12 is posted for it. Only the first
                                // match changes.
                                for (IOTGateWayInfo tmp : IOTManager.getInstance().getLocalGateWayList()) {
                                    if (!TextUtils.isEmpty(iotOperateWrapper.getMac()) && iotOperateWrapper.getMac().equalsIgnoreCase(tmp.getGwMac())) {
                                        if (IOTOperate.DEFENCE == IOTOperate.getEnum(iotOperateWrapper.getOperateInfo().getOps())) {
                                            tmp.setDefense(0);
                                        } else if (IOTOperate.UNDEFENCE == IOTOperate.getEnum(iotOperateWrapper.getOperateInfo().getOps())) {
                                            tmp.setDefense(1);
                                        }
                                        org.greenrobot.eventbus.EventBus.getDefault().post(new GatewayEvent(12, tmp.getGwMac()));
                                        break;
                                    }
                                }

                                for (CameraListItem item : cameraItems) {
                                    if (!(item instanceof DeviceItem)) {
                                        continue;
                                    }

                                    DeviceItem tmpDeviceInfo = (DeviceItem) item;
                                    // Matches by suffix: a srcId ending in the reported MAC counts
                                    // as that gateway. Only the first such item gets its sortOrder
                                    // changed, because the runnable returns after notifying.
                                    if (tmpDeviceInfo.device.getSrcId().endsWith(iotOperateWrapper.getMac())) {
                                        if (IOTOperate.DEFENCE == IOTOperate.getEnum(iotOperateWrapper.getOperateInfo().getOps())) {
                                            tmpDeviceInfo.sortOrder = 0;
                                        } else if (IOTOperate.UNDEFENCE == IOTOperate.getEnum(iotOperateWrapper.getOperateInfo().getOps())) {
                                            tmpDeviceInfo.sortOrder = 1;
                                        }
                                        notifyAdapter();
                                        return;
                                    }
                                }
                            }
                        }
                    }
                });
            } else if (msgType == EventType.P2PLoginError) {
                processPasswordChanged();
            } else if (msgType == EventType.DoorbellActive) {
                if (arg != null) {
                    final DoorbellEvent event = (DoorbellEvent) arg;
                    if (!TextUtils.isEmpty(event.getSrcId())) {
                        // The doorbell report (type 3) is sent before the duplicate check, so a
                        // repeated event is still reported.
                        sendNotifyEvent(event.getSrcId(), 3);
                        String key = event.getSrcId() + "_" + event.getTimestamp();
                        // Duplicates are detected by srcId and timestamp in DeviceMessageStore,
                        // and the event is marked before it is acted on, so a second delivery of
                        // the same push stops here.
                        boolean processed = DeviceMessageStore.getInstance().isProcessed(event.getSrcId(), event.getTimestamp());
                        Logger.debug(logTag, String.format("DoorbellActive %s has been processed: %s", key, processed));
                        if (processed) {
                            return;
                        }
                        DeviceMessageStore.getInstance().markProcessed(event.getSrcId(), event.getTimestamp());
                        CameraListItem item = findItem(event.getSrcId());
                        if (item instanceof DeviceItem) {
                            final DeviceItem deviceItem = (DeviceItem) item;
                            if (!TextUtils.isEmpty(event.getRelayHost()) && event.getRelayPort() != 0) {
                                deviceItem.device.setRelayServerHost(event.getRelayHost());
                                deviceItem.device.setRelayServerPort(String.valueOf(event.getRelayPort()));
                            }
                            // While the app is suspended a notification is shown, with the event
                            // time or the current time when the timestamp is missing or does not
                            // parse; in the foreground the call screen opens directly, with no
                            // check for a player already showing the device.
                            if (ApplicationManager.getInstance().isSuspended()) {
                                long msgTime = System.currentTimeMillis();
                                if (!TextUtils.isEmpty(event.getTimestamp())) {
                                    try {
                                        msgTime = Long.parseLong(event.getTimestamp());
                                    } catch (NumberFormatException e) {
                                        Logger.error(logTag, "eventTime:" + event.getTimestamp());
                                    }
                                }
                                showDoorbellNotification(deviceItem.device, msgTime, EventType.DoorbellActive);
                            } else {
                                openDoorbellCall(deviceItem.device);
                            }
                        }
                    }
                }
            } else if (msgType == EventType.DoorbellWakeup) {
                // Wakeup only refreshes the relay; it is skipped when the host and port match what
                // the device already has.
                if (arg != null) {
                    final DoorbellEvent event = (DoorbellEvent) arg;
                    if (!TextUtils.isEmpty(event.getSrcId())) {
                        String key = event.getSrcId() + "_" + event.getTimestamp();
                        boolean processed = DeviceMessageStore.getInstance().isProcessed(event.getSrcId(), event.getTimestamp());
                        Logger.debug(logTag, String.format("DoorbellWakeup %s has been processed: %s", key, processed));
                        if (processed) {
                            return;
                        }
                        DeviceMessageStore.getInstance().markProcessed(event.getSrcId(), event.getTimestamp());
                        CameraListItem item = findItem(event.getSrcId());
                        if (item instanceof DeviceItem) {
                            final DeviceItem deviceItem = (DeviceItem) item;
                            if (!TextUtils.isEmpty(event.getRelayHost()) && event.getRelayPort() != 0) {
                                boolean ignore = false;
                                if (!TextUtils.isEmpty(deviceItem.device.getRelayServerHost())
                                        && deviceItem.device.getRelayServerHost().equals(event.getRelayHost())
                                        && event.getRelayPort() == deviceItem.device.getRelayServerPort()) {
                                    ignore = true;
                                }
                                Logger.debug(logTag, String.format("DoorbellWakeup updateRelayIPAndPort skip:%s", ignore));
                                if (ignore) return;
                                deviceItem.device.setRelayServerHost(event.getRelayHost());
                                deviceItem.device.setRelayServerPort(String.valueOf(event.getRelayPort()));
                                SessionRouter.getInstance().updateRelayIPAndPort(deviceItem.device.getSrcId(), deviceItem.device.getShareId(),
                                        event.getRelayHost(), event.getRelayPort(), "0");
                            }
                        }
                    }
                }
            } else if (msgType == EventType.DoorbellPIR) {
                // A motion (PIR) event always becomes a notification, whether or not the app is
                // suspended.
                if (arg != null) {
                    final DoorbellEvent event = (DoorbellEvent) arg;
                    if (!TextUtils.isEmpty(event.getSrcId())) {
                        String key = event.getSrcId() + "_" + event.getTimestamp();
                        boolean processed = DeviceMessageStore.getInstance().isProcessed(event.getSrcId(), event.getTimestamp());
                        Logger.debug(logTag, String.format("DoorbellPIR %s has been processed: %s", key, processed));
                        if (processed) {
                            return;
                        }
                        DeviceMessageStore.getInstance().markProcessed(event.getSrcId(), event.getTimestamp());
                        CameraListItem item = findItem(event.getSrcId());
                        if (item instanceof DeviceItem) {
                            final DeviceItem deviceItem = (DeviceItem) item;
                            long msgTime = System.currentTimeMillis();
                            if (!TextUtils.isEmpty(event.getTimestamp())) {
                                try {
                                    msgTime = Long.parseLong(event.getTimestamp());
                                } catch (NumberFormatException e) {
                                    Logger.error(logTag, "eventTime:" + event.getTimestamp());
                                }
                            }
                            showDoorbellNotification(deviceItem.device, msgTime, EventType.DoorbellPIR);
                        }
                    }
                }
            } else if (msgType == EventType.AbnormalLogin) {
                quitOnAbnormalLogin();
            } else if (EventType.ConnectionState == msgType) {
                // Only type 1 is handled: data 0 reports connection status 2 and data 1 reports
                // status 1. Example: {"type":1,"data":0} gives sendConnStatus(2); a missing data
                // field reads as -1 and is ignored.
                try {
                    if (arg != null) {
                        JSONObject msgObj = new JSONObject((String) arg);
                        if (msgObj.optInt("type") == 1) {
                            int onlineStatus = msgObj.optInt("data", -1);
                            if (onlineStatus == 0) {
                                sendConnStatus(2);
                            } else if (onlineStatus == 1) {
                                sendConnStatus(1);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (msgType == EventType.DoorbellSleepOn || msgType == EventType.DoorbellSleepOff) {
                if (arg != null) {
                    DoorbellEvent event = (DoorbellEvent) arg;
                    if (!TextUtils.isEmpty(event.getSrcId())) {
                        Logger.debug(logTag, String.format("DoorbellSleep %s,action:%s", event.getSrcId(), msgType));
                        CameraListItem item = findItem(event.getSrcId());
                        if (item instanceof DeviceItem) {
                            DeviceItem deviceItem = (DeviceItem) item;
                            // SleepOn marks the device dormant and offline, SleepOff awake and online.
                            deviceItem.device.setDormant(msgType == EventType.DoorbellSleepOn);
                            deviceItem.device.setOnline(msgType == EventType.DoorbellSleepOff);
                            // The new dormant and online state is saved to DeviceManager before
                            // the list is redrawn.
                            DeviceManager.getInstance().saveDevice(deviceItem.device);
                            notifyAdapter();
                        }
                    }
                }
            }
        }
    };
    /**
     * Codes 205, 201 and 211 end the session. Every other code, 103 included, schedules one retry
     * after 5 seconds; removeMessages first keeps only one retry pending. The retry logs in again
     * only if still logged out.
     */
    private AccountLoginCallback loginCallback = new AccountLoginCallback() {

        @Override
        public void onResult(int resultCode, AccountInfo accountInfo) {
            if (resultCode == 205 || resultCode == 201 || resultCode == 211) { // password changed
                processPasswordChanged();
            } else if (resultCode == 103) {
                handler.removeMessages(msgRetryLogin);
                handler.sendEmptyMessageDelayed(msgRetryLogin, 5 * 1000);
            } else {
                handler.removeMessages(msgRetryLogin);
                handler.sendEmptyMessageDelayed(msgRetryLogin, 5 * 1000);
                Logger.info(logTag, "Please check the account info");
            }
        }
    };

    /**
     * Registered with CommonChannel in onCreateView and unregistered in onDestroyView; messages
     * are parsed on the UI thread and ignored while the activity is null or the app is suspended.
     */
    private CommonChannel.CommonListener commonListener = new CommonChannel.CommonListener() {
        @Override
        public void onCommonMessage(final String json) {
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Logger.debug(logTag, "onCommon" + json);
                    if (ApplicationManager.getInstance().isSuspended()) {
                        Logger.debug(logTag, "APP is suspended");
                        return;
                    }
                    if (!TextUtils.isEmpty(json)) {
                        try {
                            final JSONObject jsonObject = new JSONObject(json);
                            final String mac = jsonObject.optString("deviceid");
                            int type = jsonObject.optInt("type");
                            // Type 5 is a call from a device. The channel comes from channelNo, or
                            // msgChannelNo when that is empty. Suspension is checked again once
                            // the device is found: a suspended app gets a notification, and
                            // otherwise the call opens only when isDevicePlaying does not report a
                            // resumed player for the same device.
                            if (type == 5) {
                                String channelNo = jsonObject.optString("channelNo");
                                if (TextUtils.isEmpty(channelNo)) channelNo = jsonObject.optString("msgChannelNo");
                                DeviceLookup.findDevice(mac, channelNo, new DeviceLookup.DeviceCallback() {
                                    @Override
                                    public void onDevice(Device device) {
                                        if (device == null) {
                                            return;
                                        }
                                        if (ApplicationManager.getInstance().isSuspended()) {
                                            showDoorbellNotification(device, System.currentTimeMillis(), EventType.DoorbellActive);
                                        } else if (isDevicePlaying(device)) {
                                            // Pending calls are silenced for the next 30 seconds
                                            // before the call screen opens.
                                            PendingCallManager.getInstance().setSilentUntil(System.currentTimeMillis() + 30 * 1000);
                                            openDoorbellCall(device);
                                        }
                                    }
                                });
                            } else if (type == 1 && TextUtils.isEmpty(mac)) {
                                int onlineStatus = jsonObject.optInt("data", -1);
                                if (onlineStatus == 0) {
                                    sendConnStatus(2);
                                } else if (onlineStatus == 1) {
                                    sendConnStatus(1);
                                }
                            }
                        } catch (JSONException e) {
                            Logger.debug(logTag, "JSONException " + e.toString());
                        }
                    }
                }
            });
        }

        @Override
        public void onData(int messageType, int requestID, String result, byte[] data) {
        }

        @Override
        public void onResult(String result, int age) {
        	
        }
    };

    /**
     * loadPending is true only when restoring from saved state, so a freshly created page shows
     * the loading dialog on its first onResume. handleIntent runs with isCreating true, so here it
     * only cancels notifications and opens a message URL.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadPending = savedInstanceState != null;
        handleIntent(activity.getIntent(), true);
    }

    /**
     * Order matters here: credentials are captured before any login, initViews runs before the
     * thumbnail loader exists, and showTopAd is computed just before refreshAds, after the
     * receivers and the CommonChannel listener are registered.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content = inflater.inflate(R.layout.dh_device_list, container, false);
        startResult = getActivity().getIntent().getIntExtra(".startresult", 0);

        // The top bar is padded by the status bar height so its content sits below the status bar.
        content.findViewById(R.id.rl_top_bar)
            .setPadding(0, ScreenUtils.getStatusBarHeight(getActivity()), 0, 0);

        StepTracker.trace(StepTracker.Operation.GetFirstThumbnail, StepTracker.Step.Step1);
        Logger.info(logTag, "TimeTest MainPhonePage onCreated end: " + System.currentTimeMillis());

        account = AppContext.getInstance().getAccount();
        password = AppContext.getInstance().getPassword();
        token = AppContext.getInstance().getToken();

        thumbnailThread = new HandlerThread("UpdateThumbnailThread");
        thumbnailThread.start();
        thumbnailHandler = new Handler(thumbnailThread.getLooper());

        initViews(content);

        thumbnailLoader = new ThumbnailLoader(IPCamApplication.getAppContext());

        IntentFilter actionFilter = new IntentFilter();
        actionFilter.addAction(".GetDevicePreview");
        actionFilter.addAction(".close.activities");
        actionFilter.addAction(".UpdateCameraStubStatus");
        actionFilter.addAction(".UpdateCameraFirmware");
        actionFilter.addAction(".NetworkStateChanged");
        actionFilter.addAction(".DeleteCamera");
        actionFilter.addAction(".InvalidToken");
        actionFilter.addAction(".FRESH_ADS");
        LocalBroadcastManager.getInstance(activity).registerReceiver(actionReceiver, actionFilter);

        // While cameraItems is still empty, checkAppUpdate returns without setting upgradeChecked,
        // and onDeviceListChanged tries again once devices arrive.
        checkAppUpdate();
        CommonChannel.getInstance().register(commonListener);

        // The policy dialog shows on every creation until the user agrees, which stores
        // SHOW_PRIVACY_POLICY; lite editions never show it.
        if (prefs != null && !prefs.getBoolean("SHOW_PRIVACY_POLICY", false)) {
            if (!AppConfig.edition.isLiteEdition()) {
                showPrivacyPolicy();
            }
        }


        showTopAd = shouldShowTopAd();
        refreshAds(false);
        return content;
    }

    /**
     * On the main list, ad slot "26" opens a dialog in non-lite editions when its first ad passes
     * the show rule and has an image. Slot "15" drives the marquee, which is hidden when the slot
     * has no ad or the page is a sub list. With showDialog true and a top banner enabled, the list
     * is also redrawn.
     */
    private void refreshAds(boolean showDialog) {
        if (!isSubDeviceList() && AdvertManager.getInstance().hasAdvert("26")
                && !AppConfig.edition.isLiteEdition()) {
            final GetBootStrapAdvertResult.AdsBean ad = AdvertManager.getInstance().getFirstAd("26");
            if (ad != null && AdvertManager.getInstance().shouldShow("26", ad.getShowRule())
                    && !TextUtils.isEmpty(ad.getImageUrl())) {
                showAdDialog(ad);
            }
        }

        if (!isSubDeviceList() && AdvertManager.getInstance().hasAdvert("15")) {
            final GetBootStrapAdvertResult.AdsBean ad = AdvertManager.getInstance().getFirstAd("15");
            if (ad != null) {
                AdvertManager.getInstance().bindAdView(marqueeView, "15", ad.getShowRule());
                marqueeView.setMarqueeText(ad.getDocuments());
                marqueeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = WebIntentHelper.createAdvertIntent(activity, ad);
                        if (intent != null) {
                            activity.startActivity(intent);
                        }
                    }
                });
                // Closing only hides the marquee for this view; the ad state is left to
                // AdvertManager.
                marqueeView.setOnCloseListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        marqueeView.setVisibility(View.GONE);
                    }
                });
            }
        } else {
            marqueeView.setVisibility(View.GONE);
        }

        if (showDialog && showTopAd) {
            notifyAdapter();
        }
    }

    /**
     * One query per qualifying device asks for one recent people-detection event, and the first
     * device entry of each successful reply is collected. The count rises only in onProgress and
     * onFailure, and the callback that brings it to ids.size() posts the shared list and sets the
     * pending flag. Example: three ids whose callbacks end with progress, progress, failure post
     * the results with peopleDetectionPending left true. With no ids nothing is queried or posted.
     */
    private void loadPeopleDetection() {
        if (!AppConfig.edition.isPeopleEnterEnabled()) return;
        final List<RecentDeviceList> recentDevices = new ArrayList<>();
        final int[] cout = {0};
        final List<String> ids = getPeopleDetectionIds(5);

        for (final String deviceId : ids) {
            eventApi.queryRecentEvents(deviceId, "2", 1, String.valueOf(MessageEvent.EVENT_PEOPLE_DETECTION.getCodes()[0]), new TimelineCallback<GetRecentEventListResult>() {
                @Override
                public void onSuccess(GetRecentEventListResult result) {
                    if (result != null && result.getCode() == 0) {
                        if (result.getDevices() != null && result.getDevices().size() > 0) {
                            List<RecentDeviceList> deviceLists = result.getDevices();
                            if (deviceLists != null && deviceLists.size() > 0) {
                                recentDevices.add(deviceLists.get(0));
                            }
                        }
                    }
                }

                @Override
                public void onProgress(long current, long total) {
                    cout[0]++;
                    if (cout[0] == ids.size()) {
                        Message message = Message.obtain();
                        message.what = msgPeopleDetection;
                        message.obj = recentDevices;
                        handler.sendMessage(message);
                        peopleDetectionPending = false;
                    }
                }

                @Override
                public void onFailure(int e) {
                    cout[0]++;
                    if (cout[0] == ids.size()) {
                        Message message = Message.obtain();
                        message.what = msgPeopleDetection;
                        message.obj = recentDevices;
                        handler.sendMessage(message);
                        peopleDetectionPending = true;
                    }
                }

                @Override
                public boolean isCanceled() {
                    return false;
                }
            });
        }
    }

    /**
     * Returns, in list order, the srcId of every listed device that supports people detection and
     * is not a private share.
     */
    private List<String> getPeopleDetectionIds(int count) {
        List<String> result = new ArrayList<>();
        ArrayList<Device> devices = new ArrayList<>();
        for (CameraListItem item : cameraItems) {
            if (item instanceof DeviceItem) {
                Device device = ((DeviceItem) item).device;
                if (device.isSupportPeopleDetection() && !device.isPrivateShare()) {
                    devices.add(device);
                }
            }
        }

        for (Device device : devices) {
            result.add(device.getSrcId());
        }
        return result;
    }

    /**
     * The arguments set parentMac, isFromShare, maxSubNo and the title; without arguments the page
     * is the main list. The back arrow shows only on a sub list.
     */
    private void initViews(final View content) {

        subEmptyView = (TextView) content.findViewById(R.id.laySubEmpty);
        Bundle bundle = getArguments();
        if (bundle != null) {

            View v = content.findViewById(R.id.iv_back);
            parentMac = getArguments().getString(".PARENT_MAC");
            isFromShare = getArguments().getBoolean(".IS_FROM_SHARE", false);
            maxSubNo = getArguments().getInt(".MAX_SUB_NO", 0);
            v.setVisibility(TextUtils.isEmpty(parentMac) ? View.GONE : View.VISIBLE);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            });
            ((TextView) content.findViewById(R.id.iv_title_text)).setText(getArguments().getString(".Title", ""));
        }

        marqueeView = (DHMarqueeView) content.findViewById(R.id.dh_top);

        View homeTop = content.findViewById(R.id.iv_homepage_top);
        if (AppConfig.showHomepageTop) {
            homeTop.setVisibility(View.VISIBLE);
        }
        if (AppConfig.isThirdParty) {
            ((TextView) content.findViewById(R.id.iv_title_text)).setText(R.string.left_drawer_home_page);
        }

        multiPlayerButton = content.findViewById(R.id.iv_multi_player);
        // The multi-player button needs at least two devices in DeviceManager's whole list, not
        // only this page's rows; notifyAdapter later toggles it by the rows.
        if (MultiPlayerSupport.isSupported() && !AppConfig.isThirdParty) {
            multiPlayerButton.setVisibility(View.VISIBLE);
            multiPlayerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBusProvider.getInstance().logEvent(activity, "1_Main_List_MultiScreen");
                    if (DeviceManager.getInstance().getDevices().size() < 2) {
                        TimeUtils.showToast(activity, R.string.multi_player_et);
                    } else {
                        startActivity(new Intent(activity, DHXMultiPlayerActivity.class)
                            .putExtra(".src", parentMac));
                    }
                }
            });
        } else {
            multiPlayerButton.setVisibility(View.GONE);
        }
        addDeviceButton = (ImageView) content.findViewById(R.id.iv_add_device);
        // A shared base station's sub list never allows adding; refreshItems changes the enabled
        // state later only for lists that are not shared.
        boolean disable = isSubDeviceList() && isFromShare;
        addDeviceButton.setEnabled(!disable);
        addDeviceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
    	        openAddDevice();
            }
        });

        // View types map to holders: 1 empty, 6 add, 7 blank, 5 banner, 2 list camera, and every
        // other type goes to createCameraHolder. The inflater is created on first use, before the
        // switch, because the create helpers read the field.
        adapter = new RecyclerAdapter<>(getActivity(), cameraItems, new ViewHolderFactory() {

            @Override
            public BaseViewHolder create(ViewGroup parent, int viewType) {
                if (inflater == null) {
                    inflater = LayoutInflater.from(getActivity());
                }

                BaseViewHolder holder;
                switch (viewType) {
                    case 1: {
                        View view = inflater.inflate(R.layout.dh_camera_list_item_empty, parent, false);
                        holder = new EmptyViewHolder(view);
                    }
                    break;
					case 6:
						holder = createAddNewHolder(parent, viewType);
						break;                    
                    case 7: {
                        View view = inflater.inflate(R.layout.dh_camera_list_item_blank, parent, false);
                        holder = new BlankViewHolder(view, cameraList);
                    }
                    break;
                    case 5:
                        holder = createBannerHolder(parent, context);
                        break;
                    case 2: {
                        View view = inflater.inflate(R.layout.camera_list_item_large, parent, false);
                        holder = new ListCameraViewHolder(view);
                    }
                    break;
                    default:
                        holder = createCameraHolder(parent, viewType);
                        break;
                }
                return holder;
            }
        });
		refreshLayout = (SwipeRefreshLayout) content.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setColorSchemeResources(R.color.app_base, R.color.theme_icon_red, R.color.theme_icon_tip, R.color.theme_icon_sub);
        refreshLayout.setOnRefreshListener(this);
        
        emptyView = (ImageView) content.findViewById(R.id.iv_no_device);

        cameraList = (RecyclerView) content.findViewById(R.id.main_dslv_camera_list);
		layoutManager = new LinearLayoutManager(getActivity());
		cameraList.setLayoutManager(layoutManager);
		cameraList.setAdapter(adapter);
        // Thumbnails are requested only when scrolling stops, for the rows visible at that moment.
        cameraList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                super.onScrollStateChanged(rv, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int fp = layoutManager.findFirstVisibleItemPosition();
                    int lp = layoutManager.findLastVisibleItemPosition();
                    updateThumbnailTask(fp, lp);
                }
            }
        });

        // Dragging is refused for an empty list, a banner at row 0 and an AddItem in the last row;
        // the other rows follow the base callback's own check.
        final ItemTouchHelper touchHelper = new ItemTouchHelper(
                new DragItemTouchHelperCallback<CameraListItem>(adapter.getItems(), adapter) {

                    @Override
                    public boolean isValidPosition(int position) {
                        if (cameraItems.isEmpty()) {
                            return false;
                        }

                        if (position == 0 && cameraItems.get(0) instanceof BannerItem) {
                            return false;
                        }

                        int last = cameraItems.size() - 1;
                        if (last > 0 && last == position && cameraItems.get(last) instanceof AddItem) {
                            return false;
                        }

                        return super.isValidPosition(position);
                    }

                    @Override
                    public void onOrderChanged(int fromPosition, int toPosition) {
                        Logger.info(logTag, String.format("onSwitchPositionEnd: from=[%s],to=[%s]", fromPosition, toPosition));
                        // The new order is persisted through DeviceManager using the adapter
                        // positions, less the banner row at index 0 that DeviceManager does not hold.
                        super.onOrderChanged(fromPosition, toPosition);
                        // Example: with a banner, dragging from adapter row 3 to row 1 moves
                        // DeviceManager entries 2 to 0.
                        int offset = hasBannerItem() ? 1 : 0;
                        DeviceManager.getInstance().moveDevice(getActivity().getContentResolver(),
                            parentMac, fromPosition - offset, toPosition - offset);

                        notifyAdapter();
                    }
                });
        touchHelper.attachToRecyclerView(cameraList);

        // Taps need a network connection. The loading placeholder opens the setup guide in a web
        // page, and device rows go through the checks below.
        adapter.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener<CameraListItem>() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, int position, CameraListItem data) {
                if (!ForegroundRestorer.isNetworkAvailable()) {
                    showNetworkError();
                    return;
                }
                EventBusProvider.getInstance().logEvent(activity, "1_Main_List_LiveVideo");

                if (data instanceof LoadingItem) {
                    Intent intent = new Intent(activity, DHWebActivity.class);
                    intent.putExtra("..url", UrlConfig.GUIDE_URL);
                    activity.startActivity(intent);
                    Logger.info(logTag, "onItemClick position = " + position);
                } else if (data instanceof DeviceItem) {
                    Device device = ((DeviceItem) data).device;

                    // Relay-capable devices open live view unless downloading, installing or
                    // updating; devices with direct live open at once; a private share that needs
                    // a forced update does nothing.
                    if (device.isRelayCapable()) {
                        if (device.isDownloading() || device.isInstalling() || device.isUpdating()) {
                            return;
                        }
                        EventBusProvider.getInstance().logEvent(activity, "mainscreen_enter_live_preview");
                        openLivePreview(device);
                        return;
                    } else if (device.supportsDirectLive()) {
                        EventBusProvider.getInstance().logEvent(activity, "mainscreen_enter_live_preview");
                        openLivePreview(device);
                        return;
                    } else if (device.isPrivateShare() && device.isForceUpdate()) {
                        Logger.info(logTag, String.format("can not enter live preview, isPrivateShare=[%s],  isForceUpdate=[%s]",
                            device.isPrivateShare(), device.isForceUpdate()));
                        return;
                    }

                    // Counts as updating when an update is needed and it is forced or not
                    // postponed. Example: a non-forced update that the user postponed with
                    // UpdateNextTime gives false, so the row opens.
                    boolean showUpdating = device.needsUpdate() && (
                        device.isForceUpdate() || updateLaterMap.get(device.getSrcId()) == null || !updateLaterMap.get(device.getSrcId()));

                    if (device.isUpdating()) {
                        showUpdating = true;
                    }

                    if (device.isDownloading() || device.isInstalling() || showUpdating) {
                        Logger.info(logTag, String.format("can not enter live preview, downloading=[%s],  installing=[%s], isForceUpdate=[%s]", device.isDownloading(), device.isInstalling(), device.isForceUpdate()));
                        return;
                    } else if (device.isBaseStation()) {
                        openSubDeviceList(null, device);
                    } else {
                        // All three branches open live view; they differ only in the log line.
                        if (device.isUpdating()) {
                            Logger.info(logTag, "can not enter live preview, updating status");
                            EventBusProvider.getInstance().logEvent(activity, "mainscreen_enter_live_preview");
                            openLivePreview(device);
                        } else if (!device.isOnline()) {
                            EventBusProvider.getInstance().logEvent(activity, "mainscreen_enter_live_preview");
                            openLivePreview(device);
                        } else {
                            EventBusProvider.getInstance().logEvent(activity, "mainscreen_enter_live_preview");
                            openLivePreview(device);
                        }
                    }
                }
            }

            @Override
            public void onItemLongClick(RecyclerView.ViewHolder holder, int position, CameraListItem data) {
                if (!hasNoLoadingItem()) {
                    return;
                }

                if (data == null
                        || data instanceof BannerItem
                        || data instanceof AddItem) {
                    return;
                }
                touchHelper.startDrag(holder);
                ((Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(70);
            }
        });
        View freezeView = content.findViewById(R.id.main_freeze_view);
        // Each touch sets the refresh interval to 15 seconds and restarts the 30-minute timer that
        // restores it; returning false lets the touch continue to the views below.
        freezeView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                AppConfig.refreshInterval = 15 * 1000;
                handler.removeMessages(10013);
                handler.sendEmptyMessageDelayed(10013, 30 * 60 * 1000);
                v.performClick();
                return false;
            }
        });
    }

    /**
     * False for an empty list as well as for a list holding a LoadingItem.
     */
    private boolean hasNoLoadingItem() {
        if (cameraItems == null || cameraItems.size() == 0) return false;
        for (CameraListItem item : cameraItems) {
            if (item instanceof LoadingItem) {
                return false;
            }
        }
        return true;
    }

	private void openAddDevice() {
		if (isSubDeviceList()) {
			startActivity(WebActivityIntents.createAddChildrenIntent(activity, parentMac));
		} else {
			startActivity(WebActivityIntents.createAddDeviceIntent(activity));
		}
	}

    /**
     * Positions outside the adapter are ignored. A row at or above the first visible row, or below
     * the last, is jumped to. A visible row is smooth-scrolled by its top offset so it lands at
     * the top. Example: with rows 0 to 4 visible, position 1 scrolls by the top of child 1.
     */
    private void scrollToPosition(int position) {
        if (position < 0 || position >= adapter.getItemCount()) {
            return;
        }

        cameraList.stopScroll();
        int fp = layoutManager.findFirstVisibleItemPosition();
        int lp = layoutManager.findLastVisibleItemPosition();
        if (position <= fp) {
            cameraList.scrollToPosition(position);
        } else if (position <= lp) {
            // Child views are indexed from the first visible row, so position minus fp selects the
            // row's view.
            int top = cameraList.getChildAt(position - fp).getTop();
            cameraList.smoothScrollBy(0, top);
        } else {
            cameraList.scrollToPosition(position);
        }
    }

    /**
     * Records the current base station before opening DeviceListSubActivity. The extras use the
     * names that initViews reads from its arguments: parent MAC, title, share flag and child
     * limit.
     */
    private void openSubDeviceList(final Bundle bundle, Device device) {
        if (device.isSubDevice() || device.isBaseStation()) {
            AppConfig.currentBaseStationMac = device.isBaseStation() ? device.getSrcId() : device.getParentMac();
        }

        Intent intent = new Intent();
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        intent.putExtra(".PARENT_MAC", device.getSrcId());
        intent.putExtra(".Title", device.getName());
        intent.putExtra(".IS_FROM_SHARE", device.isPrivateShare());
        intent.putExtra(".MAX_SUB_NO", device.getMaxSubCount());
        intent.setClass(getActivity(), DeviceListSubActivity.class);
        startActivity(intent);
    }

    private BaseViewHolder createBannerHolder(ViewGroup parent, Context context) {
        View view = inflater.inflate(R.layout.dh_camera_list_item_banner, parent, false);
        BannerCameraViewHolder holder = new BannerCameraViewHolder(view, context);
        holder.setListener(this);
        return holder;
    }

	private BaseViewHolder createAddNewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.dh_camera_list_item_addnew, parent, false);
		AddCameraViewHolder holder = new AddCameraViewHolder(view);
        holder.setListener(this);
        return holder;
	}
	
    /**
     * Every camera holder inflates the same layout; only the holder class depends on the view
     * type: 3 IoT, 4 device, anything else large.
     */
    private BaseViewHolder createCameraHolder(ViewGroup parent, int viewType) {
        BaseCameraViewHolder holder;

        View view = inflater.inflate(R.layout.dh_camera_list_item_large_new, parent, false);

        switch (viewType) {
            case 3:
                holder =  new IotDeviceViewHolder(view);
                break;
            case 4:
                holder = new DeviceViewHolder(view);
                break;
            default:
                holder = new LargeCameraViewHolder(view);
        }
        holder.setListener(this);
        holder.setNameFilter(this);
        return holder;
    }

    /**
     * The image is sized to 80% of the screen width with its height capped at 80% of the screen
     * height. Example: a 1080 by 1920 screen gives width 864 and a maximum height of 1536. Tapping
     * the image dismisses the dialog only when an advert intent exists.
     */
    private void showAdDialog(final GetBootStrapAdvertResult.AdsBean ad) {

        int windowWidth = TimeUtils.getScreenWidth(getActivity());
        int windowHeight = TimeUtils.getScreenHeight(getActivity());

        final Dialog dialog = new Dialog(activity, R.style.CustomDialog);
        View adView = LayoutInflater.from(activity).inflate(R.layout.cameralist_ads_dialog,
                (ViewGroup) activity.getWindow().getDecorView(), false);
        dialog.setContentView(adView);

        ImageView ivAds = (ImageView) adView.findViewById(R.id.iv_ads);
        int maxWidth = (int) (windowWidth * 0.8);
        int maxHeight = (int) (windowHeight * 0.8);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(maxWidth,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        ivAds.setLayoutParams(lp);
        ivAds.setMaxWidth(maxWidth);
        ivAds.setMaxHeight(maxHeight);
        Picasso.get().load(ad.getImageUrl()).into(ivAds);
        ivAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = WebIntentHelper.createAdvertIntent(activity, ad);
                if (intent != null) {
                    dialog.dismiss();
                    activity.startActivity(intent);
                }
            }
        });
        ImageView ivClose = (ImageView) adView.findViewById(R.id.iv_close);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * openLivePreview starts the player with request code 1; when it returns a .src, that row is
     * removed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                if (data != null) {
                    String srcId = data.getStringExtra(".src");
                    removeItemBySrcId(srcId);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The thumbnail loader is stopped and set to null, so callbacks that check it for null skip
     * thumbnail work afterwards. updateListener is removed only from devices still listed, and
     * each of those devices is released before the list is cleared; the thumbnail thread quits
     * after its pending work is dropped.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.info(logTag, "TimeTest MainPhonePage onClose end: " + System.currentTimeMillis());
        dismissLoading();
        releaseResources();
        handler.removeCallbacksAndMessages(null);
        if (pendingDialog != null) {
            pendingDialog.dismiss();
            pendingDialog = null;
        }
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(actionReceiver);
        MessageCenter.getInstance().unregister(messageListener);
        UpdateManager.setChecking(false);
        thumbnailLoader.stop();
        thumbnailLoader = null;
        if (cameraItems != null) {
            for (CameraListItem item : cameraItems) {
                if (item instanceof DeviceItem) {
                    ((DeviceItem) item).device.release();
                    ((DeviceItem) item).device.removeUpdateListener(updateListener);
                }
            }
        }

        if (cameraItems != null) {
            cameraItems.clear();
        }
        if (thumbnailHandler != null) {
            thumbnailHandler.removeCallbacksAndMessages(null);
        }
        if (thumbnailThread != null) {
            thumbnailThread.quit();
        }
        CommonChannel.getInstance().unregister(commonListener);
    }


    /**
     * With exit confirmation on, Back is consumed and shows the exit dialog; other keys pass
     * through.
     */
    @Override
    public boolean onKeyPressed(int keyCode, KeyEvent event) {
        if (AppConfig.disableExitConfirm) {
            return false;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            confirmExit();
            return true;
        } else {
            return false;
        }
    }

    /**
     * New extras are merged into the activity's intent so that later handleIntent calls from
     * onDeviceListChanged see them; a start result of 1 is also handled right away.
     */
    @Override
    public void onNewIntent(Intent intent) {
        if (activity != null && activity.getIntent() != null &&
                intent != null && intent.getExtras() != null) {
            activity.getIntent().putExtras(intent.getExtras());
        }
        Logger.debug(logTag, "onNewIntent called in DHCameraListFragment");

        startResult = intent.getIntExtra(".startresult", 0);
        if (startResult == 1) {
            handleIntent(intent, /* fromCreate */ false);
        }
    }

    /**
     * Shows loading while loadPending is false, clears the current base station on the main list
     * and registers messageListener on each resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        Logger.info(logTag, "DeviceComponents : DHCameraListFragment onResume");

        if (!loadPending) {
            showLoading(getString(R.string.common_loading_msg));
        }
        if (!isSubDeviceList()) {
            AppConfig.currentBaseStationMac = null;
        }

        MessageCenter.getInstance().register(messageListener);

        int tempHeightPixel = prefs.getInt(".DeviceHeightPixel", -1);
        int tempWidthPixel = prefs.getInt(".DeviceWidthPixel", -1);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // In portrait, the stored size is replaced only when the stored width exceeds the stored
        // height. Example: stored width 1920 and height 1080 are rewritten to the portrait values;
        // the -1 defaults are equal and are left alone.
        if (displayMetrics.heightPixels > displayMetrics.widthPixels) {
            if (tempWidthPixel > tempHeightPixel) {
                prefs.put(".DeviceHeightPixel", displayMetrics.heightPixels).commit();
                prefs.put(".DeviceWidthPixel", displayMetrics.widthPixels).commit();
            }
        }

        skipNetworkCheck = false;

        if (wasPaused) {
            wasPaused = false;
        }

        AppConfig.isListPaused = false;
        AppConfig.isListVisible = true;
        AppConfig.currentLiveSrcId = null;

        // Without a network the session router is disabled and thumbnails stop; with one, the
        // account logs in again if needed and thumbnails start.
        if (!ForegroundRestorer.isNetworkAvailable()) {
            SessionRouter.getInstance().setEnabled(false);
            showNetworkError();
            thumbnailLoader.stop();
        } else {
            if (!CloudAccountManager.isLoggedIn()) {
                Logger.info(logTag, "cloud is now offline, try to login...");
                CloudAccountManager
                        .login(account, password, token, loginCallback);
            }
            thumbnailLoader.start();
        }

        Logger.info(logTag, "TimeTest MainPhonePage onResume start: " + System.currentTimeMillis());

        // Restarts the 30-minute timer that puts the refresh interval back to 60 seconds.
        handler.removeMessages(10013);
        handler.sendEmptyMessageDelayed(10013, 30 * 60 * 1000);

        // The flag is cleared after use, so only the resume right after another screen skips the
        // redraw.
        if (!resumedFromActivity) {
            notifyAdapter();
            Logger.debug("notifyDeviceChange", "cameraInfos size is onresume: " + cameraItems.size());
        }
        resumedFromActivity = false;

        if (peopleDetectionPending) {
            loadPeopleDetection();
        }

        Logger.info(logTag, "TimeTest MainPhonePage onResume end: " + System.currentTimeMillis());
    }

    /**
     * Pending update re-checks and running gateway and door lock loads are cancelled, thumbnails
     * pause and the list is marked as not visible.
     */
    @Override
    public void onStop() {
        super.onStop();
        Logger.info(logTag, "TimeTest MainPhonePage onPause end: " + System.currentTimeMillis());

        dismissLoading();
        handler.removeMessages(msgCheckUpdate);

        AppConfig.isListPaused = true;
        AppConfig.isListVisible = false;

        thumbnailLoader.pause();

        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
        if (gatewayTask != null) {
            gatewayTask.cancel(true);
            gatewayTask = null;
        }
        if (doorLockTask != null) {
            doorLockTask.cancel(true);
            doorLockTask = null;
        }
    }

    /**
     * The first block drives thumbnails and login and the second drives SessionRouter; both are
     * skipped while skipNetworkCheck is true, except that a disconnect always stops thumbnails.
     */
    public void onNetworkChanged(boolean connected) {
        if (!connected) {
            Logger.info(logTag, "network disconnected1!!!");
            thumbnailLoader.stop();
        } else {
            Logger.info(logTag, "network reconnected1!!!");
            if (!skipNetworkCheck) {
                if (!CloudAccountManager.isLoggedIn()) {
                    CloudAccountManager
                            .login(account, password, token, loginCallback);
                }
                thumbnailLoader.start();
            }
        }

        if (!connected) {
            Logger.info(logTag, "network disconnected2!!!");
            if (!skipNetworkCheck) {
                SessionRouter.getInstance().setEnabled(false);
            }
        } else {
            Logger.info(logTag, "network reconnected2!!!");
            if (!skipNetworkCheck) {
                SessionRouter.getInstance().setEnabled(true);
            }
        }

        ApCache.clearIfNeeded(getActivity());
    }

    /**
     * The listed item takes the callback's device instance, which is saved to DeviceManager before
     * its thumbnail reloads; devices not listed are ignored.
     */
    @Override
    public void onDeviceOnline(Device device, Object data) {
        Logger.debug(logTag, "callback function onLineDevice:" + device);
        if (device != null) {
            CameraListItem item = findItem(device.getSrcId());
            Logger.debug(logTag, "callback function onLineDevice mCameraInfo status is : " + device.getStatusText() + item);
            if (item == null || !(item instanceof DeviceItem)) {
                return;
            }

            DeviceItem deviceItem = (DeviceItem) item;

            deviceItem.device = device;
            DeviceManager.getInstance().saveDevice(device);

            if (thumbnailLoader != null) {
                thumbnailLoader.load(deviceItem.device, deviceItem.device.getThumbnailURL());
            }
            notifyAdapter();
        }
    }

    /**
     * The offline report (type 2) is sent only for devices listed as a DeviceItem. The item then
     * takes the new instance, which is saved, and its thumbnail is dropped.
     */
    @Override
    public void onDeviceOffline(Device device, boolean callback) {
        Logger.debug(logTag, "callback function offLineDevice");
        if (device != null) {
            CameraListItem item = findItem(device.getSrcId());
            boolean findFlag = false;
            if (item instanceof DeviceItem) {
                findFlag = true;
                if (((DeviceItem) item).device != null) {
                    sendNotifyEvent(device.getSrcId(), 2);
                }
            }

            Logger.debug(logTag, "callback function offLineDevice mCameraInfo status is : " + device.getStatusText());
            if (item == null || !findFlag) {
                return;
            }

            DeviceItem deviceItem = (DeviceItem) item;
            deviceItem.device = device;
            DeviceManager.getInstance().saveDevice(device);
            notifyAdapter();

            if (thumbnailLoader != null) {
                thumbnailLoader.remove(deviceItem.device.getSrcId());
            }
        }
    }

    /**
     * Mirrors onDeviceOnline, but sends no report.
     */
    @Override
    public void onDeviceTurnOn(Device device) {
        Logger.debug(logTag, "callback function turnOnDevice");
        if (device != null) {
            Logger.debug(logTag, "callback function turnOnDevice mCameraInfo status is : " + device.getStatusText());
            CameraListItem item = findItem(device.getSrcId());
            if (item instanceof DeviceItem) {
                DeviceItem deviceItem = (DeviceItem) item;
                deviceItem.device = device;

                DeviceManager.getInstance().saveDevice(device);

                if (thumbnailLoader != null) {
                    thumbnailLoader.load(deviceItem.device, deviceItem.device.getThumbnailURL());
                }
                notifyAdapter();
            }
        }
    }

    /**
     * Mirrors onDeviceOffline, but sends no report.
     */
    @Override
    public void onDeviceTurnOff(Device device) {
        Logger.debug(logTag, "callback function turnOffDevice");
        if (device != null) {
            Logger.debug(logTag, "callback function turnOffDevice mCameraInfo status is : " + device.getStatusText());
            CameraListItem item = findItem(device.getSrcId());

            if (item instanceof DeviceItem) {
                DeviceItem deviceItem = (DeviceItem) item;
                deviceItem.device = device;

                DeviceManager.getInstance().saveDevice(device);
                notifyAdapter();

                if (deviceItem.device != null && thumbnailLoader != null) {
                    thumbnailLoader.remove(deviceItem.device.getSrcId());
                }
            }
        }
    }

    /**
     * Checks only whether a parent MAC is present, not which one; the rebuild through
     * filterDevices then keeps only children of this parentMac.
     */
    private boolean isDeviceVisible(Device device) {
        return (isSubDeviceList() && !TextUtils.isEmpty(device.getParentMac())) ||
                (!isSubDeviceList() && TextUtils.isEmpty(device.getParentMac()));
    }

    /**
     * The new or changed device gets its thumbnail requested, and cameraItems is then rebuilt from
     * DeviceManager's order by setCameraList. That rebuild is why a new base station is also moved
     * to the front in DeviceManager and not only in this list.
     */
    @Override
    public void onDeviceAdded(String srcId) {
        Logger.debug(logTag, "callback function addDevice");
        if (TextUtils.isEmpty(srcId)) {
            return;
        }
        Device newDevice = DeviceManager.getInstance().getDevice(parentMac, srcId);
        if (newDevice != null && isDeviceVisible(newDevice)) {

            Logger.debug(logTag, "callback function addDevice mCameraInfo status is : " + newDevice.getStatusText());

            CameraListItem item = findItem(srcId);
            if (item == null) {
                DeviceItem deviceItem = new DeviceItem(newDevice);
                Logger.debug(logTag, "callback function addDevice mCameraInfo new, isBaseStation : " + newDevice.isBaseStation());

                if (newDevice.isBaseStation()) {
                    DeviceManager.getInstance().moveDevice(getActivity().getContentResolver(),
                        parentMac, filterDevices(DeviceManager.getInstance().getDevices()).indexOf(newDevice), 0);
                    cameraItems.add(0, deviceItem);
                } else {
                    cameraItems.add(deviceItem);
                }

                if (thumbnailLoader != null) {
                    thumbnailLoader.load(deviceItem.device, deviceItem.device.getThumbnailURL());
                }
            } else {
                if (item instanceof DeviceItem) {
                    ((DeviceItem) item).device = newDevice;
                    if (thumbnailLoader != null) {
                        thumbnailLoader.load(newDevice, newDevice.getThumbnailURL());
                    }
                }
            }

            setCameraList(filterDevices(DeviceManager.getInstance().getDevices()));
            notifyAdapter();
        }
    }

    /**
     * Removes the row and its cached thumbnail; an unknown srcId only redraws the list.
     */
    @Override
    public void onDeviceRemoved(String srcId, String token, boolean needNotify) {
        Logger.debug(logTag, "callback function removeDevice");
        if (TextUtils.isEmpty(srcId)) {
            return;
        }
        CameraListItem item = findItem(srcId);
        if (item != null) {
            cameraItems.remove(item);
        }
        if (thumbnailLoader != null) thumbnailLoader.remove(srcId);
        notifyAdapter();
    }

    /**
     * The list is redrawn even when the device is not listed.
     */
    @Override
    public void onServiceChanged(Device newDevice) {
        Logger.debug(logTag, "callback function serviceChange");

        if (newDevice != null) {
            Logger.debug(logTag, "callback function serviceChange mCameraInfo status is : " + newDevice.getStatusText());

            CameraListItem item = findItem(newDevice.getSrcId());
            if (item instanceof DeviceItem) {
                ((DeviceItem) item).device = newDevice;
                DeviceManager.getInstance().saveDevice(newDevice);
            }
            notifyAdapter();
        }
    }

    @Override
    public void onUnknownEvent(Device device, CommandEvent event) {
    }


    /**
     * Result 0 asks for fresh update info and queues a refresh; other results only swap in the new
     * device instance.
     */
    @Override
    public void onUpdatingStatus(Device device, int updateResult) {
        Logger.debug(logTag, "callback function updatingStatus, value is " + updateResult);


        if (device != null) {
            Logger.debug(logTag, "callback function updatingStatus mCameraInfo status is : " + device.getStatusText());

            CameraListItem item = findItem(device.getSrcId());
            if (item instanceof DeviceItem) {
                ((DeviceItem) item).device = device;
            }

            if (updateResult == 0) {
                UpdateManager.checkDevice(device.getSrcId(), updateCallback);
                scheduleRefresh();
            }
        }
    }

    /**
     * Progress callbacks can be frequent, so they only queue the coalesced refresh.
     */
    @Override
    public void onDownloadProgress(Device device) {
        Logger.debug(logTag, "callback function downloadProgress");

        if (device != null) {
            Logger.debug(logTag, "callback function downloadProgress mCameraInfo status is : " + device.getStatusText());

            CameraListItem item = findItem(device.getSrcId());
            if (item instanceof DeviceItem) {
                ((DeviceItem) item).device = device;
                scheduleRefresh();
            }
        }
    }

    /**
     * Handles the same events as messageListener.dispatch(). Here doorbell events resolve the
     * device through DeviceLookup with the message header, so they are handled even for devices
     * not in cameraItems.
     */
    @Override
    public void onDeviceMessage(EventType msgType, final Object arg, final Map<String, String> header) {
        Logger.info(logTag, String.format("MessageType = %s, arg = %s", msgType, String.valueOf(arg)));
        if (msgType == EventType.ChangePassword) {
            processPasswordChanged();
        } else if (msgType == EventType.RemoveAccount) {
            processAccountRemoved();
        } else if (msgType == EventType.IotDeviceOperation) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    IOTOperateWrapper iotOperateWrapper = JsonUtils.fromJson(String.valueOf(arg), IOTOperateWrapper.class);
                    boolean isSuccess = "success".equals(iotOperateWrapper.getOperateInfo().getResult());

                    if (isSuccess && (IOTOperate.ADDDOORLACTH == IOTOperate.getEnum(iotOperateWrapper.getOperateInfo().getOps()) ||
                        IOTOperate.DELDOORLACTH == IOTOperate.getEnum(iotOperateWrapper.getOperateInfo().getOps()))) {
                        Logger.info(logTag, "--------result onLock");
                        loadDoorLocks();

                        if (IOTOperate.DELDOORLACTH == IOTOperate.getEnum(iotOperateWrapper.getOperateInfo().getOps())) {
                            Intent intent = new Intent();
                            intent.setAction("deleteDoorLock");
                            intent.putExtra("DoorLockMac", iotOperateWrapper.getMac());
                            activity.sendBroadcast(intent);
                        }
                    }

                    if ("1".equals(iotOperateWrapper.getType())) {
                        if (isSuccess) {
                            for (IOTGateWayInfo tmp : IOTManager.getInstance().getLocalGateWayList()) {
                                if (!TextUtils.isEmpty(iotOperateWrapper.getMac()) && iotOperateWrapper.getMac().equalsIgnoreCase(tmp.getGwMac())) {
                                    if (IOTOperate.DEFENCE == IOTOperate.getEnum(iotOperateWrapper.getOperateInfo().getOps())) {
                                        tmp.setDefense(0);
                                    } else if (IOTOperate.UNDEFENCE == IOTOperate.getEnum(iotOperateWrapper.getOperateInfo().getOps())) {
                                        tmp.setDefense(1);
                                    }
                                    org.greenrobot.eventbus.EventBus.getDefault().post(new GatewayEvent(12, tmp.getGwMac()));
                                    break;
                                }
                            }

                            for (CameraListItem item : cameraItems) {
                                if (!(item instanceof DeviceItem)) {
                                    continue;
                                }

                                DeviceItem tmpDeviceInfo = (DeviceItem) item;
                                if (tmpDeviceInfo.device.getSrcId().endsWith(iotOperateWrapper.getMac())) {
                                    if (IOTOperate.DEFENCE == IOTOperate.getEnum(iotOperateWrapper.getOperateInfo().getOps())) {
                                        tmpDeviceInfo.sortOrder = 0;
                                    } else if (IOTOperate.UNDEFENCE == IOTOperate.getEnum(iotOperateWrapper.getOperateInfo().getOps())) {
                                        tmpDeviceInfo.sortOrder = 1;
                                    }
                                    notifyAdapter();
                                    return;
                                }
                            }
                        }
                    }
                }
            });
        } else if (msgType == EventType.P2PLoginError) {
            processPasswordChanged();
        } else if (msgType == EventType.DoorbellActive) {
            if (arg != null) {
                final DoorbellEvent event = (DoorbellEvent) arg;
                String srcId = event.getSrcId();
                if (TextUtils.isEmpty(srcId)) {
                    return;
                }
                // Here the device comes from DeviceLookup using the message header, and the
                // doorbell report is sent only after a device is found.
                DeviceLookup.loadDevice(srcId, header, new DeviceLookup.DeviceCallback() {
                    @Override
                    public void onDevice(Device device) {
                        if (device == null) {
                            return;
                        }
                        sendNotifyEvent(device.getSrcId(), 3);
                        String key = device.getSrcId() + "_" + event.getTimestamp();
                        boolean processed = DeviceMessageStore.getInstance().isProcessed(device.getSrcId(), event.getTimestamp());
                        Logger.debug(logTag, String.format("DoorbellActive %s has been processed: %s", key, processed));
                        if (processed) {
                            return;
                        }
                        DeviceMessageStore.getInstance().markProcessed(device.getSrcId(), event.getTimestamp());
                        if (!TextUtils.isEmpty(event.getRelayHost()) && event.getRelayPort() != 0) {
                            device.setRelayServerHost(event.getRelayHost());
                            device.setRelayServerPort(String.valueOf(event.getRelayPort()));
                        }
                        if (ApplicationManager.getInstance().isSuspended()) {
                            long msgTime = System.currentTimeMillis();
                            if (!TextUtils.isEmpty(event.getTimestamp())) {
                                try {
                                    msgTime = Long.parseLong(event.getTimestamp());
                                } catch (NumberFormatException e) {
                                    Logger.error(logTag, "eventTime:" + event.getTimestamp());
                                }
                            }
                            showDoorbellNotification(device, msgTime, EventType.DoorbellActive);
                        } else {
                            openDoorbellCall(device);
                        }
                    }
                });
            }
        } else if (msgType == EventType.DoorbellWakeup) {
            if (arg != null) {
                final DoorbellEvent event = (DoorbellEvent) arg;
                String srcId = event.getSrcId();
                if (TextUtils.isEmpty(srcId)) {
                    return;
                }
                DeviceLookup.loadDevice(srcId, header, new DeviceLookup.DeviceCallback() {
                    @Override
                    public void onDevice(Device device) {
                        if (device == null) {
                            return;
                        }
                        String key = device.getSrcId() + "_" + event.getTimestamp();
                        boolean processed = DeviceMessageStore.getInstance().isProcessed(device.getSrcId(), event.getTimestamp());
                        Logger.debug(logTag, String.format("DoorbellWakeup %s has been processed: %s", key, processed));
                        if (processed) {
                            return;
                        }
                        DeviceMessageStore.getInstance().markProcessed(device.getSrcId(), event.getTimestamp());
                        if (!TextUtils.isEmpty(event.getRelayHost()) && event.getRelayPort() != 0) {
                            boolean ignore = false;
                            if (!TextUtils.isEmpty(device.getRelayServerHost())
                                    && device.getRelayServerHost().equals(event.getRelayHost())
                                    && event.getRelayPort() == device.getRelayServerPort()) {
                                ignore = true;
                            }
                            Logger.debug(logTag, String.format("DoorbellWakeup updateRelayIPAndPort skip:%s", ignore));
                            if (ignore) return;
                            device.setRelayServerHost(event.getRelayHost());
                            device.setRelayServerPort(String.valueOf(event.getRelayPort()));
                            SessionRouter.getInstance().updateRelayIPAndPort(device.getSrcId(), device.getShareId(),
                                    event.getRelayHost(), event.getRelayPort(), "0");
                        }
                    }
                });
            }
        } else if (msgType == EventType.DoorbellPIR) {
            if (arg != null) {
                final DoorbellEvent event = (DoorbellEvent) arg;
                String srcId = event.getSrcId();
                if (TextUtils.isEmpty(srcId)) {
                    return;
                }
                DeviceLookup.loadDevice(srcId, header, new DeviceLookup.DeviceCallback() {
                    @Override
                    public void onDevice(Device device) {
                        if (device == null) {
                            return;
                        }
                        String key = device.getSrcId() + "_" + event.getTimestamp();
                        boolean processed = DeviceMessageStore.getInstance().isProcessed(device.getSrcId(), event.getTimestamp());
                        Logger.debug(logTag, String.format("DoorbellPIR %s has been processed: %s", key, processed));
                        if (processed) {
                            return;
                        }
                        DeviceMessageStore.getInstance().markProcessed(device.getSrcId(), event.getTimestamp());
                        long msgTime = System.currentTimeMillis();
                        if (!TextUtils.isEmpty(event.getTimestamp())) {
                            try {
                                msgTime = Long.parseLong(event.getTimestamp());
                            } catch (NumberFormatException e) {
                                Logger.error(logTag, "eventTime:" + event.getTimestamp());
                            }
                        }
                        showDoorbellNotification(device, msgTime, EventType.DoorbellPIR);
                    }
                });
            }
        } else if (msgType == EventType.AbnormalLogin) {
            quitOnAbnormalLogin();
        } else if (EventType.ConnectionState == msgType) {
            try {
                if (arg != null) {
                    JSONObject msgObj = new JSONObject((String) arg);
                    if (msgObj.optInt("type") == 1) {
                        int onlineStatus = msgObj.optInt("data", -1);
                        if (onlineStatus == 0) {
                            sendConnStatus(2);
                        } else if (onlineStatus == 1) {
                            sendConnStatus(1);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (msgType == EventType.DoorbellSleepOn || msgType == EventType.DoorbellSleepOff) {
            if (arg != null) {
                DoorbellEvent event = (DoorbellEvent) arg;
                // The srcId is resolved with the header; unlike dispatch, the changed device is
                // not saved to DeviceManager.
                String srcId = DeviceManager.getInstance().findSrcId(event.getSrcId(), header);
                if (!TextUtils.isEmpty(srcId)) {
                    Logger.debug(logTag, String.format("DoorbellSleep %s,action:%s", srcId, msgType));
                    CameraListItem item = findItem(srcId);
                    if (item instanceof DeviceItem) {
                        DeviceItem deviceItem = (DeviceItem) item;
                        deviceItem.device.setDormant(msgType == EventType.DoorbellSleepOn);
                        deviceItem.device.setOnline(msgType == EventType.DoorbellSleepOff);
                        notifyAdapter();
                    }
                }
            }
        }
    }


    /**
     * Busy devices are saved and refreshed like other state changes; the refresh is coalesced.
     */
    @Override
    public void onCameraBusy(Device device) {
        Logger.debug(logTag, "callback function isCameraBusy");

        if (device != null) {
            Logger.debug(logTag, "callback function isCameraBusy mCameraInfo status is : " + device.getStatusText());

            CameraListItem item = findItem(device.getSrcId());
            if (item instanceof DeviceItem) {
                ((DeviceItem) item).device = device;

                DeviceManager.getInstance().saveDevice(device);

                scheduleRefresh();
            }

        }
    }


    @Override
    public void onAddDeviceError(JSONObject data) {
        Logger.debug(logTag, "callback function addDeviceError");
    }

    /**
     * Null or empty input is returned as the same object. Otherwise a new list holds either the
     * children of this parentMac (exact, case-sensitive) or, on the main list, every device
     * without a parent.
     */
    private List<Device> filterDevices(List<Device> newDevices) {
        if (newDevices == null || newDevices.isEmpty()) return newDevices;

        List<Device> devices = new ArrayList<>();
        if (isSubDeviceList()) {
            for (Device newDevice :newDevices) {
                if (!TextUtils.isEmpty(newDevice.getParentMac()) && newDevice.getParentMac().equals(parentMac)) {
                    devices.add(newDevice);
                }
            }
        } else {
            for (Device newDevice : newDevices) {
                if (TextUtils.isEmpty(newDevice.getParentMac())) {
                    devices.add(newDevice);
                }
            }
        }
        return devices;
    }

    /**
     * A new load hides the loading dialog and marks loading as no longer pending.
     */
    @Override
    public void onLoadBegin() {
        dismissLoading();
        loadPending = true;
    }

    /**
     * Loading is dismissed unless the status is CACHE. A DB load must also bring at least one
     * device first. The rows are rebuilt, and IoT rows, update checks, trial flags and thumbnails
     * follow, in that order. An empty change list falls back to DeviceManager's full list.
     */
    @Override
    public void onDeviceListChanged(List<Device> changeList, DeviceStatus status) {
        Logger.debug(logTag, "callback function notifyDeviceChange:" + (changeList == null ? 0 : changeList.size()) + status);

        List<Device> newDevices = filterDevices(changeList);

        Logger.debug(logTag, "callback function notifyDeviceChange after:" + (changeList == null ? 0 : changeList.size()));

        if (status != DeviceStatus.CACHE) {
            // && binds tighter than ||: a DB status with no devices keeps the loading dialog, and
            // any other non-CACHE status dismisses it.
            if (newDevices != null && newDevices.size() > 0 || status != DeviceStatus.DB) {
                dismissLoading();
                loadPending = true;
            }
        }
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }

        if (newDevices == null) {
            return;
        }

        if (newDevices.size() == 0) {
            Logger.debug(logTag, "callback function notifyDeviceChange, cameraInfos size is " + newDevices.size());
            newDevices = filterDevices(DeviceManager.getInstance().getDevices());
        }

        // A list whose first entry is null stops here, before the rows are rebuilt.
        if (newDevices.size() > 0 && newDevices.get(0) == null) {
            Logger.debug(logTag,
                    "cameraInfos size is " + newDevices.size() + " ,cameraInfos[0] is " + newDevices.get(0));
            return;
        }

        Logger.debug("notifyDeviceChange", "cameraInfos size is " + newDevices.size());
        setCameraList(newDevices);

        loadGatewaysAndLocks();
        checkDeviceUpdates();
        checkTrialAllow();
        
        // (0, 0) makes updateThumbnailTask use the rows that are visible now.
        updateThumbnailTask(0, 0);

        // A pending launch intent is handled once the list comes from the server or the cache.
        if (startResult == 1) {
            if (status == DeviceStatus.SERVER || status == DeviceStatus.CACHE) {
                if (getActivity() == null || getActivity().getIntent() == null) {
                    return;
                }
                handleIntent(activity.getIntent(), false);
            }
        }

        StepTracker.trace(StepTracker.Operation.GetCameraList, StepTracker.Step.Step2);

        dismissLoading();
        if (!upgradeChecked) {
            checkAppUpdate();
        }

        if (firstLoad && status == DeviceStatus.SERVER) {
            loadPeopleDetection();
            firstLoad = false;
        }
    }

    /**
     * Stores the count as a string on the listed base station and redraws.
     */
    @Override
    public void onSubRelayCountChanged(String currBaseStationMac, int addSubRelayCount) {
        CameraListItem item = findItem(currBaseStationMac);
        if (item instanceof DeviceItem) {
            ((DeviceItem) item).device.setHadAddSubRelays(String.valueOf(addSubRelayCount));
            notifyAdapter();
        }
    }

    /**
     * Notification cancelling and the message URL are handled on every call. The rest waits until
     * the device list exists, because it needs DeviceManager to know the device. Each branch that
     * opens a screen also sets startResult to -1 and writes it back into the intent, so the intent
     * is not replayed.
     */
    private void handleIntent(Intent intent, boolean isCreating) {
        if (intent == null) {
            return;
        }
        String type = intent.getStringExtra(".EyeplusUpnsRingCallType");
        String url = intent.getStringExtra("COMMON_MSG_URL");
        replyType = intent.getStringExtra("common_notification_reply_type");

        handleNotificationIntent(intent);

        if (!TextUtils.isEmpty(url)) {
            startResult = -1;
            intent.putExtra(".startresult", startResult);
            // The URL is cleared in the intent so a later call does not open the page again.
            intent.putExtra("COMMON_MSG_URL", "");

            Intent scheduleIntent = new Intent(activity, DHWebActivity.class);
            scheduleIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            String postData = JsonBridgeUtil.buildPostData(new JSONObject());
            scheduleIntent.putExtra(".showLoginFragmentAfterAds", true);
            scheduleIntent.putExtra("..url", url);
            scheduleIntent.putExtra("..WebViewPostData", postData);
            startActivity(scheduleIntent);
            return;
        }

        if (isCreating) {
            return;
        }

        String mac = intent.getStringExtra(".src");
        long eventStartTime = intent.getLongExtra(".EventStartTime", -1L);
        String bsHasSubMac = intent.getStringExtra(".BASE_STATION_MAC");
        // A base station MAC triggers a server refresh for that station with a loading dialog; the
        // extra is cleared first so the refresh is requested only once.
        if (!TextUtils.isEmpty(bsHasSubMac)) {
            intent.putExtra(".BASE_STATION_MAC", "");
            DeviceManager.getInstance().refresh(DeviceManager.RefreshType.TYPE_SERVER, null, System.currentTimeMillis(), bsHasSubMac);
            showLoading(getString(R.string.common_loading_msg));
            return;
        }

        Device device = DeviceManager.getInstance().getDevice(parentMac, mac);
        if (device == null) {
            return;
        }

        startResult = -1;
        intent.putExtra(".startresult", startResult);
        // For a device call, a pending call record that was already handled leads to event
        // playback; a call with no record, or one not yet handled, opens the call screen.
        if ("cam_call".equals(type)) {
            if (removeCallRecord(mac, eventStartTime)) {
                openEventPlayback(device, eventStartTime);
            } else {
                openDoorbellCall(device);
            }
        } else {
            openEventPlayback(device, eventStartTime);
        }
        resumedFromActivity = true;
    }

    /**
     * Finds the first pending call whose DeviceID equals devSrc and whose msgDateTime equals
     * eventTime. An empty msgDateTime counts as -1, so an intent without an event time matches it.
     * The record's value is cancelled if it is still running, and the record is removed. The
     * result is the record's handled flag, or false when nothing matches.
     */
    private boolean removeCallRecord(String devSrc, long eventTime) {
        boolean handled = false;
        HashMap<PendingCallKey, PendingCallValue> map = PendingCallManager.getInstance().getPendingCalls();
        if (map != null && map.size() > 0) {
            Iterator<Map.Entry<PendingCallKey, PendingCallValue>> iterator = map.entrySet().iterator();
            Map.Entry<PendingCallKey, PendingCallValue> entry;
            while (iterator.hasNext()) {
                entry = iterator.next();
                PendingCallKey callKey = entry.getKey();
                PendingCallValue callValue = entry.getValue();
                Map<String, String> params = callKey.getParams();
                String mac = params.get("DeviceID");
                String msgDateTime = params.get("msgDateTime");
                long time = TextUtils.isEmpty(msgDateTime) ? -1L : Long.valueOf(msgDateTime);
                if (devSrc.equals(mac) && eventTime == time) {
                    handled = callKey.isHandled();
                    if (callValue != null && !callValue.isCancelled()) {
                        if (callValue.getStatus() == AsyncImageTask.Status.RUNNING) {
                            callValue.cancel(true);
                        }
                    }
                    iterator.remove();
                    break;
                }
            }
        }
        return handled;
    }

    /**
     * For these three reply types, the notification id is the event start time cast to int, which
     * keeps only its low 32 bits; a missing extra gives -1.
     */
    private void handleNotificationIntent(Intent intent) {
        if ("media_notification_one_touch_call".equals(replyType)
                || "media_notification_sound_warning".equals(replyType)
                || "media_notification_content".equals(replyType)) {
            int msgId = (int) intent.getLongExtra(".EventStartTime", -1L);
            NotificationUtils.cancelNotification(msgId);
        }
    }

    private void loadGatewaysAndLocks() {
        loadGateways();
        loadDoorLocks();
    }

    /**
     * Fetches the gateway list off the main thread. On code "0", each listed device whose srcId
     * ends with a gateway MAC takes that gateway's defense value as its sortOrder, and the list is
     * cached in IOTManager. Any other code is only logged.
     */
    private void loadGateways() {
        gatewayTask = new AsyncImageTask<Void, Void, IOTGateWayListResult>() {

            @Override
            protected IOTGateWayListResult doInBackground(Void... params) {
                return IOTDeviceManager.getInstance().getGateWayList();
            }

            @Override
            protected void onPostExecute(IOTGateWayListResult result) {
                if (result != null && "0".equals(result.getCode())) {
                    for (CameraListItem item : cameraItems) {
                        if (!(item instanceof DeviceItem)) {
                            continue;
                        }

                        DeviceItem tmp = (DeviceItem) item;
                        for (IOTGateWayInfo tmpItem : result.getGateWayList()) {
                            if (tmp.device.getSrcId().endsWith(tmpItem.getGwMac())) {
                                tmp.sortOrder = tmpItem.getDefense();
                                break;
                            }
                        }
                    }
                    IOTManager.getInstance().setmGatewayList(result.getGateWayList());
                    notifyAdapter();
                    Logger.debug(logTag, "IOTManager result.getGateWayList() is " + result.getGateWayList());
                } else {
                    Logger.info(logTag, String.format("获取网关列表失败, code = %s, message = %s",
                            result.getCode(), result.getMessage()));
                }
            }
        };

        gatewayTask.execute();
    }

    /**
     * Runs only when door locks are supported. Each lock missing from cameraItems becomes an
     * IotDeviceItem; the contains check relies on IotDeviceItem's equals. The new rows go before a
     * trailing AddItem. Example: rows banner, D1, D2, add give an insert position of 3, between D2
     * and add. setCameraList drops these rows, and onDeviceListChanged loads them again.
     */
    private void loadDoorLocks() {
        if (!AppConfig.supportDoorLock) {
            return;
        }

        doorLockTask = new AsyncImageTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                IOTManager.getInstance().getAllDeviceList();
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                List<CameraListItem> iotDeviceList = new ArrayList<>();

                for (IOTDeviceInfo info : IOTManager.getDoorLockList()) {
                    IotDeviceItem item = new IotDeviceItem();
                    item.deviceInfo = info;
                    if (!cameraItems.contains(item)) {
                        iotDeviceList.add(item);
                    }
                }

                int insertAt = cameraItems.size();
                if (insertAt > 0 && cameraItems.get(insertAt - 1) instanceof AddItem) {
                    insertAt--;
                }
                cameraItems.addAll(insertAt, iotDeviceList);
                notifyAdapter();
            }
        };
        doorLockTask.execute();
    }

    /**
     * Runs only on the main list, only once per UpdateManager check, and only with at least one
     * srcId. upgradeChecked is set before the request, so later list changes do not send it again.
     * The earlier saved result is cleared first.
     */
    private void checkAppUpdate() {
        if (isSubDeviceList() || activity == null || activity.isFinishing()) {
            return;
        }

        if (UpdateManager.hasChecked() || UpdateManager.checkingUpdate) {
            return;
        }

        UpdateManager.saveResult((EsdCheckCompatibilityRet)null);
        releaseResources();

        ArrayList<String> uuids = getSrcIds();
        if (uuids.size() <= 0) {
            return;
        }

        upgradeChecked = true;

        String version = getAppVersion();
        String[] uuidArray = new String[uuids.size()];
        uuids.toArray(uuidArray);

        // An "70026" telemetry event is built now and sent when the result arrives. Its request id
        // is put in RequestContext for this request and reset to empty afterwards.
        final CLGPAPPUpgradeMessage eventMsg = CLGPManager.getInstance().getEventMsg("70026", CLGPAPPUpgradeMessage.class);
        eventMsg.setRequestID(CLGPManager.REQUEST_ID);
        eventMsg.setClackTime(System.currentTimeMillis());
        eventMsg.setType(1);
        CLGPAPPUpgradeMessage.requestId = ProtoLogManager.generateRequestId();
        RequestContext.current.setRequestId(CLGPAPPUpgradeMessage.requestId);

        UpdateManager.checkAppUpdate(version, uuidArray,
            new ResultCallback<EsdCheckCompatibilityRet>() {

                @Override
                public void onResult(EsdCheckCompatibilityRet result) {
                    // A null result is reported with status -1.
                    eventMsg.setStatusCode(result == null ? -1 : result.getFailflag());
                    eventMsg.setEndTime(System.currentTimeMillis());
                    eventMsg.send(CLGPAPPUpgradeMessage.requestId);
                    RequestContext.current.setRequestId("");

                    if (activity == null || activity.isFinishing()) {
                        return;
                    }

                    if (result != null && result.getFailflag() == 0) {
                        Logger.info(logTag, "result.url =" + result.getUrl()
                                + " version =" + result.getVersion()
                                + " updateType =" + result.getUpdatetype()
                            + " urlType =" + result.getUrltype());

                        // Update type 0 means nothing to do. Url type 2 with update type 2 is only
                        // saved. Type 1 broadcasts .ClientAvailable and starts the update with
                        // false as the last argument, and type 2 starts it with true.
                        if (result.getUpdatetype() != 0) {
                            UpdateManager.saveResult(result);
                            if (result.getUrltype() == 2 && result.getUpdatetype() == 2) {
                                //do nothing
                            } else if (result.getUpdatetype() == 1) {
                                Intent intent = new Intent(".ClientAvailable");
                                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                                UpdateManager.startUpdate(getActivity(), result.getVersion(), result.getUrl(), result.getUrltype(), result.getChecksum(), result.getClientDesc(), false);
                            } else if (result.getUpdatetype() == 2) {
                                UpdateManager.startUpdate(getActivity(), result.getVersion(), result.getUrl(), result.getUrltype(), result.getChecksum(), result.getClientDesc(), true);
                            }
                        }
                    }
                }
            });
    }

    /**
     * The link text is found inside the formatted message and made clickable and colored. Agreeing
     * stores SHOW_PRIVACY_POLICY, and disagreeing ends the process with System.exit(0).
     */
    private void showPrivacyPolicy() {
        if (isSubDeviceList()) {
            return;
        }

        String privacyPolicy = String.format(Locale.getDefault(),
            getString(R.string.privacy_policy_content), getString(R.string.login_privacy_policy));
        SpannableString content = new SpannableString(privacyPolicy);

        int startIndex = privacyPolicy.indexOf(getString(R.string.login_privacy_policy));
        if (startIndex != -1) { // for safe
            int endIndex = startIndex + getString(R.string.login_privacy_policy).length();
            content.setSpan(new ClickableTextSpan(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(WebActivityIntents.createPrivacyPolicyIntent(activity));
                }
            }), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            content.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.theme_btn)),
                startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        DialogBuilder.with(activity).setTitle(R.string.login_privacy_policy).setMessage(content)
            .setPositiveButton(R.string.privacy_policy_agree, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    prefs.put("SHOW_PRIVACY_POLICY", true).commit();
                }
            }).setNegativeButton(R.string.privacy_policy_disagree, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                System.exit(0);
            }
        }).create().show();

    }

    /**
     * In third-party builds the device's token and unified id become the current user's before any
     * screen opens. A fast double tap is ignored. The player starts with request code 1, which
     * onActivityResult handles.
     */
    private void openLivePreview(Device device) {
        if (activity == null) {
            return;
        }
        if (AppConfig.isThirdParty) {
            AppContext.getInstance().getUserInfo().setToken(device.getToken());
            AppContext.getInstance().getUserInfo().setUnifiedId(device.getUnifiedId());
        }

        if (TimeUtils.isFastDoubleClick()) {
            return;
        }
        // Cleared again in onResume when the user comes back to the list.
        AppConfig.currentLiveSrcId = device.getSrcId();

        if (device.isSubDevice() || device.isBaseStation()) {
            AppConfig.currentBaseStationMac = device.isBaseStation() ? device.getSrcId() : device.getParentMac();
        }

        StepTracker.trace(StepTracker.Operation.LivePreview, StepTracker.Step.Step1);
        Intent intent = new Intent();
        intent.putExtra(".src", device.getSrcId());
        intent.setClass(activity, DHRefactorPlayerActivity.class);
        activity.startActivityForResult(intent, 1);
        resumedFromActivity = true;
    }

    /**
     * The time is formatted as HH:mm:ss in the default locale. DoorbellActive gets the active text
     * and every other type the PIR text. The device's srcId and the event time go to
     * NotificationUtils with the message type.
     */
    private void showDoorbellNotification(Device device, long messageTime, EventType eventType) {
        Logger.debug(logTag, "APP is suspended:" + ApplicationManager.getInstance().isSuspended());
        Logger.debug(logTag, "notifyDoorbell isAM " + isMorning(messageTime));

        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        String time = sdf.format(new Date(messageTime));
        String deviceName = device.getName();
        String mac = device.getSrcId();
        String msg;
        String msgType;
        if (eventType == EventType.DoorbellActive) {
            msg = String.format(activity.getString(R.string.doorbell_active), time, deviceName);
            msgType = "doorbell_active";
        } else {
            msg = String.format(activity.getString(R.string.doorbell_pir), time, deviceName);
            msgType = "doorbell_pir";
        }
        Logger.debug(logTag, "notifyDoorbell msg " + msg);
        NotificationUtils.showNotification(activity.getApplicationContext(), AppConfig.edition.getAppName(getActivity().getApplicationContext()), msg, null, mac, messageTime, msgType);
    }

    /**
     * Unlike openLivePreview, there is no double-tap guard. Devices with direct live open the
     * player with wake-up extras. Others open OneButtonCallActivity with a blurred capture of the
     * current screen as background.
     */
    private void openDoorbellCall(Device device) {
        if (activity == null) {
            return;
        }
        if (AppConfig.isThirdParty) {
            AppContext.getInstance().getUserInfo().setToken(device.getToken());
            AppContext.getInstance().getUserInfo().setUnifiedId(device.getUnifiedId());
        }
        AppConfig.currentLiveSrcId = device.getSrcId();

        if (device.isSubDevice() || device.isBaseStation()) {
            AppConfig.currentBaseStationMac = device.isBaseStation() ? device.getSrcId() : device.getParentMac();
        }

        StepTracker.trace(StepTracker.Operation.LivePreview, StepTracker.Step.Step1);

        Intent intent = new Intent();
        intent.putExtra(".src", device.getSrcId());
        intent.putExtra(".devicename", device.getName());
        intent.putExtra(".RestartActicity", true);
        intent.putExtra(".OpenDoorbellWakeup", true);

        if (device.supportsDirectLive()) {
            intent.setClass(activity, DHRefactorPlayerActivity.class);
        } else {
            intent.setClass(activity, OneButtonCallActivity.class);
            intent.putExtra(".imgBlur", BlurUtils.blur(BlurUtils.captureBackground(activity)));
        }
        activity.startActivity(intent);
        resumedFromActivity = true;
    }

    /**
     * The player receives the event time and a start result of 1, together with replyType from the
     * notification intent.
     */
    private void openEventPlayback(Device device, long eventTime) {
        if (activity == null) {
            return;
        }
        if (AppConfig.isThirdParty) {
            AppContext.getInstance().getUserInfo().setToken(device.getToken());
            AppContext.getInstance().getUserInfo().setUnifiedId(device.getUnifiedId());
        }
        AppConfig.currentLiveSrcId = device.getSrcId();

        StepTracker.trace(StepTracker.Operation.LivePreview, StepTracker.Step.Step1);

        Intent intent = new Intent();
        intent.putExtra(".src", device.getSrcId());
        intent.putExtra(".EventStartTime", eventTime);
        intent.putExtra(".startresult", 1);
        intent.putExtra("common_notification_reply_type", replyType);

        intent.setClass(activity, DHRefactorPlayerActivity.class);
        activity.startActivity(intent);
        resumedFromActivity = true;
    }

    /**
     * A last position of 0 or less means the visible range is read from the layout. Ranges are
     * widened to at least position 7. Example: visible rows 0 to 3 become 0 to 7, clipped to the
     * item count, so with 5 items rows 0 to 4 load. Direct-live devices always qualify; others
     * must be online and allow thumbnails. Exceptions are printed and swallowed.
     */
    private synchronized void updateThumbnailTask(int firstIndex, int lastIndex) {
        try {
            Logger.info(logTag, String.format("updateGetDevicePreviewTask start: %s, %s", firstIndex, lastIndex));
            Map<Device, String> map = new HashMap<>();
            if (adapter != null) {
                int fp = firstIndex;
                int lp = lastIndex;
                if (lp <= 0 && cameraList != null) {
                    fp = layoutManager.findFirstVisibleItemPosition();
                    lp = layoutManager.findLastVisibleItemPosition();
                    Logger.info(logTag, String.format("updateGetDevicePreviewTask gv index: %s, %s", fp, lp));
                }
                // in case of item not visible
                if (lp <= 7) {
                    lp = 7;
                }
                Logger.info(logTag, String.format("updateGetDevicePreviewTask index inited: %s, %s", fp, lp));

                if (adapter != null) {
                    // lp is the last visible position itself, so the range ends one past it.
                    int end = Math.min(lp + 1, adapter.getItemCount());
                    for (int i = fp; i < end; ++i) {
                        CameraListItem item = adapter.getItem(i);
                        if (!(item instanceof DeviceItem)) {
                            continue;
                        }

                        Device device = ((DeviceItem) item).device;
                        if (device.supportsDirectLive()) {
                            map.put(device, device.getThumbnailURL());
                        } else if (device.isOnline() && device.canLoadThumbnail()) {
                            map.put(device, device.getThumbnailURL());
                        }
                    }
                }
            }
            // the host hands list changes on before this page has its view
            if (thumbnailLoader != null) {
                thumbnailLoader.loadAll(map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private synchronized void removeItemBySrcId(String mAdapterSrcId) {
        Logger.info(logTag, "remove item by srcId begin: " + mAdapterSrcId);
        // Does nothing to the list when the srcId is not found.
        CameraListItem item = findItem(mAdapterSrcId);
        if (item != null) {
            Logger.info(logTag, String.format("item found and removed by srcId=[%s]", mAdapterSrcId));
            thumbnailLoader.remove(mAdapterSrcId);
            if (cameraItems != null) {
                cameraItems.remove(item);
            }
            notifyAdapter();
        }
        Logger.info(logTag, "can not target srcId: " + mAdapterSrcId);
    }

    /**
     * Compares ignoring case and returns the first match; a null srcId matches nothing and gives
     * null.
     */
    private CameraListItem findItem(String srcId) {
        for (CameraListItem item : cameraItems) {
            if (item.getSrcId().equalsIgnoreCase(srcId)) {
                return item;
            }
        }
        return null;
    }

    /**
     * At most one refresh is pending at a time, and it goes to the front of the queue, so bursts
     * of callbacks cause one redraw.
     */
    private void scheduleRefresh() {
        if (!handler.hasMessages(msgRefresh)) {
           Message msg = handler.obtainMessage(msgRefresh);
            handler.sendMessageAtFrontOfQueue(msg);
        }
    }

    /**
     * Placeholders and the multi-player button are updated first, so the data change includes
     * them. Recent event times are applied just before the view is notified, and the view is
     * notified only while cameraList.isComputingLayout() is false.
     */
    private void notifyAdapter() {
        Logger.debug("notifyDeviceChange", "cameraInfos size is notify: " + cameraItems.size());
        Logger.info(logTag, "mImageAdapter notifyAdapter");
        if (cameraItems != null && multiPlayerButton != null) {
            // Counts listed rows, not DeviceManager's devices, so the button hides on a sub list
            // with a single child.
            boolean hasMutliDevices = hasMultipleDevices();
            boolean isMultiSupport = hasMutliDevices && MultiPlayerSupport.isSupported();
            boolean multipleDevices = isMultiSupport;
            multiPlayerButton.setVisibility(multipleDevices && !AppConfig.isThirdParty ? View.VISIBLE : View.GONE);
            refreshItems();
        }

        if (adapter != null && cameraList != null && !cameraList.isComputingLayout()) {
            Logger.info(logTag, "notifyDataSetChanged");
            applyRecentEvents();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Counts every row except the four placeholder types, so door lock rows count too; it returns
     * as soon as a second row is found.
     */
    private boolean hasMultipleDevices() {
        int deviceCount = 0;
        for (CameraListItem item : cameraItems) {
            if (item instanceof BannerItem) {
                continue;
            }

            if (item instanceof EmptyItem) {
                continue;
            }

            if (item instanceof AddItem) {
                continue;
            }

            if (item instanceof LoadingItem) {
                continue;
            }

            deviceCount++;
            if (deviceCount > 1) {
                return true;
            }
        }
        return false;
    }

    private void setCameraList(List<Device> newDevices) {
        // The old rows are copied first, because clearing cameraItems also empties the list the
        // adapter reads.
        List<CameraListItem> oldItems = new ArrayList<>(cameraItems);
        cameraItems.clear();
        for (Device device : newDevices) {
            cameraItems.add(new DeviceItem(device));
        }

        // carry the trial flag over to the rebuilt items
        for (CameraListItem oldItem : oldItems) {
            for (CameraListItem newItem : cameraItems) {
                if (oldItem.getSrcId().equalsIgnoreCase(newItem.getSrcId())) {
                    newItem.setTrialAllowed(oldItem.isTrialAllowed());
                }
            }
        }

        if (adapter != null) {
            notifyAdapter();
            // Posted after notifyAdapter has added any placeholder rows, with the adapter's item
            // count minus one.
            org.greenrobot.eventbus.EventBus.getDefault().post(new GatewayEvent(2, adapter.getItemCount() - 1));
        }
    }

    /**
     * Status 1 marks the device bound and any other value unbound; a device that DeviceManager
     * does not know is ignored.
     */
    private void updateDeviceFlag(String srcId, int deviceStubStatus) {
        Device targetDevice = DeviceManager.getInstance().getDevice(parentMac, srcId);
        if (targetDevice != null) {
            targetDevice.setBound(deviceStubStatus == 1);
            scheduleRefresh();
        }
    }

    /**
     * Logs out of the cloud account and UPNS and clears the device cache before finishing the
     * activity; the push connection and stored credentials are left as they are.
     */
    private void exitApp() {
        releaseResources();
        IPCamApplication.onReleaseStub();

        CloudAccountManager.logout();
        UpnsManager.logout();
        DeviceManager.getInstance().clear();

        activity.finish();
    }

    private void confirmExit() {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        pendingDialog = DialogBuilder.with(activity)
                .setTitle(getResources().getString(R.string.common_careful))
                .setMessage(getResources().getString(R.string.homepage_confirm_exit_ed))
                .setPositiveButton(getResources().getString(R.string.homepage_exit_ed),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                exitApp();
                            }
                        })
                .setNegativeButton(getResources().getString(R.string.common_btn_cancel),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                .create();
        pendingDialog.show();
    }

    /**
     * Any open loading dialog is dismissed first, so at most one exists. It cannot be cancelled,
     * and the first Back press is consumed so Back does not close it.
     */
    private void showLoading(String msg) {
        dismissLoading();
        progressDialog = ProgressDialog.show(activity, null, msg, true, true);
        progressDialog.setCancelable(false);
        progressDialog
                .setIndeterminateDrawable(getResources().getDrawable(R.drawable.loading_anim_large));
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * While the activity is finishing, the dialog is neither dismissed nor cleared.
     */
    private void dismissLoading() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private void showNetworkError() {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        if (pendingDialog != null) {
            pendingDialog.dismiss();
            pendingDialog = null;
        }

        pendingDialog = DialogBuilder.with(activity)
                .setTitle(getResources().getString(R.string.common_cant_connect))
                .setMessage(getString(R.string.common_wifi_3g_invalid, TimeUtils.getAppLabel(activity)))
                .setPositiveButton(getResources().getString(R.string.common_btn_ok),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                .create();
        pendingDialog.setCancelable(false);
        pendingDialog.show();
    }

    private void showUpdateSuccess() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final Dialog dialog = DialogBuilder.with(activity)
                .setHeading(R.string.homepage_dialog_update_success_title)
                .setContent(R.string.homepage_dialog_update_success_content)
                .setPositiveButton(getString(R.string.homepage_dialog_update_button_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Includes every row's srcId, placeholders too; checkAppUpdate only needs the list to be
     * non-empty.
     */
    public ArrayList<String> getSrcIds() {
        ArrayList<String> srcids = new ArrayList<>();
        if (cameraItems != null) {
            for (CameraListItem item : cameraItems) {
                srcids.add(item.getSrcId());
            }
        }
        return srcids;
    }

    /**
     * Returns null when the package lookup fails.
     */
    private String getAppVersion() {
        String version = null;
        try {
            String packageName = getActivity().getPackageName();
            PackageInfo packinfo = getActivity().getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_CONFIGURATIONS);
            version = packinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Reports event "70022" with type 1 for turning on and 0 for turning off; sendPowerResult
     * later reports the outcome under the same event id.
     */
    private void sendPowerEvent(String mac, boolean isTurnOn) {
        CLGPTurnOnOffMessage message = CLGPManager.getInstance()
                .getEventMsg("70022", CLGPTurnOnOffMessage.class);
        message.setRequestID(CLGPManager.REQUEST_ID);
        message.setType(isTurnOn ? 1 : 0);
        message.setClackTime(System.currentTimeMillis());
        message.setRequestID(CLGPManager.REQUEST_ID);
        CLGPDevice device = new CLGPDevice();
        device.setDeviceId(mac);
        TimeUtils.fillDeviceInfo(device, mac);
        message.setDevice(device);
        CLGPManager.getInstance().onEvent(IPCamApplication.getAppContext(), "70022", message);
    }

    private void sendPowerResult(String mac, int errorCode) {
        CLGPTurnOnOffMessage message = CLGPManager.getInstance()
                .getEventMsg("70022", CLGPTurnOnOffMessage.class);
        message.setEndTime(System.currentTimeMillis());
        message.setStatusCode(errorCode);
        CLGPDevice device = new CLGPDevice();
        device.setDeviceId(mac);
        TimeUtils.fillDeviceInfo(device, mac);
        message.setDevice(device);
        CLGPManager.getInstance().onEvent(IPCamApplication.getAppContext(), "70022",
                message);
    }

    /**
     * The tapped view stays unclickable until the reply arrives, which stops repeated requests. A
     * reply with code 0 marks the device followed; anything else shows a failure toast. The list
     * refreshes either way.
     */
    private void addFollow(final View view, final Device device) {
        view.setClickable(false);
        showLoading(activity.getString(R.string.common_connecting_msg));
        AdvertService.getInstance().addFollow(device.getSrcId(),
                AppContext.getInstance().getUserInfo().getUserId(), new ResultCallback<SMBAddFollowResult>() {
            @Override
            public void onResult(SMBAddFollowResult result) {
                dismissLoading();
                view.setClickable(true);
                if (result != null && result.getCode() == 0) {
                    device.setFollowType(1);
                } else {
                    TimeUtils.showToast(activity, R.string.common_setting_failed);
                }
                scheduleRefresh();
            }
        });
    }

    /**
     * Mirror of addFollow: on code 0 the device is marked not followed.
     */
    private void removeFollow(final View view, final Device device) {
        view.setClickable(false);
        showLoading(activity.getString(R.string.common_connecting_msg));
        AdvertService.getInstance().removeFollow(device.getSrcId(), new ResultCallback<SMBRequestResult>() {
            @Override
            public void onResult(SMBRequestResult result) {
                dismissLoading();
                view.setClickable(true);
                if (result != null && result.getCode() == 0) {
                    device.setFollowType(0);
                } else {
                    TimeUtils.showToast(activity, R.string.common_setting_failed);
                }
                scheduleRefresh();
            }
        });
    }

    private void toggleDevicePower(final View view, final Device device) {
        view.setClickable(false);
        showLoading(activity.getString(R.string.common_connecting_msg));

        // Holds the current power state: a device that is on is sent "OffByManual" and reported as
        // turning off (type 0), and a device that is off is sent "On".
        final boolean isTurningOn = device.isPoweredOn();
        sendPowerEvent(device.getSrcId(), !isTurningOn);

        // A sub device's setting goes to its base station, with the channel number as the camera
        // number; a channel that does not parse leaves 0.
        String selectedDeviceSrc = device.isSubDevice() ? device.getParentMac() : device.getSrcId();
        int baseCameraNo = 0;
        if (device.isSubDevice()) {
            try {
                baseCameraNo = Integer.valueOf(device.getChannelNo());
            } catch (Exception e) {
                // ignore
            }
        }
        SettingSaver.sendSetting(selectedDeviceSrc, baseCameraNo, 1815, isTurningOn ? "OffByManual" : "On", new ResultCallback<EsdRequestResult>() {
            @Override
            public void onResult(EsdRequestResult result) {
                sendPowerResult(device.getSrcId(), result == null ? -1 : result.getFailflag());
                // A null result is treated as fail flag -1, both in the report and in the UI.
                onPowerResult(view, isTurningOn, device, result == null ? -1 : result.getFailflag());
            }
        });

    }

    /**
     * On success, status 4 is stored after switching a device that was on, and status 1 after
     * switching one that was off, and the list redraws; any failure only shows a toast.
     */
    private void onPowerResult(View view, boolean isTurningOn, Device device, int failFlag) {
        view.setClickable(true);
        dismissLoading();
        if (failFlag == 0) {
            device.setDeviceStatus(isTurningOn ? 4 : 1);
            notifyAdapter();
        } else {
            TimeUtils.showToast(context, R.string.common_fail_et);
        }
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Logger.debug(logTag, "setUserVisibleHint : " + isVisibleToUser);
        // Third-party builds redraw the list whenever the page becomes visible.
        if (AppConfig.isThirdParty && isVisibleToUser) {
            notifyAdapter();
        }

    }

    /**
     * loadPending is set to false here, so the loading dialog shows now and again on the next
     * onResume, until onLoadBegin or onDeviceListChanged sets it back to true.
     */
    public void onTabSelected() {
        loadPending = false;
        if (activity != null && !loadPending) {
            showLoading(getString(R.string.common_loading_msg));
        }
    }

    private void releaseResources() {

    }

    /**
     * Without a network the spinner is stopped and an error dialog is shown. Otherwise a server
     * refresh for this page's parentMac starts. Third-party builds pass the user id and others
     * pass an empty string. onDeviceListChanged stops the spinner.
     */
    @Override
    public void onRefresh() {
        if (!ForegroundRestorer.isNetworkAvailable()) {
            SessionRouter.getInstance().setEnabled(false);
            showNetworkError();
            refreshLayout.setRefreshing(false);
            return;
        }

        refreshLayout.setRefreshing(true);
        Logger.info(logTag, "onRefreshStart");
        if (AppConfig.isThirdParty) {
            DeviceManager.getInstance().refresh(DeviceManager.RefreshType.TYPE_SERVER,
                AppContext.getInstance().getUserInfo().getUserId(),
                System.currentTimeMillis(), parentMac);
        } else {
            DeviceManager.getInstance().refresh(DeviceManager.RefreshType.TYPE_SERVER, "",
                System.currentTimeMillis(), parentMac);
        }
    }

    /**
     * Reports event "70011" for a device. Callers in this class use type 1 for online, 2 for
     * offline or a status message and 3 for a doorbell press.
     */
    private void sendNotifyEvent(String mac, int code) {
        CLGPDNotifyMessage message = CLGPManager.getInstance().getEventMsg("70011", CLGPDNotifyMessage.class);
        message.setRequestID(CLGPManager.REQUEST_ID);
        CLGPDevice device = new CLGPDevice();
        device.setDeviceId(mac);
        message.setType(code);
        TimeUtils.fillDeviceInfo(device, mac);
        message.setDevice(device);
        CLGPManager.getInstance().onEvent(IPCamApplication.getAppContext(), "70011", message);
    }

    /**
     * Reports event "70012"; callers pass 1 when the push channel reports data 1 and 2 when it
     * reports data 0.
     */
    private void sendConnStatus(int status) {
        CLGPLConnStatusMessage message = CLGPManager.getInstance().getEventMsg("70012", CLGPLConnStatusMessage.class);
        message.setRequestID(CLGPManager.REQUEST_ID);
        message.setStatus(status);
        CLGPManager.getInstance().onEvent(IPCamApplication.getAppContext(), "70012", message);
    }
}
