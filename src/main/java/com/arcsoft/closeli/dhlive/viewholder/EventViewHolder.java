/*
 * Binds one event row of the live event list. An item without event info gets a fixed placeholder
 * with no thumbnail click. Other items get an icon and type label from the event type, a today or
 * yesterday time, and a thumbnail loaded with Picasso from the event's server. They also get a
 * play marker or "playing" text, from the selection and pause state the provider returns. A tap on
 * the thumbnail reports the item to the click listener. The provider is used without a null check,
 * so it must be set before an item with event info is bound.
 */
package com.arcsoft.closeli.dhlive.viewholder;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.arcsoft.closeli.AppConfig;
import com.arcsoft.closeli.adapter.BaseViewHolder;
import com.arcsoft.closeli.data.EventItem;
import com.arcsoft.closeli.utils.TimeUtils;
import com.privarex.devicecomponents.Device;
import com.pixplus.aws.R;
import com.squareup.picasso.Picasso;
import com.v2.clhttpclient.AppContext;
import com.v2.clsdk.model.EventInfo;
import com.v2.clsdk.model.TimelineEventInfo;

public class EventViewHolder extends BaseViewHolder<EventItem> {
    private Context context;

    private ImageView iconView;

    private ImageView thumbnailView;
    private TextView statusView;
    private TextView typeView;
    private TextView timeView;
    private EventListContract.EventStateProvider stateProvider;
    private EventListContract.EventClickListener clickListener;

    public EventViewHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();
        iconView = (ImageView) itemView.findViewById(R.id.imgIcon);
        thumbnailView = (ImageView) itemView.findViewById(R.id.imgThumbnail);
        timeView = (TextView) itemView.findViewById(R.id.txtTime);
        typeView = (TextView) itemView.findViewById(R.id.txtType);
        statusView = (TextView) itemView.findViewById(R.id.txtPlayStatus);
    }

    public void setStateProvider(EventListContract.EventStateProvider stateProvider) {
        this.stateProvider = stateProvider;
    }

    public void setClickListener(EventListContract.EventClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void bind(int position, final EventItem data) {
        super.bind(position, data);
        TimelineEventInfo event = data.getEventInfo();
        if (null == event) {
            iconView.setImageResource(R.drawable.icn_event_normal);
            typeView.setText(context.getResources().getString(R.string.tip_live_event_type));
            timeView.setText(context.getResources().getString(R.string.tip_live_event_time));
            statusView.setText("");
            statusView.setBackgroundResource(R.drawable.icn_lock_normal);
            // Cancels any load still pending for this recycled row, so it cannot overwrite the
            // placeholder.
            Picasso.get().cancelRequest(thumbnailView);
            thumbnailView.setImageResource(R.drawable.pic_video_normal);
            // Removes the black background that a fish-eye thumbnail may have left on this
            // recycled view.
            thumbnailView.setBackgroundColor(0);
            thumbnailView.setOnClickListener(null);
            // setOnClickListener made it clickable; as in a fresh row, taps reach the row (SD tip)
            thumbnailView.setClickable(false);
            return;
        }

        Device dev = stateProvider.getDevice();
        // An event counts as playing only when playback is not paused and something is selected.
        // The selected item must then have event info for the id comparison.
        boolean playingEvent = !stateProvider.isPlaybackPaused() && null != stateProvider.getSelectedEvent();
        boolean selected = playingEvent && event.getEventId().equals(stateProvider.getSelectedEvent().getEventInfo().getEventId());

        if (selected) {
            statusView.setText(context.getResources().getString(R.string.tip_live_event_playing));
            statusView.setBackground(null);
        } else {
            statusView.setText("");
            statusView.setBackgroundResource(R.drawable.icn_play_normal);
        }

        iconView.setImageResource(iconResource(event.getEventType(), selected));
        typeView.setText(String.format("%s%s", context.getResources().getString(R.string.tip_live_event_type_pre), typeText(event.getEventType())));
        // Any start time that is not today gets the yesterday label; the presenter's 12-hour
        // window keeps events within those two days.
        String text = String.format("%s %s", context.getResources().getString(TimeUtils.isToday(event.getStartTime()) ? R.string.common_today : R.string.common_yesterday), TimeUtils.formatTime(event.getStartTime()));
        timeView.setText(text);

        // A fish-eye camera whose image type is not 1 gets a square 360x360 thumbnail, centered on
        // black. Every other camera gets a 640x360 thumbnail stretched to fill.
        boolean fishEyeThumb = dev.isFishEyeCamera() && dev.getImageType() != 1;
        String thumbUrl = fishEyeThumb ? buildThumbnailUrl(event.getServer(), event.getEventId(), dev.getSrcId(), "360x360") : buildThumbnailUrl(event.getServer(), event.getEventId(), dev.getSrcId(), "640x360");
        thumbnailView.setScaleType(fishEyeThumb ? ImageView.ScaleType.CENTER_INSIDE : ImageView.ScaleType.FIT_XY);
        thumbnailView.setBackgroundColor(fishEyeThumb ? Color.BLACK : 0);
        Picasso.get().load(thumbUrl).placeholder(R.drawable.pic_video_normal).into(thumbnailView);
        // A new listener on each bind captures this row's current item.
        thumbnailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != clickListener) {
                    clickListener.onEventClick(data);
                }
            }
        });
    }

    /**
     * The eight listed types map to their own icon pair: the _s variant while playing, _n
     * otherwise. Any other type falls back to the PIR icon pair.
     */
    private int iconResource(EventInfo.EventType eventType, boolean playing) {
        switch (eventType) {
            case Face:
                return playing ? R.drawable.icn_face_s : R.drawable.icn_face_n;
            case PEOPLE:
                return playing ? R.drawable.icn_people_s : R.drawable.icn_people_n;
            case Motion:
                return playing ? R.drawable.icn_move_s : R.drawable.icn_move_n;
            case Sound:
                return playing ? R.drawable.icn_voice_s : R.drawable.icn_voice_n;
            case PIR:
                return playing ? R.drawable.icn_motion_s : R.drawable.icn_motion_n;
            case TK_RING_LIVING:
                return playing ? R.drawable.icn_live_s : R.drawable.icn_live_n;
            case TK_RING_CALLING:
                return playing ? R.drawable.icn_received_s : R.drawable.icn_received_n;
            case TK_RING_MISSED:
                return playing ? R.drawable.icn_missed_s : R.drawable.icn_missed_n;
        }
        return playing ? R.drawable.icn_motion_s : R.drawable.icn_motion_n;
    }

    private String typeText(EventInfo.EventType eventType) {
        switch (eventType) {
            case Face:
                return context.getResources().getString(R.string.setting_face_notification);
            case PEOPLE:
                return context.getResources().getString(R.string.setting_human_shape_notification);
            case Motion:
                return context.getResources().getString(R.string.message_event_type_move);
            case Sound:
                return context.getResources().getString(R.string.setting_sound_notification);
            case PIR:
                return context.getResources().getString(R.string.tk_ring_event_detect);
            case TK_RING_LIVING:
                return context.getResources().getString(R.string.tk_ring_event_living);
            case TK_RING_CALLING:
                return context.getResources().getString(R.string.event_type_called);
            case TK_RING_MISSED:
                return context.getResources().getString(R.string.event_type_call_miss);
        }
        // Types without their own label use the PIR label.
        return context.getResources().getString(R.string.tk_ring_event_detect);
    }

    /**
     * Adds the app's client id and token from AppContext to the query, next to the event id, the
     * device's src id and the size.
     */
    private static String buildThumbnailUrl(String evtServer, String evtId, String deviceId, String size) {
        return String.format("%s/lecam/v1/event/thumbnail?client_id=%s&token=%s&event_id=%s&device_id=%s&size=%s", evtServer, AppContext.getInstance().getClientId(), AppContext.getInstance().getToken(), evtId, deviceId, size);
    }
}
