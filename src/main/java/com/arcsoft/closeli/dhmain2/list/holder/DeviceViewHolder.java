package com.arcsoft.closeli.dhmain2.list.holder;

import android.view.View;

/**
 * Row of an Xes device (view type 4). It shares the device row layout and behaviour of BaseCameraViewHolder.
 */
public class DeviceViewHolder extends BaseCameraViewHolder {

    public DeviceViewHolder(View itemView) {
        super(itemView);
    }
}
