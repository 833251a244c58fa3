package com.arcsoft.closeli.dhmain2.list.holder;

import android.view.View;

/**
 * Row of a camera device (view type 0). It shares the device row layout and behaviour of BaseCameraViewHolder.
 */
public class LargeCameraViewHolder extends BaseCameraViewHolder {

    public LargeCameraViewHolder(View itemView) {
        super(itemView);
    }
}
