/*
 * Shows settings for one AP camera, found in ApCameraManager by the ".src" argument; the activity
 * closes when no camera matches. On creation the stored values are shown at once, and a
 * device-info query then updates the camera, saves it and redraws the rows on the UI thread. Rows
 * open the rename screen (answered in onActivityResult), the password screen and the SD card
 * screen, and each passes the camera's mac2 as ".src". Delete asks for confirmation, removes the
 * camera, broadcasts ".DeleteCamera" locally and closes. The rotate switch sends a settings
 * request through DoorbellSettingsTask.
 */
package com.arcsoft.closeli.aplink;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.arcsoft.closeli.Logger;
import com.arcsoft.closeli.account.BaseFragment;
import com.arcsoft.closeli.aplink.helper.ApDeviceHelper;
import com.arcsoft.closeli.dhmain2.ContentActivity;
import com.arcsoft.closeli.dhmain2.item.CameraInfoItem;
import com.arcsoft.closeli.doorbell.DoorbellSettingsTask;
import com.arcsoft.closeli.doorbell.XmppSettingsRequest;
import com.arcsoft.closeli.setting.CameraSettingDeviceNameEditActivity;
import com.arcsoft.closeli.utils.DialogBuilder;
import com.arcsoft.closeli.utils.TimeUtils;
import com.arcsoft.closeli.widget.SettingItemView;
import com.privarex.devicecomponents.Device;
import com.p2p.core.protocol.P2PResponse;
import com.h.a.session.P2PSession;
import com.pixplus.aws.R;
import com.v2.clsdk.apdevice.ApDeviceManager;
import com.v2.clsdk.apdevice.ApResultCallback;
import com.v2.clsdk.apdevice.model.CLXApGetDeviceInfoResult;

public class ApSettingFragment extends BaseFragment {
    /**
     * Usually the same object held in ApCameraManager's list, since findCamera returns list
     * entries; handlers below read and change it.
     */
    private CameraInfoItem camera;
    private SettingItemView nameItem, rotateItem;

    /**
     * Lets onActivityResult tell the rename screen's answer apart from other results.
     */
    private final int requestCode = 1000;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_device_ap_setting, container, false);
        if (getArguments() != null) {
            String deviceId = getArguments().getString(".src");
            camera = ApCameraManager.getInstance().findCamera(deviceId);
            if (camera == null && getActivity() != null) {
                // Returning null skips initViews, loadDeviceInfo and refreshViews, which all use
                // camera.
                getActivity().finish();
                return null;
            }
        }
        initViews(view);
        // The query starts before the first refreshViews, so stored values show right away and the
        // callback redraws them when fresh data arrives.
        loadDeviceInfo();
        refreshViews();
        return view;
    }

    private void refreshViews() {
        nameItem.setSubtitleTextRight(camera.getName());

        Logger.debug("APSettingFrag", ">>>>>>>" + camera.getSrcId());
        // The switch is on when the rotate setting contains "180". It can be changed only when the support
        // string mentions "rotate", in any case.
        rotateItem.setSwitchChecked(!TextUtils.isEmpty(camera.getRotate()) && camera.getRotate().contains("180"), false);
        rotateItem.setEnabled(!TextUtils.isEmpty(camera.getSupport()) && camera.getSupport().toLowerCase().contains("rotate"));
    }

    private void loadDeviceInfo() {
        TimeUtils.showLoading(getActivity());
        ApDeviceManager.getInstance().getDeviceInfo(new ApResultCallback<CLXApGetDeviceInfoResult>() {
            @Override
            public void onResult(CLXApGetDeviceInfoResult clxApGetDeviceInfoResult) {
                // Loading is hidden on every answer, failure included.
                TimeUtils.hideLoading();
                if (clxApGetDeviceInfoResult == null ||
                        clxApGetDeviceInfoResult.getCode() != 0) {
                    // On failure the stored values stay on screen unchanged.
                    return;
                }

                CameraInfoItem.refreshFrom(camera, clxApGetDeviceInfoResult);
                // The updated object is saved through updateCamera, so storage keeps what the
                // device reported.
                ApCameraManager.getInstance().updateCamera(camera);

                if (getActivity() != null) {
                    // The callback may arrive off the UI thread; views are only touched inside
                    // runOnUiThread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshViews();
                        }
                    });
                }
            }
        });
    }

    private void initViews(View view) {
        nameItem = (SettingItemView) view.findViewById(R.id.camera_setting_siv_name);
        nameItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The rename screen gets the current id and name, and its answer comes back
                // through onActivityResult with requestCode.
                startActivityForResult(new Intent(getActivity(), CameraSettingDeviceNameEditActivity.class).
                        putExtra(".src", camera.getMac2()).
                        putExtra(".devicename", camera.getName()), requestCode);
            }
        });

        view.findViewById(R.id.camera_setting_siv_pwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), ContentActivity.class).
                        putExtra(".fragmentType", 8).
                        putExtra(".src", camera.getMac2()));
            }
        });

        view.findViewById(R.id.camera_setting_siv_sdcard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), APSettingSDCardActivity.class)
                        .putExtra(".src", camera.getMac2()));
            }
        });

        view.findViewById(R.id.btnDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmRemoveCamera();
            }
        });
        rotateItem = (SettingItemView) view.findViewById(R.id.camera_setting_siv_rotate_canvas);
        // The row itself does not react to clicks; the rotation changes only through the switch
        // listener below.
        rotateItem.setClickable(false);
        rotateItem.setOnSwitchCheckedChangedListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setRotated(isChecked);
            }
        });
    }

    private void confirmRemoveCamera() {
        DialogBuilder.create(context).
                setMessage(getResources().getString(R.string.setting_remove_camera_title_ed, camera.getName())).
                setPositiveButton(R.string.common_btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The camera is removed from memory and storage before the broadcast, so
                        // listeners that reload the list no longer see it.
                        ApCameraManager.getInstance().removeCamera(camera.getMac2());

                        dialog.dismiss();

                        Intent broadcastIntent = new Intent(".DeleteCamera");
                        broadcastIntent.putExtra(".src", camera.getMac2());
                        // Listeners registered for ".DeleteCamera" receive the removed camera's id
                        // in ".src".
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(broadcastIntent);
                        getActivity().finish();
                    }
                }).
                setNegativeButton(R.string.common_cancel, null).
                build().show();
    }

    private void setRotated(boolean value) {
        Device device = ApDeviceHelper.getCurrentDevice();
        // 180 when on, 0 when off, matching the "180" that refreshViews looks for in the rotate
        // setting.
        int requiredStatus = value ? 180 : 0;
        XmppSettingsRequest settingsReq = new XmppSettingsRequest(23, requiredStatus, 0);
        // The target device comes from ApDeviceHelper, not from camera.
        settingsReq.setSrcId(device.getSrcId());
        settingsReq.setEncryptType(0);

        new DoorbellSettingsTask(device, settingsReq, new DoorbellSettingsTask.ResultCallback() {
            @Override
            public void onResult(String srcId, P2PSession session, P2PResponse resp) {
                // The response is only logged; neither the switch nor camera is changed here.
                Logger.debug("srcId is", srcId);
            }
        }).execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the request code and RESULT_OK must match.
        if (this.requestCode == requestCode && Activity.RESULT_OK == resultCode) {
            String deviceName = data.getStringExtra(".devicename");
            if (!TextUtils.isEmpty(deviceName)) {
                // The camera is renamed in memory and in storage. An empty name is ignored.
                camera.setName(deviceName);
                ApCameraManager.getInstance().renameCamera(camera.getMac2(), deviceName);
                // The subtitle is set directly instead of through refreshViews.
                nameItem.setSubtitleTextRight(deviceName);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
