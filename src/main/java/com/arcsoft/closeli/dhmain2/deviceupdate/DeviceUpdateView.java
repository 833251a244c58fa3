/*
 * Drives the status strip of a camera list row. bind looks up the child views and sends their
 * clicks to one shared listener. bindDevice, setStatus and showUpdateOffline then pass a status to
 * applyStatus, which resets the children to a baseline and adjusts them for that status. The last
 * status is kept in currentStatus, and the shared listener reads it to pick the action reported to
 * the ActionListener. The update-result methods log an analytics event and may show success or
 * failure dialogs.
 */
package com.arcsoft.closeli.dhmain2.deviceupdate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.arcsoft.closeli.AppConfig;
import com.arcsoft.closeli.dhmain2.viewholder.CameraViewHolder;
import com.arcsoft.closeli.utils.DialogBuilder;
import com.arcsoft.closeli.utils.WebActivityIntents;
import com.privarex.event.EventBusProvider;
import com.privarex.devicecomponents.Device;
import com.privarex.devicecomponents.Device.Status;
import com.pixplus.aws.R;

import java.util.HashMap;
import java.util.Map;

public class DeviceUpdateView {
    /**
     * Told when the update button or the failure dialog's retry button is pressed, and when
     * setContentVisible actually changes the row's visibility.
     */
    public interface UpdateListener {
        void onUpdateClicked();
        void onVisibilityChanged(boolean isVisible);
    }

    /**
     * Receives row actions. The returned boolean matters only for Trouble, where false makes the
     * row show its own disconnect dialog.
     */
    public interface ActionListener {
        boolean onAction(View v, CameraViewHolder.ActionType action);
    }

    private Context context;
    private View rootView;
    private ImageView iconView;
    private TextView statusText;
    private TextView wifiText;
    private Button updateCancelButton;
    private View turnOnButton;
    private Button updateButton;

    private View buttonsLayout;
    private View updateLayout;
    private TextView updateText;
    private ProgressBar progressBar;

    private ActionListener actionListener;
    private UpdateListener updateListener;
    /**
     * The last status given to applyStatus, possibly null. The click listener reads it, so a
     * reused row must be re-applied before its clicks map to the right action.
     */
    private Status currentStatus;

    private String srcId;
    /**
     * Set from dev.isDvr() in bindDevice. openWifiSetup uses it, together with isChannelDevice, to
     * pick which setup page to open.
     */
    private boolean isSharedDevice;
    private boolean isChannelDevice;
    /**
     * Assigned only for DVRs (their own source id) and channels (their parent's source id). For
     * any other device it keeps the value left by an earlier bindDevice.
     */
    private String displayId;
    /**
     * Read by applyStatus, so setCanTurnOn must be called before the status is applied for it to
     * take effect.
     */
    private boolean canTurnOn;

    /**
     * Must be called first, because every other method uses the context or views found here. All
     * five clickable views share clickListener, which tells them apart by view id.
     */
    public void bind(View view, ActionListener actionListener) {
        context = view.getContext();

        rootView = view;
        this.actionListener = actionListener;
        iconView = (ImageView)rootView.findViewById(R.id.camera_item_iv_icon);
        statusText = (TextView)rootView.findViewById(R.id.camera_item_tv_icon);
        wifiText = (TextView)rootView.findViewById(R.id.camera_item_tv_change_wifi);
        updateCancelButton = (Button)rootView.findViewById(R.id.btnUpdateCancel);
        turnOnButton = rootView.findViewById(R.id.btnTurn);
        updateButton = (Button)rootView.findViewById(R.id.btnUpdate);

        buttonsLayout = rootView.findViewById(R.id.layButton);
        updateLayout = rootView.findViewById(R.id.layUpdate);
        updateText = (TextView)rootView.findViewById(R.id.txtUpdate);
        progressBar = (ProgressBar)rootView.findViewById(R.id.camera_item_pb_update_progress);

        iconView.setOnClickListener(clickListener);
        wifiText.setOnClickListener(clickListener);
        updateCancelButton.setOnClickListener(clickListener);
        updateButton.setOnClickListener(clickListener);
        turnOnButton.setOnClickListener(clickListener);
    }

    public void setUpdateListener(UpdateListener updateListener) {
        this.updateListener = updateListener;
    }

    public void setContentVisible(boolean isVisible) {
        // The XOR is true only when the current visibility differs from the request, so the
        // listener fires just on real changes. A GONE or INVISIBLE row both count as not visible.
        if (rootView.getVisibility() == View.VISIBLE ^ isVisible) {
            rootView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            if (updateListener != null) {
                updateListener.onVisibilityChanged(isVisible);
            }
        }
    }

    public void setProgress(int value) {
        progressBar.setProgress(value);
    }

    public void setCanTurnOn(boolean canTurnOn) {
        this.canTurnOn = canTurnOn;
    }

    public void setSrcId(String srcId) {
        this.srcId = srcId;
    }

    public void showUpdateOffline() {
        // The row is forced visible first. applyStatus then receives the off-by-update status with
        // canCamera true.
        setContentVisible(true);
        applyStatus(Status.CLDeviceInfoStatusOffByUpdate, false, false, false, true);
    }

    public void bindDevice(Device dev, boolean isUpdatingOffLine, boolean canCamera) {
        this.srcId = dev.getSrcId();
        this.isSharedDevice = dev.isDvr();
        this.isChannelDevice = dev.isDvrChannel();
        // The DVR check comes first. A device that is neither a DVR nor a channel leaves displayId
        // unchanged.
        if (isSharedDevice) {
            displayId = dev.getSrcId();
        } else if (this.isChannelDevice) {
            displayId = dev.getParentSrcId();
        }

        // The bar is updated only while downloading or installing. Other statuses leave it at its
        // last value.
        if (dev.getDeviceStatus() == Status.CLDeviceInfoStatusUpdateIsDowning ||
                dev.getDeviceStatus() == Status.CLDeviceInfoStatusUpdateInstalling) {
            progressBar.setProgress(dev.getUpdateProgress());
        }

        // The private-share flag becomes applyStatus's isShareDevice, and isUpdatingOffLine
        // becomes its isFreeMedia.
        applyStatus(dev.getDeviceStatus(), dev.isForceUpdate(), isUpdatingOffLine, dev.isPrivateShare(), canCamera);
    }

    public void setStatus(Status status, boolean isShareDevice) {
        // Applies a status with no force-update or free-media handling, and with the camera check
        // passing.
        applyStatus(status, false, false, isShareDevice, true);
    }

    public Status getStatus() {
        return currentStatus;
    }

    /**
     * Every call starts from the same baseline: the row, the status text and the button row are
     * shown, while the wifi link, both update buttons, the progress layout and the turn-on button
     * are hidden. Each case then changes only what its status needs, so the result never depends
     * on the previous status. A null status, a status with no case, or HasUpdate with canCamera
     * false hides the whole row.
     */
    public void applyStatus(Status status, boolean isForceUpdate, boolean isFreeMedia, boolean isShareDevice, boolean canCamera) {
        currentStatus = status;
        // Example: HasUpdate with canCamera false hides the row here. HasUpdate with canCamera
        // true but isFreeMedia true is hidden later, inside the switch.
        boolean shouldHide = !canCamera && Status.CLDeviceInfoStatusHasUpdate == status;
        boolean shouldShow = status != null && !shouldHide;

        if (shouldShow) {
            rootView.setVisibility(View.VISIBLE);
            statusText.setVisibility(View.VISIBLE);
            wifiText.setVisibility(View.GONE);
            updateCancelButton.setVisibility(View.GONE);
            updateButton.setVisibility(View.GONE);

            buttonsLayout.setVisibility(View.VISIBLE);
            updateLayout.setVisibility(View.GONE);
            turnOnButton.setVisibility(View.GONE);
            // The turn-off case replaces the icon's listener; a reused row gets the shared one back.
            iconView.setOnClickListener(clickListener);

            // status is known to be non-null here, so switching on it cannot throw.
            switch(status) {
                case CLDeviceInfoStatusHasUpdate://有更新
                    if (isFreeMedia) {
                        rootView.setVisibility(View.GONE);
                    } else {
                        iconView.setImageResource(R.drawable.list_status_update);
                        String statusDesc = context.getResources().getString(R.string.homepage_device_newversion);
                        statusText.setText(statusDesc);
                        // The update buttons appear only when isShareDevice is false. The
                        // next-time button is left hidden when the update is forced.
                        if (!isShareDevice) {
                            updateButton.setVisibility(View.VISIBLE);
                            updateCancelButton.setVisibility(isForceUpdate ? View.GONE : View.VISIBLE);
                        }
                    }
                    break;
                case CLDeviceInfoStatusUpdateIsDowning://下载中
                    // Downloading and installing both swap the button row for the progress layout.
                    // They differ only in the progress label.
                    buttonsLayout.setVisibility(View.GONE);
                    updateLayout.setVisibility(View.VISIBLE);
                    iconView.setImageResource(R.drawable.list_status_update);
                    String mStatusDesc = context.getResources().getString(R.string.homepage_updating_tips);
                    statusText.setText(mStatusDesc);
                    String updateDesc = context.getResources().getString(R.string.homepage_update_downloading);
                    updateText.setText(updateDesc);
                    break;
                case CLDeviceInfoStatusUpdateInstalling:
                    buttonsLayout.setVisibility(View.GONE);
                    updateLayout.setVisibility(View.VISIBLE);
                    iconView.setImageResource(R.drawable.list_status_update);
                    mStatusDesc = context.getResources().getString(R.string.homepage_updating_tips);
                    statusText.setText(mStatusDesc);
                    updateDesc = context.getResources().getString(R.string.homepage_update_installing);
                    updateText.setText(updateDesc);
                    break;
                case CLDeviceInfoStatusOffByUpdate:
                    buttonsLayout.setVisibility(View.GONE);
                    updateLayout.setVisibility(View.VISIBLE);
                    iconView.setImageResource(R.drawable.list_status_update);
                    mStatusDesc = context.getResources().getString(R.string.homepage_updating_tips);
                    statusText.setText(mStatusDesc);
                    // The progress layout is hidden again, so in this state both the button row
                    // and the progress area end up hidden.
                    updateLayout.setVisibility(View.GONE);
                    break;
                case CLDeviceInfoStatusSleep://休眠
                    iconView.setImageResource(R.drawable.list_dormant_n);
                    String sleepDesc = context.getResources().getString(R.string.tip_sleep);
                    statusText.setText(sleepDesc);
                    wifiText.setText(context.getResources().getString(R.string.click_wakeup));
                    // The wifi link becomes a wake-up prompt, and clickListener maps it to the
                    // Sleep action.
                    wifiText.setVisibility(View.VISIBLE);
                    break;
                case CLDeviceInfoStatusOffline://离线
                    iconView.setImageResource(R.drawable.list_offline_n);
                    String onTxt = context.getResources().getString(R.string.homepage_camera_list_disconnect);
                    statusText.setText(onTxt);
                    wifiText.setText(context.getResources().getString(R.string.homepage_trouble_shoot));
                    // The troubleshooting link is hidden when the device can be turned on or the
                    // isShareDevice flag is set.
                    wifiText.setVisibility(canTurnOn || isShareDevice ? View.GONE : View.VISIBLE);
                    break;
                case CLDeviceInfoStatusTurnOff://设备关机
                    iconView.setImageResource(R.drawable.list_staus_turnoff);
                    String txt = context.getResources().getString(R.string.homepage_device_close);
                    statusText.setText(txt);
                    // Only here does an icon tap report TurnOn directly, bypassing clickListener.
                    // In every other turn-off case the icon is made unclickable.
                    if (canTurnOn && !isShareDevice) {
                        iconView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (null != actionListener) {
                                    actionListener.onAction(view, CameraViewHolder.ActionType.TurnOn);
                                }
                            }
                        });

                        statusText.setText(context.getResources().getString(R.string.live_click_open_device));
                        turnOnButton.setVisibility(View.GONE);
                    } else {
                        iconView.setOnClickListener(null);
                    }
                    break;
                case CLDeviceInfoStatusBusy://占用
                    iconView.setImageResource(R.drawable.list_staus_occupy);
                    String busyTxt = context.getResources().getString(R.string.homepage_device_occupy);
                    statusText.setText(busyTxt);
                    break;
                case CLDeviceInfoStatusUnUsed://未使用
                    // While this status is current, icon taps report UnUsed through clickListener.
                    iconView.setImageResource(R.drawable.equipment_refresh_n);
                    String refreshTxt = context.getResources().getString(R.string.live_click_refresh_device);
                    statusText.setText(refreshTxt);
                    break;
                default:
                    rootView.setVisibility(View.GONE);
                    break;
            }
        } else {
            rootView.setVisibility(View.GONE);
        }
    }

    /**
     * The icon reacts only in the UnUsed state. The wifi link picks UnUsed, Sleep or Trouble from
     * currentStatus.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();

            switch(id) {
                case R.id.camera_item_iv_icon:
                    if (Status.CLDeviceInfoStatusUnUsed == currentStatus) {
                        if (actionListener != null) {
                            actionListener.onAction(v, CameraViewHolder.ActionType.UnUsed);
                        }
                    }
                    break;
                case R.id.camera_item_tv_change_wifi:
                    if (Status.CLDeviceInfoStatusUnUsed == currentStatus) {
                        if (actionListener != null) {
                            actionListener.onAction(v, CameraViewHolder.ActionType.UnUsed);
                        }
                    } else if (Status.CLDeviceInfoStatusSleep == currentStatus) {
                        if (actionListener != null) {
                            actionListener.onAction(v, CameraViewHolder.ActionType.Sleep);
                        }
                    } else {
                        if (actionListener != null) {
                            // Trouble is offered to the listener first. If the listener returns
                            // false, or there is no listener, the row shows its own disconnect
                            // dialog.
                            if (!actionListener.onAction(v, CameraViewHolder.ActionType.Trouble)) {
                                showDisconnectDialog();
                            }
                        } else {
                            showDisconnectDialog();
                        }
                    }

                    break;
                case R.id.btnUpdateCancel:
                    if (actionListener != null) {
                        actionListener.onAction(v, CameraViewHolder.ActionType.UpdateNextTime);
                    }
                    break;
                case R.id.btnTurn:
                    if (actionListener != null) {
                        actionListener.onAction(v, CameraViewHolder.ActionType.TurnOn);
                    }
                    break;
                case R.id.btnUpdate:
                    // The update button notifies both listeners, UpdateListener first.
                    if (updateListener != null) {
                        updateListener.onUpdateClicked();
                    }
                    if (actionListener != null) {
                        actionListener.onAction(v, CameraViewHolder.ActionType.Update);
                    }
                    break;
            }
        }
    };

    private void showDisconnectDialog() {
        // Three message lines joined by newlines. The dialog below is not cancelable, so the user
        // must choose re-add wifi or close.
        String warningMessage = String.format("%s\n%s\n%s",
                context.getString(R.string.homepage_device_disconnect_1),
                context.getString(R.string.homepage_device_disconnect_2),
                context.getString(R.string.homepage_device_disconnect_3));
        Dialog dialog = DialogBuilder.from(context).setTitle(R.string.homepage_camera_disconnected)
                .setMessage(warningMessage)
                .setPositiveButton(R.string.homepage_trouble_dialog_re_adding_wifi, new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openWifiSetup();
                        dialog.dismiss();
                    }
                }).setNegativeButton(R.string.setting_monitor_close_item, null).create();

        dialog.setCancelable(false);
        dialog.show();
    }

    private void openWifiSetup() {
        // With an interval of 3, a web setup page is opened based on the device kind. A DVR uses
        // its source id, a channel uses its parent id (displayId), and any other device uses its
        // source id. Any other interval shows an informational dialog instead.
        if (AppConfig.getHeartbeatInterval() == 3) {
            Intent intent = null;
            if (isSharedDevice) {
                intent = WebActivityIntents.createDelayDeviceIntent(context, srcId);
            } else if (isChannelDevice) {
                intent = WebActivityIntents.createAddChildrenIntent(context, displayId);
            } else {
                intent = WebActivityIntents.createOtherDeviceIntent(context, srcId);
            }

            context.startActivity(intent);
        } else {
            showChangeWifiDialog();
        }
    }

    private void showChangeWifiDialog() {
        Dialog dialog = DialogBuilder.from(context).setTitle(context.getResources().getString(R.string.add_camera_change_wifi_network))
                .setMessage(context.getString(R.string.change_wifi_network_tip))
                .setPositiveButton(context.getResources().getString(R.string.common_btn_ok), new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();

        if (dialog != null) {
            dialog.setCancelable(true);
            dialog.show();
        }
    }

    /**
     * Logs the firmware-update result as false, then shows the failure dialog.
     */
    public void onUpdateFailed() {
        Map<String, String> kvs = new HashMap<String, String>();
        kvs.put("result", "false");
        EventBusProvider.getInstance().logEvent(context, "Screen_result_FW_update_in_setup", kvs, 0);
        showUpgradeFailedDialog();
    }

    public void onUpdateSucceeded() {
        Map<String, String> kvs = new HashMap<String, String>();
        kvs.put("result", "true");
        // Logs the result as true. The success dialog appears only when AppConfig.hideChinaMenu is
        // set.
        EventBusProvider.getInstance().logEvent(context, "Screen_result_FW_update_in_setup", kvs, 1);

        if (AppConfig.hideChinaMenu) {
            showUpdateSuccessDialog();
        }
    }

    private void showUpdateSuccessDialog() {
        Dialog dialog = DialogBuilder.from(context).setMessageTitle(R.string.homepage_dialog_update_success_title)
                .setMessageContent(R.string.homepage_dialog_update_success_content)
                .setPositiveButton(context.getString(R.string.homepage_dialog_update_button_ok), new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private void showUpgradeFailedDialog() {
        // The context is cast to Activity, so bind must have received a view whose context is an
        // Activity. Nothing is shown once that activity is finishing.
        if (context == null || ((Activity) context).isFinishing())
            return;
        final LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.mandatory_upgrade_failed_dialog_view, null);
        if (v == null) {
            return;
        }
        final Dialog progressDialog = DialogBuilder.from(context)
                .setTitle(context.getString(R.string.common_oh)).setContentView(v).create();
        progressDialog.setCancelable(false);
        progressDialog.show();

        // The help button and its divider are hidden, leaving the retry and later buttons.
        v.findViewById(
                R.id.mandatory_upgrade_failed_btn_gethelp)
                .setVisibility(View.GONE);
        v.findViewById(R.id.mandatory_upgrade_v_divider)
                .setVisibility(View.GONE);
        Button upgradeAgainButton = (Button) v
                .findViewById(R.id.mandatory_upgrade_failed_btn_try_again);
        // Retry restarts the update through UpdateListener, the same path as the row's update
        // button, then closes the dialog.
        upgradeAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (updateListener != null) {
                    updateListener.onUpdateClicked();
                }
                progressDialog.dismiss();
            }
        });
        View.OnClickListener cancelListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressDialog.dismiss();
            }
        };
        Button laterBtn = (Button) v
                .findViewById(R.id.mandatory_upgrade_failed_btn_later);
        laterBtn.setOnClickListener(cancelListener);

        // Test builds drop the retry button and its divider and relabel the later button as OK, so
        // the only choice left is to close.
        if (AppConfig.isTestPackage) {
            v.findViewById(R.id.mandatory_try_again_v_divider).setVisibility(View.GONE);
            upgradeAgainButton.setVisibility(View.GONE);
            laterBtn.setText(context.getResources().getString(R.string.common_btn_ok));
        }
    }
}
