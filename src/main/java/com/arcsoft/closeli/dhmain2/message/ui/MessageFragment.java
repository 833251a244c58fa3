/*
 * Shows one device's events from the start of today and opens playback on tap. onCreateView reads
 * the arguments, builds the views and the adapter, creates the TimelineModel with this fragment as
 * its listener, then calls loadDevices. loadDevices fills the device list, either the one device
 * looked up for ".src" or the DeviceManager list, and calls loadEvents. loadEvents clears the
 * shown events and asks the model for the timeline of the selected device. The model's callbacks
 * fill the events list and stop the spinner. selectedIndex is shared by the header tap, loadEvents
 * and openPlayback.
 */
package com.arcsoft.closeli.dhmain2.message.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.arcsoft.closeli.account.BaseFragment;
import com.arcsoft.closeli.adapter.BaseViewHolder;
import com.arcsoft.closeli.adapter.RecyclerAdapter;
import com.arcsoft.closeli.adapter.ViewHolderFactory;
import com.arcsoft.closeli.dhlive.DHRefactorPlayerActivity;
import com.arcsoft.closeli.dhmain2.ContentActivity;
import com.arcsoft.closeli.dhmain2.DeviceLookup;
import com.arcsoft.closeli.dhmain2.SubPageHost;
import com.arcsoft.closeli.dhmain2.clipstats.TimelineContract;
import com.arcsoft.closeli.dhmain2.clipstats.TimelineModel;
import com.arcsoft.closeli.dhmain2.message.model.MessageEvent;
import com.arcsoft.closeli.utils.TimeUtils;
import com.pixplus.aws.R;
import com.privarex.devicecomponents.Device;
import com.privarex.devicecomponents.DeviceManager;
import com.v2.clhttpclient.api.model.ClipStorageResult;
import com.v2.clhttpclient.api.model.ClipSumResult;
import com.v2.clhttpclient.api.model.EventInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Today's event messages of one device, newest first; a tap plays the event back. As the message
 * tab (no ".src" argument) it shows one device of the list at a time and the header switches to
 * the next; opened for a device (".src", ".CHANNEL_ID", ".fromplayer") it shows only that one.
 */
public class MessageFragment extends BaseFragment implements SubPageHost, TimelineContract.TimelineDataListener {
    /**
     * events is handed to the adapter and changed in place; every change is followed by
     * adapter.refresh().
     */
    private final List<Device> devices = new ArrayList<>();
    private final List<EventInfo> events = new ArrayList<>();
    /**
     * Index into devices. It is reset to 0 whenever the list no longer reaches it.
     */
    private int selectedIndex;
    private String srcId;
    private String channelId;

    private TimelineModel model;
    private RecyclerAdapter<EventInfo> adapter;
    private SwipeRefreshLayout refreshLayout;
    private TextView deviceText;
    private TextView emptyText;

    public static BaseFragment newInstance(Bundle args) {
        MessageFragment fragment = new MessageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_message, container, false);
        Bundle args = getArguments();
        if (args != null) {
            srcId = args.getString(".src");
            channelId = args.getString(".CHANNEL_ID");
        }
        // The back arrow shows only when the hosting ContentActivity is in player mode; a tap
        // finishes that activity.
        boolean ownPage = getActivity() instanceof ContentActivity && ((ContentActivity) getActivity()).isPlayerMode();
        View back = root.findViewById(R.id.iv_back);
        back.setVisibility(ownPage ? View.VISIBLE : View.GONE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });

        deviceText = (TextView) root.findViewById(R.id.tv_message_device);
        deviceText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cycling is allowed only in tab mode with more than one device, and it wraps.
                // With 3 devices, index 2 becomes (2+1)%3 = 0.
                if (TextUtils.isEmpty(srcId) && devices.size() > 1) {
                    selectedIndex = (selectedIndex + 1) % devices.size();
                    loadEvents();
                }
            }
        });
        emptyText = (TextView) root.findViewById(R.id.tv_message_empty);
        refreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadEvents();
            }
        });

        RecyclerView list = (RecyclerView) root.findViewById(R.id.message_list);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new RecyclerAdapter<>(getActivity(), events, new ViewHolderFactory() {
            @Override
            public BaseViewHolder create(ViewGroup parent, int viewType) {
                return new EventHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_event, parent, false));
            }
        });
        adapter.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener<EventInfo>() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, int position, EventInfo data) {
                openPlayback(data);
            }

            @Override
            public void onItemLongClick(RecyclerView.ViewHolder holder, int position, EventInfo data) {
            }
        });
        list.setAdapter(adapter);

        // The model is created after all views. loadEvents checks model and deviceText, so any
        // call made before this point does nothing.
        model = new TimelineModel();
        model.setListener(this);
        loadDevices();
        return root;
    }

    private void loadDevices() {
        devices.clear();
        if (!TextUtils.isEmpty(srcId)) {
            // The callback clears the list again before adding, so it holds at most this one
            // device. A null device leaves the list empty, and loadEvents then shows the no-device
            // text.
            DeviceLookup.findDevice(srcId, channelId, new DeviceLookup.DeviceCallback() {
                @Override
                public void onDevice(Device device) {
                    devices.clear();
                    if (device != null) {
                        devices.add(device);
                    }
                    selectedIndex = 0;
                    loadEvents();
                }
            });
            return;
        }
        List<Device> all = DeviceManager.getInstance().getDevices();
        if (all != null) {
            devices.addAll(all);
        }
        // A reload can shrink the list. For example, index 3 with only 2 devices left falls back
        // to 0.
        if (selectedIndex >= devices.size()) {
            selectedIndex = 0;
        }
        loadEvents();
    }

    private void loadEvents() {
        if (model == null || deviceText == null) {
            return;
        }
        // The previous device's events are cleared first, so they are not shown while the new load
        // runs.
        events.clear();
        adapter.refresh();
        // With no devices, the model is not called and the spinner is stopped at once.
        if (devices.isEmpty()) {
            deviceText.setText(R.string.message_no_device);
            emptyText.setVisibility(View.VISIBLE);
            refreshLayout.setRefreshing(false);
            return;
        }
        Device device = devices.get(selectedIndex);
        deviceText.setText(device.getName());
        refreshLayout.setRefreshing(true);
        model.setDevice(device);
        // The day start is taken from the current time on each load, so a refresh after midnight
        // asks for the new day.
        model.setStartTime(TimeUtils.getDayStart(System.currentTimeMillis()));
        model.loadTimeline();
    }

    /**
     * The player gets the selected device's srcId and the event's start time.
     */
    private void openPlayback(EventInfo event) {
        if (event == null || devices.isEmpty() || getActivity() == null) {
            return;
        }
        Intent intent = new Intent(getActivity(), DHRefactorPlayerActivity.class);
        intent.putExtra(".src", devices.get(selectedIndex).getSrcId());
        intent.putExtra(".EventStartTime", event.getStartTime());
        startActivity(intent);
    }

    @Override
    public void onEventsLoaded(List<EventInfo> loaded) {
        // Results can arrive after the fragment is detached; they are then dropped without
        // touching views.
        if (!isAdded()) {
            return;
        }
        events.clear();
        if (loaded != null) {
            events.addAll(loaded);
            // Newest first.
            Collections.sort(events, new Comparator<EventInfo>() {
                @Override
                public int compare(EventInfo a, EventInfo b) {
                    // The arguments are swapped to get descending order, so a start time of 200
                    // sorts before 100.
                    return Long.compare(b.getStartTime(), a.getStartTime());
                }
            });
        }
        adapter.refresh();
        emptyText.setVisibility(events.isEmpty() ? View.VISIBLE : View.GONE);
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onEventsAppended(List<EventInfo> more) {
        // More events are added at the end as they arrive, with no new sort and no change to the
        // empty text.
        if (more != null && isAdded()) {
            events.addAll(more);
            adapter.refresh();
        }
    }

    @Override
    public void onLoadStart() {
    }

    @Override
    public void onLoadEnd() {
        // Stops the spinner when a load ends.
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onStorageResult(ClipStorageResult result) {
    }

    @Override
    public void onSumResult(ClipSumResult result) {
    }

    @Override
    public BaseFragment getFragment() {
        return this;
    }

    @Override
    public void onDeviceAdded(String deviceId) {
        // Only tab mode follows device list changes. A non-null model means the views exist, so
        // loadDevices can update them.
        if (TextUtils.isEmpty(srcId) && model != null) {
            loadDevices();
        }
    }

    @Override
    public void onDeviceRemoved(String deviceId, String deviceMac, boolean isDelayOffline) {
        // Same rule as onDeviceAdded: a fixed-device page keeps its one device.
        if (TextUtils.isEmpty(srcId) && model != null) {
            loadDevices();
        }
    }

    /**
     * One event row: its kind label and its start time of day.
     */
    private static class EventHolder extends BaseViewHolder<EventInfo> {
        private final TextView typeView;
        private final TextView timeView;

        EventHolder(View itemView) {
            super(itemView);
            typeView = (TextView) itemView.findViewById(R.id.tv_event_type);
            timeView = (TextView) itemView.findViewById(R.id.tv_event_time);
        }

        @Override
        public void bind(int position, EventInfo data) {
            super.bind(position, data);
            if (data == null) {
                return;
            }
            // The event-type code is mapped through MessageEvent, and unknown codes show the Other
            // label. Code 13, for example, shows the motion label.
            typeView.setText(MessageEvent.fromCode(data.getEventType()).getLabelRes());
            // Only the time of day is shown, such as "14:05:09".
            timeView.setText(new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date(data.getStartTime())));
        }
    }
}
