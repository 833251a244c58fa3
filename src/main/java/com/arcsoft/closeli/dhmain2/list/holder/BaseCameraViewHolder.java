/*
 * Fills one list row from a DeviceItem and sends the row's taps to an outside handler. The
 * constructor finds the row's views, ties each button to one ActionType, and binds the status
 * strip with this holder as its listener, so strip taps also come back through onAction. bind()
 * stores the item and sets the name, the cached thumbnail, the share and settings buttons against
 * the delete-share button, the favourite state, the cloud label and the last detection time, then
 * passes the device to the status strip. Taps reach the handler only after setListener has been
 * called and bind has stored a device item.
 */
package com.arcsoft.closeli.dhmain2.list.holder;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.arcsoft.closeli.cache.ThumbnailCache;
import com.arcsoft.closeli.dhmain2.deviceupdate.ActionCallbacks;
import com.arcsoft.closeli.dhmain2.deviceupdate.DeviceUpdateView;
import com.arcsoft.closeli.dhmain2.item.CameraListItem;
import com.arcsoft.closeli.dhmain2.item.DeviceItem;
import com.arcsoft.closeli.dhmain2.viewholder.CameraViewHolder;
import com.pixplus.aws.R;
import com.privarex.devicecomponents.Device;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Row of one device: name, thumbnail, last people-detection time, the status strip
 * (DeviceUpdateView) and the row buttons. Taps go to the ActionHandler as the item and an
 * ActionType.
 */
public class BaseCameraViewHolder extends CameraViewHolder implements DeviceUpdateView.ActionListener {
    protected TextView nameView;
    protected ImageView thumbnailView;
    protected TextView eventTimeView;
    protected TextView cloudButton;
    protected View shareButton;
    protected View settingButton;
    protected ImageView favouriteButton;
    protected View eventButton;
    protected View delShareButton;
    protected View powerButton;
    /**
     * Created with the holder and bound once in the constructor to the row's status layout. Each
     * bind only feeds it a new device.
     */
    protected final DeviceUpdateView statusView = new DeviceUpdateView();

    /**
     * Stays null while the row shows something that is not a DeviceItem with a device, so onAction
     * drops taps on such a row.
     */
    protected DeviceItem item;
    /**
     * Receives every row action; until it is set, onAction returns false.
     */
    private ActionCallbacks.ActionHandler<ActionType, CameraListItem> listener;
    private ActionCallbacks.NameFilter nameFilter;

    public BaseCameraViewHolder(View itemView) {
        super(itemView);
        nameView = (TextView) itemView.findViewById(R.id.camera_item_tv_camera_name);
        thumbnailView = (ImageView) itemView.findViewById(R.id.camera_item_iv_thumbail);
        eventTimeView = (TextView) itemView.findViewById(R.id.camera_item_tv_people);
        cloudButton = (TextView) itemView.findViewById(R.id.camera_item_tv_cloud);
        shareButton = itemView.findViewById(R.id.camera_item_iv_share);
        settingButton = itemView.findViewById(R.id.camera_item_iv_setting);
        favouriteButton = (ImageView) itemView.findViewById(R.id.camera_item_iv_favourite);
        eventButton = itemView.findViewById(R.id.camera_item_iv_event);
        delShareButton = itemView.findViewById(R.id.camera_item_iv_delshare);
        powerButton = itemView.findViewById(R.id.camera_item_iv_power);

        // Each view reports one fixed action. The detection-time text is itself tappable and asks
        // for ShapeEvents.
        bindAction(cloudButton, ActionType.Cloud);
        bindAction(shareButton, ActionType.Share);
        bindAction(settingButton, ActionType.Setting);
        bindAction(favouriteButton, ActionType.Favourite);
        bindAction(eventButton, ActionType.EventPage);
        bindAction(eventTimeView, ActionType.ShapeEvents);
        bindAction(delShareButton, ActionType.DelShare);
        bindAction(powerButton, ActionType.Switch);

        statusView.bind(itemView.findViewById(R.id.camera_item_layout_status), this);
    }

    /**
     * The action is captured as final, so each listener reports its own ActionType along with the
     * clicked view.
     */
    private void bindAction(View view, final ActionType action) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAction(v, action);
            }
        });
    }

    public void setListener(ActionCallbacks.ActionHandler listener) {
        this.listener = listener;
    }

    public void setNameFilter(ActionCallbacks.NameFilter nameFilter) {
        this.nameFilter = nameFilter;
    }

    /**
     * The status strip's turn-on icon and button ask for the power switch, which turns a
     * powered-off device on.
     */
    @Override
    public boolean onAction(View v, ActionType action) {
        // A tap before setListener, or on a row whose bind found no device, is reported as not
        // handled.
        if (listener == null || item == null) {
            return false;
        }
        // The handler gets the stored item rather than a position. Every action other than TurnOn
        // passes through unchanged.
        return listener.onItemAction(v, item, action == ActionType.TurnOn ? ActionType.Switch : action);
    }

    @Override
    public void bind(int position, CameraListItem bindItem) {
        super.bind(position, bindItem);
        // For an item that is not a device, or a device item without a device, the row clears its
        // item and name and shows the default picture.
        if (!(bindItem instanceof DeviceItem) || ((DeviceItem) bindItem).device == null) {
            item = null;
            nameView.setText(null);
            thumbnailView.setImageResource(R.drawable.equipment_defaultimg_n);
            return;
        }
        item = (DeviceItem) bindItem;
        Device device = item.device;
        String srcId = device.getSrcId();

        nameView.setText(device.getName());
        // Thumbnails are looked up by srcId in the shared cache. On a miss the default image is
        // set, so a recycled row does not keep another device's picture.
        Bitmap thumbnail = ThumbnailCache.getInstance().get(srcId);
        if (thumbnail != null) {
            thumbnailView.setImageBitmap(thumbnail);
        } else {
            thumbnailView.setImageResource(R.drawable.equipment_defaultimg_n);
        }

        // Exactly one side shows: share plus settings for a device that is not privately shared,
        // delete-share for one that is.
        boolean shared = device.isPrivateShare();
        shareButton.setVisibility(shared ? View.GONE : View.VISIBLE);
        settingButton.setVisibility(shared ? View.GONE : View.VISIBLE);
        delShareButton.setVisibility(shared ? View.VISIBLE : View.GONE);
        // Any non-zero follow type counts as a favourite.
        favouriteButton.setSelected(device.getFollowType() != 0);
        cloudButton.setText(item.isTrialAllowed() ? R.string.camera_list_cloud_trial : R.string.camera_list_cloud);

        Long lastEvent = item.getLastEventTime();
        // Shown only for devices that support people detection and have a positive time. A null or
        // zero time hides it. For example, 1 March at 14:05 reads "03-01 14:05".
        if (device.isSupportPeopleDetection() && lastEvent != null && lastEvent > 0) {
            eventTimeView.setText(new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(new Date(lastEvent)));
            eventTimeView.setVisibility(View.VISIBLE);
        } else {
            eventTimeView.setVisibility(View.GONE);
        }

        // A pending update stays hidden once the user chose "next time" for this device.
        boolean deferred = nameFilter != null && nameFilter.matches(srcId);
        // The turn-on option is offered only for the user's own devices that are powered off,
        // never for shared ones.
        statusView.setCanTurnOn(!shared && !device.isPoweredOn());
        // With no name filter set, deferred is false and the update may show.
        statusView.bindDevice(device, false, !deferred);
    }
}
