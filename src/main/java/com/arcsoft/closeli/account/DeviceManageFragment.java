/*
 * onCreateView sets up a RecyclerAdapter over the devices field, and because the adapter holds
 * that same list object, onResume refills it in place and calls refresh rather than handing over a
 * new list. The adapter has no header rows, so each position is the device at that index. A tap
 * passes the device to openSettings, which builds a hybrid web intent. onResume depends on adapter
 * and emptyView, which onCreateView assigns earlier in the fragment lifecycle.
 */
package com.arcsoft.closeli.account;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.arcsoft.closeli.AppConfig;
import com.arcsoft.closeli.adapter.BaseViewHolder;
import com.arcsoft.closeli.adapter.RecyclerAdapter;
import com.arcsoft.closeli.adapter.ViewHolderFactory;
import com.arcsoft.closeli.utils.WebActivityIntents;
import com.pixplus.aws.R;
import com.privarex.devicecomponents.Device;
import com.privarex.devicecomponents.DeviceManager;
import com.v2.clhttpclient.AppContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Device management: every device of the account with its name and online state; a tap opens
 * that device's settings. The list is read again on every resume, so renamed, added or removed
 * devices show.
 */
public class DeviceManageFragment extends BaseFragment {
    /**
     * Shared with the adapter, so it is cleared and refilled, never replaced.
     */
    private final List<Device> devices = new ArrayList<>();
    private RecyclerAdapter<Device> adapter;
    private View emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_device_manage, container, false);
        emptyView = root.findViewById(R.id.tv_device_manage_empty);
        RecyclerView list = (RecyclerView) root.findViewById(R.id.rv_device_manage);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The factory returns a DeviceHolder for any view type it is asked for.
        adapter = new RecyclerAdapter<>(getActivity(), devices, new ViewHolderFactory() {
            @Override
            public BaseViewHolder create(ViewGroup parent, int viewType) {
                return new DeviceHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_device_manage, parent, false));
            }
        });
        adapter.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener<Device>() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, int position, Device device) {
                // getItem returns null for a position outside the list, so a tap that lands
                // mid-change does nothing.
                if (device != null) {
                    openSettings(device);
                }
            }

            // The adapter still reports the long press as handled, so it does nothing and does not
            // fall through to a click.
            @Override
            public void onItemLongClick(RecyclerView.ViewHolder holder, int position, Device device) {
            }
        });
        list.setAdapter(adapter);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing first drops devices that have been removed. A null list from the manager leaves
        // the list empty, and the empty view is shown.
        devices.clear();
        List<Device> all = DeviceManager.getInstance().getDevices();
        if (all != null) {
            devices.addAll(all);
        }
        adapter.refresh();
        emptyView.setVisibility(devices.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void openSettings(Device device) {
        // Third-party builds carry a per-device token; all others use the account token.
        String token = AppConfig.isThirdParty ? device.getToken() : AppContext.getInstance().getToken();
        // The device's source id, channel number and parent MAC go with the token, so the settings
        // page opens for that exact device.
        startActivity(WebActivityIntents.createHybridWebIntent(getActivity(), device.getSrcId(), token,
                device.getChannelNo(), device.getParentMac()));
    }

    /**
     * Shows a device's name and whether it is online.
     */
    private static class DeviceHolder extends BaseViewHolder<Device> {
        private final TextView nameView;
        private final TextView statusView;

        DeviceHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_device_manage_name);
            statusView = (TextView) itemView.findViewById(R.id.tv_device_manage_status);
        }

        @Override
        public void bind(int position, Device device) {
            // The base bind records the position and data before the views are filled.
            super.bind(position, device);
            if (device == null) {
                return;
            }
            nameView.setText(device.getName());
            // Passes a string resource id, so setText resolves the online or offline text.
            statusView.setText(device.isOnline() ? R.string.device_manage_online : R.string.device_manage_offline);
        }
    }
}
