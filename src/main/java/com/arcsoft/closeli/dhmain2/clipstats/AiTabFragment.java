/*
 * Drives the AI tab: a device drop-down at the top picks one device, and the screen then shows
 * that device's event total, hourly event grid, cloud storage progress and cloud clip counts. A
 * ClipStatsPresenter built with this fragment holds the device list and the selected index, and it
 * reports back through the TimelineViewActions methods. Loading starts from
 * setUserVisibleHint(true), which onResume also triggers when the host activity says the AI tab is
 * selected. Pull-to-refresh, a pick in the popup and device add or remove notices all end in
 * showDevice. presenter is set only after initViews, and the callers that can run early check it
 * for null.
 */
package com.arcsoft.closeli.dhmain2.clipstats;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.arcsoft.closeli.account.BaseFragment;
import com.arcsoft.closeli.cloudalbum.ui.CloudAlbumActivity;
import com.arcsoft.closeli.dhmain2.ContentActivity;
import com.arcsoft.closeli.dhmain2.SubPageHost;
import com.arcsoft.closeli.dhmain2.main.NewMainActivity;
import com.arcsoft.closeli.stats.StatUtils;
import com.arcsoft.privarex.ui.CircleProgressView;
import com.arcsoft.privarex.ui.EventGridView;
import com.arcsoft.closeli.utils.ScreenUtils;
import com.arcsoft.closeli.utils.TimeUtils;
import com.arcsoft.closeli.utils.WebActivityIntents;
import com.arcsoft.closeli.widget.popup.DevicePopupWindow;
import com.arcsoft.closeli.widget.popup.OnDeviceSelectedListener;
import com.privarex.devicecomponents.Device;
import com.privarex.devicecomponents.DeviceManager;
import com.pixplus.aws.R;

import java.util.List;
import java.util.Locale;

public class AiTabFragment extends BaseFragment implements SubPageHost,
        TimelineContract.TimelineViewActions {

    private TextView percentText;
    private CircleProgressView cloudProgressView;

    private TextView eventSumText;
    private TextView eventTimeText;
    private TextView eventStatusText;
    private TextView cloudStatusText;
    private TextView eventTipText;

    private EventGridView eventGridView;
    private TextView cloudTimeText;
    private TextView picCountText;
    private TextView videoCountText;
    private SwipeRefreshLayout refreshLayout;
    private TextView cloudBuyTipText;
    private TextView deviceListText;
    /**
     * Built at the end of initViews; the drop-down click listener returns early while it is still
     * null.
     */
    private DevicePopupWindow devicePopup;
    /**
     * Assigned in onCreateView after initViews, so a non-null presenter means every view field
     * above is already set.
     */
    private ClipStatsPresenter presenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dh_tab_ai, container, false);
        initViews(rootView);

        presenter = new ClipStatsPresenter(this);
        presenter.setRefreshStartTime(TimeUtils.getDayStart(System.currentTimeMillis()));
        return rootView;
    }

    private void initViews(View rootView) {

        View mainContainer = rootView.findViewById(R.id.main_container);
        int statusBarHeight = ScreenUtils.getStatusBarHeight(getActivity());
        // Top padding equal to the status bar height keeps the content below the status bar.
        mainContainer.setPadding(0, statusBarHeight, 0, 0);

        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setColorSchemeResources(R.color.app_base,
                R.color.theme_icon_red,
                R.color.theme_icon_tip,
                R.color.theme_icon_sub);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // The spinner stays on while showDevice reloads the selected device; showDevice
                // turns it off itself only when there is no device, otherwise turning it off is
                // left to hideRefreshing.
                refreshLayout.setRefreshing(true);
                showDevice(presenter.getSelectedIndex());
            }
        });

        picCountText = (TextView) rootView.findViewById(R.id.txtPicCount);
        videoCountText = (TextView) rootView.findViewById(R.id.txtVideoCount);
        // Placeholder counts of 0, with label and number joined by two spaces, until
        // showCloudVideoCount writes real values.
        picCountText.setText(String.format("%s  %s",
                getStringOrEmpty(R.string.ai_cloud_pic), 0));
        videoCountText.setText(String.format("%s  %s",
                getStringOrEmpty(R.string.ai_cloud_video), 0));

        eventSumText = (TextView) rootView.findViewById(R.id.txtEventSum);
        eventTimeText = (TextView) rootView.findViewById(R.id.txtEventTime);
        eventTipText = (TextView) rootView.findViewById(R.id.txtEventTip);
        eventStatusText = (TextView) rootView.findViewById(R.id.txtEventStatus);
        cloudStatusText = (TextView) rootView.findViewById(R.id.txtCloudStatus);
        cloudTimeText = (TextView) rootView.findViewById(R.id.txtCloudTime);
        percentText = (TextView) rootView.findViewById(R.id.txtPercent);
        cloudProgressView = (CircleProgressView) rootView.findViewById(R.id.cloudProgressView);
        // The label mirrors what the progress view reports, e.g. a report of 42 in red shows "42%"
        // in red.
        cloudProgressView.setOnPercentListener(new CircleProgressView.OnPercentListener() {
            @Override
            public void onPercent(int color, int percent) {
                percentText.setTextColor(color);
                percentText.setText(percent + "%");
            }
        });

        rootView.findViewById(R.id.cardViewEvent)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Nothing happens while no device is selected; for a channel the parent's
                        // source id is sent along with the channel number.
                        Device device = presenter.getDevice(presenter.getSelectedIndex());
                        if (device == null) {
                            return;
                        }

                        Intent intent = new Intent();
                        intent.putExtra(".src", device.isChannel() ? device.getParentSrcId() : device.getSrcId());
                        intent.putExtra(".fragmentType", 5);
                        intent.putExtra(".CHANNEL_ID", device.getChannelNo());
                        intent.setClass(context, ContentActivity.class);
                        startActivity(intent);
                        StatUtils.onEvent("36_ai_tab_event_click");
                    }
                });
        rootView.findViewById(R.id.cardViewCloud)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses the same source id choice as the event card: the parent's id for a
                        // channel, the device's own id otherwise.
                        Device device = presenter.getDevice(presenter.getSelectedIndex());
                        if (device == null) {
                            return;
                        }

                        Intent intent = new Intent();
                        intent.putExtra(".src", device.isChannel() ? device.getParentSrcId() : device.getSrcId());
                        intent.putExtra(".ALBUM_TYPE", 901);
                        intent.setClass(context, CloudAlbumActivity.class);
                        startActivity(intent);

                        StatUtils.onEvent("36_ai_tab_album_click");
                    }
                });

        cloudBuyTipText = (TextView) rootView.findViewById(R.id.txtCloudBuyTip);
        cloudBuyTipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(WebActivityIntents.createPleaseWaitIntent(getActivity()));
            }
        });

        eventGridView = (EventGridView) rootView.findViewById(R.id.eventGridView);
        // Titles for the 24 x-axis slots: only odd hours get text, so index 1 is "1", index 2 is
        // blank and index 23 is "23".
        String[] arHours = new String[24];
        for (int i = 0; i < arHours.length; i++) {
            arHours[i] = i % 2 == 0 ? "" : "" + i;
        }
        eventGridView.setXTitle(arHours);

        deviceListText = (TextView) rootView.findViewById(R.id.tv_device_list);
        // "--" stays until showDevice or showNoDevice writes a name.
        deviceListText.setText("--");
        deviceListText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (devicePopup == null) {
                    return;
                }

                if (devicePopup.isShowing()) {
                    devicePopup.dismiss();
                    deviceListText.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.news_down_arrow), null);
                } else {
                    // Opening is refused during a refresh or when the presenter has no devices.
                    if (refreshLayout.isRefreshing() || presenter.getDevices() == null || presenter.getDevices().isEmpty()) {
                        return;
                    }

                    // Each opening hands the popup the presenter's current list and selection, so
                    // it matches the latest loadDevices call.
                    devicePopup.setData(presenter.getDevices());
                    devicePopup.setSelectedIndex(presenter.getSelectedIndex());
                    devicePopup.showAsDropDown(rootView.findViewById(R.id.rl_top_bar));
                    deviceListText.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.news_down_p), null);
                }
            }
        });

        // This DeviceManager list only seeds the popup; every opening replaces it with the
        // presenter's list.
        List deviceList = DeviceManager.getInstance().getDeviceList();
        devicePopup = new DevicePopupWindow(context, deviceList,
                R.layout.item_popwindow_list,
                R.layout.item_sub_popwindow_list, 0);

        devicePopup.setOnDeviceSelectedListener(new OnDeviceSelectedListener() {
            @Override
            public void onSelected(Object device, int lastSelectDevice) {
                devicePopup.dismiss();
                // Picking the device already shown only closes the popup; otherwise
                // lastSelectDevice is used as the index passed to showDevice.
                if (lastSelectDevice == presenter.getSelectedIndex()) {
                    return;
                }

                showDevice(lastSelectDevice);
            }
        });
        // Any dismissal, not only the toggle in the click listener, resets the arrow icon.
        devicePopup.setOnDismissListener(dismissListener);
    }

    /**
     * A field initializer, so it already exists when initViews attaches it to the popup.
     */
    PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            deviceListText.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.news_down_arrow), null);
        }
    };

    @Override
    public void onResume() {
        super.onResume();

        // Coming back to this screen reloads only when the host is NewMainActivity and its AI tab
        // is selected; in any other host onResume loads nothing.
        if (getActivity() != null && getActivity() instanceof NewMainActivity) {
            NewMainActivity mainActivity = (NewMainActivity)getActivity();
            if (mainActivity.isAiTabSelected()) {
                setUserVisibleHint(true);
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only a change to visible reloads, once the views exist. Hiding the tab keeps the last
        // shown data.
        if (isVisibleToUser && presenter != null) {
            eventTimeText.setText(TimeUtils.getDateText());

            // The device list is reread first so that showDevice picks from the current list.
            presenter.loadDevices();
            showDevice(presenter.getSelectedIndex());
        }
    }

    /**
     * Draws the header for the device at the given index and starts loading its data through the
     * presenter. A null device switches to the empty state and stops the spinner here, because
     * this path starts no load that could stop it later.
     */
    private void showDevice(int lastSelectDevice) {
        Device device = presenter.getDevice(lastSelectDevice);
        if (device == null) {
            showNoDevice();
            refreshLayout.setRefreshing(false);
            return;
        } else {
            // Status 4, which serviceStatusText maps to the no-service text, uses the dimmed _dis
            // colours; any other status uses the normal ones.
            if (4 == device.getServiceStatus()) {
                eventSumText.setTextColor(getResources().getColor(R.color.theme_txt_standard_dis));
                eventTimeText.setTextColor(getResources().getColor(R.color.theme_txt_disable_dis));
                eventStatusText.setTextColor(getResources().getColor(R.color.theme_txt_standard_dis));
                cloudStatusText.setTextColor(getResources().getColor(R.color.theme_txt_standard_dis));
                eventTipText.setTextColor(getResources().getColor(R.color.theme_txt_sub_dis));
            } else {
                eventSumText.setTextColor(getResources().getColor(R.color.theme_txt_standard));
                eventTimeText.setTextColor(getResources().getColor(R.color.theme_txt_disable));
                eventStatusText.setTextColor(getResources().getColor(R.color.theme_txt_standard));
                cloudStatusText.setTextColor(getResources().getColor(R.color.theme_txt_standard));
                eventTipText.setTextColor(getResources().getColor(R.color.theme_txt_sub));
            }
            // These undo what showNoDevice changed: the greyed count icons, the removed drop arrow
            // and the hidden status labels.
            picCountText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.shape_cloud_pic_tip), null, null, null);
            videoCountText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.shape_cloud_video_tip), null, null, null);
            deviceListText.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.news_down_arrow), null);
            eventStatusText.setVisibility(View.VISIBLE);
            cloudStatusText.setVisibility(View.VISIBLE);
        }

        // Both cards get the same status icon and text.
        eventStatusText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(serviceStatusIcon(device.getServiceStatus())), null, null, null);
        eventStatusText.setText(serviceStatusText(device.getServiceStatus()));
        cloudStatusText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(serviceStatusIcon(device.getServiceStatus())), null, null, null);
        cloudStatusText.setText(serviceStatusText(device.getServiceStatus()));

        String displayName;
        // A channel shows as "C" plus its channel number, e.g. channel 3 reads "C3"; other devices
        // show their name.
        if (device.isChannel()) {
            displayName = String.format(Locale.getDefault(), "C%s", device.getChannelNo());
        } else {
            displayName = device.getName();
        }
        deviceListText.setText(displayName);

        // 加载设备信息
        presenter.selectDevice(device);
        // isDeviceChanged is asked after selectDevice, and only a change zeroes the stats, so
        // refreshing the same device keeps its numbers on screen while it reloads.
        if (presenter.isDeviceChanged()) {
            resetStats();
        }

        presenter.startLoading();
        presenter.stopStorageLoading();
        presenter.stopSumLoading();
    }

    /**
     * Empty state; showDevice is where the arrow, the coloured count icons and the status labels
     * come back.
     */
    private void showNoDevice() {
        // no device: the last device's numbers go too
        resetStats();
        showCloudVideoCount(0);
        cloudBuyTipText.setVisibility(View.GONE);
        picCountText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.shape_cloud_pic_tip_dis), null, null, null);
        videoCountText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.shape_cloud_video_tip_dis), null, null, null);
        deviceListText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        deviceListText.setText(getStringOrEmpty(R.string.homepage_ai));
        eventStatusText.setVisibility(View.GONE);
        cloudStatusText.setVisibility(View.GONE);
        // Clears the "0" that resetStats just wrote, so no percentage shows without a device.
        percentText.setText("");
    }

    /**
     * percentText gets "0" here without the % sign that the progress listener adds.
     */
    private void resetStats() {
        eventSumText.setText("0");
        eventGridView.setData(0, null);
        cloudTimeText.setText("-");
        percentText.setText("0");
    }

    /**
     * Status 3 gives the expired text, 4 the no-service text, and any other value the normal text;
     * serviceStatusIcon follows the same cases.
     */
    private String serviceStatusText(int serviceStatus) {
        switch (serviceStatus) {
            case 3:
                return getStringOrEmpty(R.string.live_dvr_expired);
            case 4:
                return getStringOrEmpty(R.string.ai_service_null);
            default:
                return getStringOrEmpty(R.string.ai_service_normal);
        }
    }

    @Override
    public void showEventChart(int eventSum, int[] eventScore) {
        eventGridView.setData(eventSum, eventScore);

        final ValueAnimator animator = ValueAnimator.ofInt(0, eventSum);
        animator.setDuration(eventGridView.getDuration());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                eventSumText.setText(animation.getAnimatedValue().toString());
            }
        });
        animator.setStartDelay(300);
        animator.start();
    }

    @Override
    public void showCloudVideoCount(int videoCount) {
        videoCountText.setText(String.format("%s  %s",
                getStringOrEmpty(R.string.ai_cloud_video),
                videoCount));
    }

    @Override
    public void showCloudProgress(String time, float percent) {
        cloudProgressView.setPercent(percent);
        cloudTimeText.setText(time);

        // The buy tip shows at percent 0.25 or below and is red under 0.11, yellow otherwise: 0.3
        // hides it, 0.2 shows it in yellow, 0.1 shows it in red.
        cloudBuyTipText.setVisibility(percent <= 0.25 ? View.VISIBLE : View.GONE);
        cloudBuyTipText
                .setTextColor(getResources().getColor(percent < 0.11 ? R.color.theme_icon_red_event : R.color.theme_yellow));
    }

    @Override
    public void showRefreshing() {
        refreshLayout.setRefreshing(true);
    }

    @Override
    public void hideRefreshing() {
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onDeviceRemoved(String srcId, String eventType, boolean offeringflag) {
        //不可见则无需处理
        if (!getUserVisibleHint()) {
            return;
        }
        // The shown device is read before loadDevices so the removed id can be compared with what
        // was on screen; only then is index 0 of the new list drawn. An empty srcId or the removal
        // of another device changes nothing on screen.
        if (presenter != null) {
            if (!TextUtils.isEmpty(srcId)) {
                Device curDevice = presenter.getDevice(presenter.getSelectedIndex());
                presenter.loadDevices();
                if (null != curDevice && srcId.equalsIgnoreCase(curDevice.getSrcId())) {
                    showDevice(0);
                }
            }
        }
    }

    @Override
    public void onDeviceAdded(String message) {
        if (!getUserVisibleHint()) {
            return;
        }
        // The list is reloaded, but the screen is redrawn, from index 0, only when the reloaded
        // list is null or empty; otherwise the current device stays shown.
        if (presenter != null) {
            presenter.loadDevices();
            if (presenter.getDevices() == null || presenter.getDevices().isEmpty()) {
                showDevice(0);
            }
        }
    }

    @Override
    public BaseFragment getFragment() {
        return this;
    }

    /**
     * getString needs the fragment attached, so a detached fragment gets "" instead.
     */
    private String getStringOrEmpty(int res) {
        return isAdded() ? getString(res) : "";
    }

    /**
     * Icon for the same status cases as serviceStatusText.
     */
    private int serviceStatusIcon(int status) {
        switch (status) {
            case 4:
                return R.drawable.shape_event_status_unopen;
            case 3:
                return R.drawable.shape_event_status_expired;
            default:
                return R.drawable.shape_event_status_using;
        }
    }
}
