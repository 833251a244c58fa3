/*
 * Lists the stored access-point cameras and connects to one when it is tapped. The list is
 * refilled from ApCameraManager on every resume. A tap on a CameraInfoItem first checks that the
 * phone's Wi-Fi SSID matches the camera's srcId. It then fetches device info, verifies the stored
 * account and password, saves the new key3 and opens the player. Two runnables posted on emptyView
 * at tap time drive the wait: progress appears after 500 ms and a failure dialog after 30 s.
 * cancelTimeouts removes both on success, failure or SSID mismatch.
 */
package com.arcsoft.closeli.aplink;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.arcsoft.closeli.account.BaseFragment;
import com.arcsoft.closeli.adapter.ListItemAdapter;
import com.arcsoft.closeli.adapter.ListItemHolder;
import com.arcsoft.closeli.dhlive.DHRefactorPlayerActivity;
import com.arcsoft.closeli.dhmain2.item.CameraInfoItem;
import com.arcsoft.closeli.dhmain2.item.CameraListItem;
import com.arcsoft.closeli.utils.CommonDialog;
import com.arcsoft.closeli.utils.DialogBuilder;
import com.arcsoft.closeli.utils.TimeUtils;
import com.arcsoft.closeli.utils.WebActivityIntents;
import com.h.a.p2p.SessionRouter;
import com.pixplus.aws.R;
import com.v2.clsdk.apdevice.ApCallback;
import com.v2.clsdk.apdevice.ApDeviceClient;
import com.v2.clsdk.apdevice.model.CLXApGetDeviceInfoResult;
import com.v2.clsdk.apdevice.model.CLXApVerifyResult;

import java.util.ArrayList;
import java.util.List;

public class APListFragment extends BaseFragment {
    /**
     * Passed to DeviceAdapter's constructor. refreshDevices refills this same list in place
     * instead of replacing it.
     */
    private List<CameraListItem> devices = new ArrayList<CameraListItem>();
    private DeviceAdapter deviceAdapter;
    private View emptyView;
    /**
     * Built on first failure and reused after that, so only one failure dialog exists.
     */
    private CommonDialog playFailDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_device_ap_list, container, false);
        initListView(rootView);
        return rootView;
    }

    private void initListView(View view) {
        ListView listView = (ListView) view.findViewById(R.id.listView);
        emptyView = view.findViewById(R.id.layEmpty);
        deviceAdapter = new DeviceAdapter();
        listView.setAdapter(deviceAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Rows that are not CameraInfoItem ignore taps.
                CameraListItem item = devices.get(position);
                if (item instanceof CameraInfoItem) {
                    // Scheduled before the SSID check. The mismatch path cancels them again
                    // straight away.
                    scheduleTimeouts();
                    CameraInfoItem camera = (CameraInfoItem) item;
                    String ssid = getCurrentSsid();
                    // String.contains tolerates the quotes that Android's getSSID puts around
                    // names. For example, srcId CAM_AP with SSID "CAM_AP" in quotes connects,
                    // while SSID "HomeNet" shows the dialog. An empty srcId always shows it, and
                    // an empty SSID skips the comparison.
                    if (TextUtils.isEmpty(camera.getSrcId()) ||
                            (!TextUtils.isEmpty(ssid) && !ssid.contains(camera.getSrcId()))) {
                        showConnectWifiDialog(camera.getSrcId());
                    } else {
                        // Subtitle and description hold the account and password saved by an
                        // earlier successful verification.
                        connectAndVerify(camera.getSrcId(), camera.getName(), camera.getSubtitle(), camera.getDescription());
                    }
                }
            }
        });
    }

    /**
     * Runs 500 ms after a tap and shows progress, so an outcome that cancels it sooner shows no
     * spinner at all. It does nothing once the fragment is detached.
     */
    Runnable hideLoadingTask = new Runnable() {
        @Override
        public void run() {
            if (APListFragment.this.getActivity() == null) return;
            TimeUtils.showProgress(APListFragment.this.getActivity());
        }
    };

    /**
     * Fires 30 s after a tap unless an outcome has removed it, and shows the failure dialog.
     */
    Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            showPlayFailDialog();
        }
    };

    private void scheduleTimeouts() {
        // Both are posted on emptyView so that removeCallbacks on the same view can withdraw them.
        emptyView.postDelayed(hideLoadingTask, 500);
        emptyView.postDelayed(timeoutTask, 30 * 1000);
    }

    /**
     * Called on success, on failure and on SSID mismatch. It removes both pending runnables and hides
     * progress.
     */
    private void cancelTimeouts() {
        emptyView.removeCallbacks(hideLoadingTask);
        emptyView.removeCallbacks(timeoutTask);
        TimeUtils.dismissProgress();
    }

    private void connectAndVerify(final String srcId, final String name, final String account, final String password) {
        // Dialog and player work below go through runOnUiThread rather than assuming the SDK
        // callback thread.
        ApDeviceClient.getInstance().getDeviceInfo(new ApCallback<CLXApGetDeviceInfoResult>() {
            @Override
            public void onResult(final CLXApGetDeviceInfoResult response) {
                // On failure showPlayFailDialog removes both pending runnables and hides
                // progress.
                if (response == null || response.getCode() != 0) {
                    showPlayFailDialog();
                } else {
                    // srcId and name come from the list row, and address and keys come from the
                    // fresh reply.
                    final CameraInfoItem cameraInfo = CameraInfoItem.fromApDeviceInfo(srcId, name, response);
                    ApDeviceClient.getInstance().verify(account, password, cameraInfo.getIv(), cameraInfo.getKey(),
                            cameraInfo.getIp2(), cameraInfo.getPort2(), new ApCallback<CLXApVerifyResult>() {
                                @Override
                                public void onResult(CLXApVerifyResult response) {
                                    if (response == null || response.getCode() != 0) {
                                        showPlayFailDialog();
                                    } else {
                                        cancelTimeouts();
                                        cameraInfo.setSubtitle(account);
                                        cameraInfo.setDescription(password);
                                        // The new key3 is saved before the player opens, and the
                                        // player receives it as ".AP_KEY3".
                                        cameraInfo.setLight(response.getKey3());

                                        ApCameraManager.getInstance().updateCamera(cameraInfo);
                                        openPlayer(cameraInfo);
                                    }
                                }
                            });
                }
            }
        });
    }

    private void showPlayFailDialog() {
        // Returns early if the dialog is already up, so a timeout after a failure reply, or the
        // reverse, does not show it twice.
        if (playFailDialog != null && playFailDialog.isShowing()) return;
        if (getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (playFailDialog == null) {
                    // context comes from BaseFragment. The positive button opens the AP add flow.
                    playFailDialog = DialogBuilder.with(context)
                            .setTitle(R.string.ap_play_fail_title)
                            .setMessage(getResources().getString(R.string.ap_play_fail))
                            .setPositiveButton(R.string.ap_readd, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    startActivity(WebActivityIntents.createApLinkAddIntent(getActivity()));
                                    dialogInterface.dismiss();
                                }
                            }).setNegativeButton(R.string.common_cancel, null).create();
                }
                playFailDialog.show();
                // Cancelling after show removes the still-pending timeout, so the dialog is not
                // triggered a second time.
                cancelTimeouts();
            }
        });
    }

    private void openPlayer(final CameraInfoItem camera) {
        if (getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The device is registered with SessionRouter before the player starts, as in
                // APConnectActivity. Unlike there, the hosting activity stays open.
                SessionRouter.getInstance().addDevice(camera.getMac2(), camera.getIp2(), camera.getPort2(),
                        camera.getIv(), camera.getKey(), camera.getLight());
                Intent intent = new Intent(context, DHRefactorPlayerActivity.class);
                intent.putExtra(".src", camera.getMac2());
                intent.putExtra(".AP_KEY3", camera.getLight());
                startActivity(intent);
            }
        });
    }

    private void showConnectWifiDialog(String ssid) {
        // No connection is attempted on a mismatch, so the pending progress and timeout are
        // withdrawn.
        cancelTimeouts();
        DialogBuilder.with(context)
                .setTitle(R.string.ap_play_fail_title)
                .setMessage(getResources().getString(R.string.ap_appconnect_wifi, ssid))
                .setPositiveButton(R.string.live_dialog_introduce_timeline_know, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    private String getCurrentSsid() {
        WifiManager wifiMgr = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Returns the SSID string of the current connection as WifiManager reports it.
        return wifiMgr.getConnectionInfo().getSSID();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refilled on every resume so that cameras saved or renamed elsewhere appear when the user
        // comes back.
        refreshDevices();
    }

    private void refreshDevices() {
        devices.clear();
        devices.addAll(ApCameraManager.getInstance().getCameras());
        deviceAdapter.notifyDataSetChanged();
        // The empty view shows only when the store has no cameras.
        emptyView.setVisibility(devices.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private class DeviceAdapter extends ListItemAdapter {
        DeviceAdapter() {
            super(devices, 1);
        }

        @Override
        public ListItemHolder createHolder(CameraListItem item) {
            // Every row uses ApCameraItemHolder whatever the item.
            return new ApCameraItemHolder();
        }
    }
}
