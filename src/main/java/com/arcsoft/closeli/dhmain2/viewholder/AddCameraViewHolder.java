/*
 * Row holder for the add-camera button. A click reports ActionType.AddNew to the listener with the
 * last bound DeviceItem. The item is null until a DeviceItem is bound, and clicks do nothing until
 * setListener is called.
 */
package com.arcsoft.closeli.dhmain2.viewholder;

import android.view.View;
import android.widget.TextView;

import com.arcsoft.closeli.dhmain2.deviceupdate.ActionCallbacks;
import com.arcsoft.closeli.dhmain2.item.CameraListItem;
import com.arcsoft.closeli.dhmain2.item.DeviceItem;
import com.pixplus.aws.R;

public class AddCameraViewHolder extends CameraViewHolder {
    protected TextView addButton;

    protected DeviceItem item;
    private ActionCallbacks.ActionHandler<ActionType, DeviceItem> listener;

    public AddCameraViewHolder(View itemView) {
        super(itemView);

        addButton = (TextView) itemView.findViewById(R.id.camera_item_iv_addnew);

        // Field initializers run after super() and before this line, so clickListener is already
        // set here.
        addButton.setOnClickListener(clickListener);
    }

    public void setListener(ActionCallbacks.ActionHandler listener) {
        this.listener = listener;
    }

    protected View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                int id = v.getId();
                if (id == R.id.camera_item_iv_addnew) {
                    listener.onItemAction(v, item, ActionType.AddNew);
                }
            }
        }
    };

    @Override
    public void bind(int position, CameraListItem bindItem) {
        super.bind(position, bindItem);

        // Non-DeviceItem rows leave item as it was from an earlier bind.
        if (!(bindItem instanceof DeviceItem)) {
            return;
        }

        this.item = (DeviceItem) bindItem;
    }
}
