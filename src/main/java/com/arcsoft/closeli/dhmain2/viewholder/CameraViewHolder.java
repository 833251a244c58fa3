package com.arcsoft.closeli.dhmain2.viewholder;

import android.view.View;

import com.arcsoft.closeli.adapter.BaseViewHolder;
import com.arcsoft.closeli.dhmain2.item.CameraListItem;

/**
 * Base holder of every camera list row. ActionType names what a tap in a row asks the list to do.
 */
public class CameraViewHolder extends BaseViewHolder<CameraListItem> {

    public enum ActionType {
        HideBanner, Cloud, Share, Setting, Switch, UpdateNextTime, Update, Favourite, EventPage,
        Sleep, DelShare, AddNew, ShapeEvents, TurnOn, UnUsed, Trouble
    }

    public CameraViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(int position, CameraListItem item) {
        super.bind(position, item);
    }
}
