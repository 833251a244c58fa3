package com.arcsoft.closeli.dhmain2.list.holder;

import android.view.View;

import com.arcsoft.closeli.dhmain2.viewholder.CameraViewHolder;

/**
 * Placeholder row shown while the device list is empty; a tap on it opens the setup guide.
 */
public class EmptyViewHolder extends CameraViewHolder {

    public EmptyViewHolder(View itemView) {
        super(itemView);
    }
}
