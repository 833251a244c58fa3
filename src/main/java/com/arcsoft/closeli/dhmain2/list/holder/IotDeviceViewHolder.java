package com.arcsoft.closeli.dhmain2.list.holder;

import android.view.View;

/**
 * Row of an Ooes device (view type 3). It shares the device row layout and behaviour of BaseCameraViewHolder.
 */
public class IotDeviceViewHolder extends BaseCameraViewHolder {

    public IotDeviceViewHolder(View itemView) {
        super(itemView);
    }
}
