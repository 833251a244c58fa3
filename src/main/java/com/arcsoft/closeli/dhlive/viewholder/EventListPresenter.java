/*
 * Builds and drives the live-view event list inside a given container: a RecyclerView with one
 * head row, then either the last 12 hours of events or one placeholder item. The presenter is both
 * the state provider that rows read while binding and the click listener they report to. It passes
 * clicks on to the outer listener. updateVisibility decides whether the list appears and loads it.
 * pause, resume and reset change the state rows read, then refresh the adapter. On the first load,
 * it measures once whether the first two rows fit, and stores that answer in preferences for
 * statistics.
 */
package com.arcsoft.closeli.dhlive.viewholder;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.arcsoft.closeli.IPCamApplication;
import com.arcsoft.closeli.Logger;
import com.arcsoft.closeli.adapter.BaseViewHolder;
import com.arcsoft.closeli.adapter.RecyclerAdapter;
import com.arcsoft.closeli.adapter.ViewHolderFactory;
import com.arcsoft.closeli.data.EventItem;
import com.arcsoft.closeli.stats.StatUtils;
import com.arcsoft.closeli.storage.TimelineStore;
import com.arcsoft.closeli.utils.PrefsHelper;
import com.privarex.devicecomponents.Device;
import com.pixplus.aws.R;

import java.util.ArrayList;
import java.util.List;

public class EventListPresenter implements EventListContract.EventStateProvider, EventListContract.EventClickListener {
    private Device device;
    private ViewGroup container;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private boolean paused;
    /**
     * Set by the first event click; neither reset nor hide clears it.
     */
    private boolean hasSelection;
    private LayoutInflater inflater;
    private RecyclerAdapter adapter;
    private EventItem selectedEvent;

    private EventListContract.EventClickListener eventListener;

    public EventListPresenter(ViewGroup root, Device device, EventListContract.EventClickListener listener) {
        this.device = device;
        container = root;
        eventListener = listener;
        Context context = container.getContext();
        inflater = LayoutInflater.from(context);
        // Clears the container so it holds only this list.
        root.removeAllViews();
        recyclerView = (RecyclerView) inflater.inflate(R.layout.dh_ref_player_event_list, root, true).findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new RecyclerAdapter<EventItem>(context, null, new ViewHolderFactory() {
            @Override
            public BaseViewHolder create(ViewGroup parent, int viewType) {
                // Type 99996 gets the head row, type 1 the empty row, and every other type an
                // event row.
                if (99996 == viewType) {
                    View hc = inflater.inflate(R.layout.item_live_event_list_head, parent, false);
                    hc.setOnClickListener(headClickListener);
                    HeadViewHolder headViewHolder = new HeadViewHolder(hc);
                    headViewHolder.setStateProvider(EventListPresenter.this);
                    return headViewHolder;
                }
                if (1 == viewType) {
                    View view = inflater.inflate(R.layout.item_live_event_list_empty, parent, false);
                    return new EmptyViewHolder(view);
                } else {
                    View view = inflater.inflate(R.layout.item_live_event_list, parent, false);
                    // The whole event row uses headClickListener, so a tap outside the thumbnail
                    // only acts in SD-tip mode.
                    view.setOnClickListener(headClickListener);
                    EventViewHolder vh = new EventViewHolder(view);
                    vh.setStateProvider(EventListPresenter.this);
                    vh.setClickListener(EventListPresenter.this);
                    return vh;
                }
            }
        });
        adapter.setHeaderCount(1);
        recyclerView.setAdapter(adapter);
    }

    public void updateVisibility() {
        // Hidden when the device is not expired and plays from the SD card, or is expired and does
        // not. Shown and loaded otherwise: expired with SD shows the SD tip, and not expired
        // without SD shows events.
        final boolean singleSdCard = !device.isExpired() && device.isPlayRecordWithSDCard();
        final boolean expiredSdCard = device.isExpired() && !device.isPlayRecordWithSDCard();

        if (singleSdCard || expiredSdCard) {
            container.setVisibility(View.GONE);
        } else {
            container.setVisibility(View.VISIBLE);
            loadEvents();
        }
    }

    public void hide() {
        selectedEvent = null;
        container.setVisibility(View.GONE);
    }

    /**
     * Expired and playing from the SD card. This drives the placeholder item, the head tip and the
     * head click.
     */
    private boolean shouldShowSdTip() {
        return device.isExpired() && device.isPlayRecordWithSDCard();
    }

    public boolean isVisible() {
        return container.getVisibility() == View.VISIBLE;
    }

    public void loadEvents() {
        List<EventItem> events;

        if (shouldShowSdTip()) {
            // In SD-tip mode the list holds one item with no event info, which EventViewHolder
            // binds as its fixed placeholder.
            events = new ArrayList<>();
            events.add(new EventItem(0, 0, null));
        } else {
            final long endTime = System.currentTimeMillis();
            // events of the last 12 hours
            final long startTime = endTime - 43200000L;
            events = TimelineStore.getInstance().getEventsAfter(startTime);
            Logger.info("livingEvent", ">>>>>>>refreshTimeline:"+events.size());
            // An empty result is replaced by one item marked empty, so the list never shows only
            // the head.
            if (events.isEmpty()) {
                EventItem ge = new EventItem(0, 0, null);
                ge.setEmpty(true);
                events.add(ge);
            }
        }

        adapter.setData(events, true);

        // -1 means not yet known. The stored preference is read once per presenter, and the list
        // is measured only when that preference is also unset.
        if (-1 == showListState){
            final PrefsHelper prefs = PrefsHelper.getInstance(IPCamApplication.getAppContext(), "GeneralInfo");
            showListState = prefs.getInt(".SHOW_LIVE_EVET_LIST", -1);
            if(-1 == showListState) {
                // Measuring waits for the next layout pass, when rows exist. The listener removes
                // itself first, so it runs once.
                recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        int childTotalHeight = 0;
                        // Adds up the heights of positions 0 and 1, the head and the first item; a
                        // position with no view counts as 0.
                        for (int i = 0; i < 2; i++) {
                            View child = layoutManager.findViewByPosition(i);
                            if (null != child) {
                                Logger.info("livingEvent", ">>>>>>>childHeight:"+child.getHeight());
                                childTotalHeight += child.getHeight();
                            }
                        }
                        // For example, a 600px list with an 80px head and a 200px row totals 280,
                        // so it counts as full (1). The result is saved, so later presenters skip
                        // measuring.
                        boolean isFull = recyclerView.getHeight() >= childTotalHeight;
                        showListState = isFull ? 1 : 0;

                        prefs.putInt(".SHOW_LIVE_EVET_LIST", showListState).commit();
                        StatUtils.onEventFrom("36_live_event_list_show", isListFull() ? "full" : "none");
                        Logger.info("livingEvent", String.format("isFull=[%s], parentHeight=[%s], childTotalHeight=[%s]", isFull, recyclerView.getHeight(), childTotalHeight));
                    }
                });
            }
        }

    }

    @Override
    public Device getDevice() {
        return device;
    }

    @Override
    public EventItem getSelectedEvent() {
        return selectedEvent;
    }

    @Override
    public boolean isPlaybackPaused() {
        return paused;
    }

    @Override
    public boolean needsSdCardPlayback() {
        return shouldShowSdTip();
    }

    @Override
    public void onEventClick(EventItem event) {
        // The statistic is sent before the selection changes. Then the event is stored as selected
        // and not paused; rows show it as playing when they are next bound.
        StatUtils.onEventFrom("36_live_event_list_item_click", isListFull() ? "full" : "none");
        selectedEvent = event;
        hasSelection = true;
        paused = false;
        if (null != eventListener) {
            eventListener.onEventClick(event);
        }
    }

    @Override
    public void onHeadClick() {
        if (null != eventListener) {
            eventListener.onHeadClick();
        }
    }

    public boolean isListFull() {
        return 1 == showListState;
    }

    public boolean isSelected(EventItem event) {
        // Compares by event id; false when either item, or either item's event info, is null.
        return null != event && null != selectedEvent && null != event.getEventInfo() && null != selectedEvent.getEventInfo() && selectedEvent.getEventInfo().getEventId().equals(event.getEventInfo().getEventId());
    }

    public boolean hasSelection() {
        return hasSelection;
    }

    public void pause() {
        // pause, resume and reset only change the state rows read, so each refreshes the adapter
        // to rebind them.
        paused = true;
        adapter.refresh();
    }

    public void resume() {
        paused = false;
        adapter.refresh();
    }

    public void reset() {
        paused = false;
        // Clears the selection but leaves hasSelection as it was.
        selectedEvent = null;
        adapter.refresh();
    }

    /**
     * Shared by the head row and every event row; it forwards the click only in SD-tip mode.
     */
    View.OnClickListener headClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (shouldShowSdTip()) {
                onHeadClick();
            }
        }
    };

    /**
     * -1 unknown, 1 full, 0 not full. Field initializers run before the constructor body, so it is
     * already -1 when loadEvents first runs.
     */
    private int showListState = -1;
}
