/*
 * Names an IoT door lock row by putting the item's device id into a format string. For items that
 * are not IotDeviceItem, bind leaves the name text unchanged.
 */
package com.arcsoft.closeli.dhmain2.list.holder;

import android.view.View;
import android.widget.TextView;

import com.arcsoft.closeli.dhmain2.item.CameraListItem;
import com.arcsoft.closeli.dhmain2.item.IotDeviceItem;
import com.arcsoft.closeli.dhmain2.viewholder.CameraViewHolder;
import com.pixplus.aws.R;

/**
 * Row of an IoT door lock, named by the MAC of the gateway it hangs on.
 */
public class ListCameraViewHolder extends CameraViewHolder {
    private final TextView nameView;

    public ListCameraViewHolder(View itemView) {
        super(itemView);
        nameView = (TextView) itemView.findViewById(R.id.camera_item_tv_camera_name);
    }

    @Override
    public void bind(int position, CameraListItem item) {
        super.bind(position, item);
        if (item instanceof IotDeviceItem) {
            String mac = item.getDeviceId();
            // A null id becomes an empty string, so the label never reads "null".
            nameView.setText(itemView.getContext().getString(R.string.camera_list_door_lock, mac == null ? "" : mac));
        }
    }
}
