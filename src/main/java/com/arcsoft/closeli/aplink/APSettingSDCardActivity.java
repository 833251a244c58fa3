/*
 * Shows the SD-card storage of the current device and lets the user format the card. If the device
 * supports an SD card, a RelaySession listener is registered and a 0x55 settings request is sent
 * through DoorbellSettingsTask. The first Setting event carrying a JsonResponse is taken as the
 * reply. Its "remain" and "total" entries are summed and shown as used and free text plus a
 * percentage bar. Formatting is confirmed in a dialog and sent as a 0x57 request, and on success
 * the display resets to an empty card.
 */
package com.arcsoft.closeli.aplink;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutCompat;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.arcsoft.closeli.doorbell.DoorbellSettingsTask;
import com.arcsoft.closeli.aplink.helper.ApDeviceHelper;
import com.arcsoft.closeli.utils.CommonDialog;
import com.arcsoft.closeli.utils.BaseActivity;
import com.arcsoft.closeli.utils.DialogBuilder;
import com.arcsoft.closeli.utils.TimeUtils;
import com.arcsoft.fullrelayjni.SDCardInfo;
import com.link.core.ConnectionManager;
import com.relay.client.message.JsonResponse;
import com.relay.client.message.P2PResponse;
import com.relay.client.message.P2PRequest;
import com.h.a.session.NotificationHub;
import com.h.a.session.RelaySession;
import com.h.a.session.P2PSession;
import com.privarex.devicecomponents.Device;
import com.pixplus.aws.R;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class APSettingSDCardActivity extends BaseActivity {
    private ImageView backButton;
    private TextView  titleText;
    private RelativeLayout formatContainer;

    private LinearLayoutCompat sdCardLayout;
    private LinearLayoutCompat noDataLayout;

    /**
     * Read once in initViews. Both the storage query and the format request target this device.
     */
    private Device deviceInfo;
    /**
     * A fresh instance is made per storage request. It holds the summed free and total sizes, and
     * a successful format sets free equal to total.
     */
    private SDCardInfo.SDCardUsage sdCardUsage;
    private CommonDialog formatDialog;
    private AppCompatTextView remainingSpaceText;
    private ProgressBar spaceProgressBar;
    /**
     * Holds the registered listener so onDestroy can unregister it if no reply has arrived.
     */
    private RelaySession storageSession;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ap_setting_sdcard_layout);
        initViews();
    }

    @Override
    protected void onDestroy() {
        if (storageSession != null) {
            ConnectionManager.getInstance().removeListener(storageSession);
            storageSession = null;
        }
        super.onDestroy();
    }

    /**
     * 初始化相关的视图
     */
    private void initViews() {
        deviceInfo = ApDeviceHelper.getCurrentDevice();
        sdCardLayout = findViewById(R.id.ap_setting_sdcard_layout_ll);
        noDataLayout = findViewById(R.id.ap_setting_sdcard_no_data_layout_ll);

        backButton = findViewById(R.id.left_action_iv);
        titleText = findViewById(R.id.center_title_tv);

        remainingSpaceText = findViewById(R.id.sd_card_remaining_space_tv);
        spaceProgressBar = findViewById(R.id.sd_card_remaining_space_scale_pb);
        formatContainer = findViewById(R.id.format_memory_card_container_rl);

        titleText.setText(getString(R.string.setting_device_storage));
        backButton.setOnClickListener(view -> {
            finish();
        });
        updateVisibility();
    }

    /**
     * 更新相关的视图
     */
    private void updateVisibility() {
        // Devices without SD support get the no-data layout, and no request or format handler is
        // set up.
        if (deviceInfo.isSupportSdcard()) {
            sdCardLayout.setVisibility(View.VISIBLE);
            noDataLayout.setVisibility(View.GONE);

            requestStorageInfo();
        } else {
            noDataLayout.setVisibility(View.VISIBLE);
            sdCardLayout.setVisibility(View.GONE);
        }
    }


    /**
     * 请求设备的存储空间
     */
    private void requestStorageInfo() {
        sdCardUsage = new SDCardInfo.SDCardUsage();
        RelaySession session = new RelaySession() {
            @Override
            public void dispatch(NotificationHub.EventType eventType, Object eventValue, Map<String, String> header) {
                // Events that are not Setting, or values that are not a JsonResponse, are ignored,
                // and the listener stays registered.
                if (eventType != NotificationHub.EventType.Setting || !(eventValue instanceof JsonResponse)) {
                    return;
                }

                // Unregistering first means only one reply is processed. The progress dialog shown
                // after the request is dismissed here.
                ConnectionManager.getInstance().removeListener(this);
                TimeUtils.dismissProgress();

                String json = ((JsonResponse) eventValue).getJson();
                if (!TextUtils.isEmpty(json)) {
                    try {
                        JSONArray array = new JSONArray(json);
                        // Sizes are reset before summing. For example,
                        // [{"remain":100,"total":400},{"remain":50,"total":100}] gives free 150
                        // and total 500.
                        sdCardUsage.freesize = sdCardUsage.totalsize = 0;

                        int count = array.length();
                        for (int i = 0; i < count; i++) {
                            JSONObject jsonObject = array.getJSONObject(i);
                            // getLong throws if a key is missing. The catch below then leaves the
                            // display unchanged.
                            sdCardUsage.freesize += jsonObject.getLong("remain");
                            sdCardUsage.totalsize += jsonObject.getLong("total");
                        }
                        refreshSpaceDisplay();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void notify(String s, String s1) {

            }

            @Override
            public void notifyStatus(String s, String s1, Object o) {

            }

            @Override
            public void notifyEvent(String s, String s1, Object o) {

            }
        };
        // The listener is registered before the request is sent, so an early reply is not missed.
        ConnectionManager.getInstance().addListener(session);
        storageSession = session;


        P2PRequest request = new P2PRequest(1792, 0x55);
        request.setTimeout(0);

        // A null callback is passed because the reply is picked up by the session listener above.
        new DoorbellSettingsTask(deviceInfo, request, null).execute();
        TimeUtils.showProgressDialog(this, getString(R.string.common_connecting_msg), true);

        // The format handler is attached only on the SD-capable path.
        formatContainer.setOnClickListener(view -> {
            formatDialog = DialogBuilder.with(this)
                    .setTitle(R.string.live_delete_timeline_tip)
                    .setNegativeButton(R.string.motion_region_cancel, (dialog, which) -> formatDialog.cancel())
                    .setPositiveButton(R.string.setting_face_got_it, (dialog, which) -> formatSdCard()).create();
            formatDialog.show();
        });
    }

    private void refreshSpaceDisplay() {
           // Used is total minus free, and the percentage is cut to an int. For total 500 and free
           // 150, used is 350 and the bar reads 70.
           long used = sdCardUsage.totalsize - sdCardUsage.freesize;
           int seek = (int) (((float) used / sdCardUsage.totalsize) * 100);

           String storage = String.format(getString(R.string.record_page_storage_local_content),
                   Formatter.formatFileSize(getApplicationContext(), used),
                   Formatter.formatFileSize(getApplicationContext(), sdCardUsage.freesize));
           // Any full-width comma in the formatted string becomes " / ".
           remainingSpaceText.setText(storage.replace("，", " / "));
           // On API 24 and later the bar animates to the new value.
           if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
               spaceProgressBar.setProgress(seek, true);
           } else {
               spaceProgressBar.setProgress(seek);
           }
    }

    //格式化设备的sd卡
    private void formatSdCard() {
        if (deviceInfo == null || isFinishing()) {
            return;
        }

        TimeUtils.showProgress(this);
        P2PRequest request = new P2PRequest(1793, 0x57);
        // A long timeout is set for the format, unlike the storage query, which uses 0.
        request.setTimeout(180000);

        DoorbellSettingsTask settingsTask = new DoorbellSettingsTask(deviceInfo, request, new DoorbellSettingsTask.ResultCallback() {

            @Override
            public void onComplete(String uuid, P2PSession session, P2PResponse response) {
                TimeUtils.dismissProgress();
                // A result code of 0 is success.
                if (response.getResultCode() == 0) {
                    JsonResponse jsonResponse = (JsonResponse) response;
                    // Checking for 0x57, the command of this request, keeps toasts limited to the
                    // format reply.
                    if (session.getCommand() == 0x57) {
                        if (sdCardUsage != null) {
                            // Only refreshed if a storage query ran. Setting free to total makes
                            // used 0 and the bar 0.
                            sdCardUsage.freesize = sdCardUsage.totalsize;
                            refreshSpaceDisplay();
                        }
                        TimeUtils.showTextToast(getApplicationContext(), getResources().getString(R.string.sdcard_status_operate_storage_format_success));
                    }
                } else {
                    if (session.getCommand() == 0x57) {
                        TimeUtils.showTextToast(getApplicationContext(), getResources().getString(R.string.sdcard_status_format_failed_et));
                    }
                }
            }
        });
        settingsTask.execute();
    }

}
