/*
 * Row holder for the ad banner in the camera list. The constructor loads the first ad of slot "28"
 * into the banner image once, so rebinding does not reload it. A click on the hide button reports
 * ActionType.HideBanner to the listener. A click on the banner looks the first ad up again and
 * opens it through an intent built by WebIntentHelper.
 */
package com.arcsoft.closeli.dhmain2.viewholder;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.arcsoft.closeli.dhmain2.advert.AdvertManager;
import com.arcsoft.closeli.dhmain2.deviceupdate.ActionCallbacks;
import com.arcsoft.closeli.dhmain2.item.CameraListItem;
import com.arcsoft.closeli.dhmain2.item.DeviceItem;
import com.arcsoft.closeli.utils.WebIntentHelper;
import com.pixplus.aws.R;
import com.squareup.picasso.Picasso;
import com.v2.clhttpclient.api.model.GetBootStrapAdvertResult;

public class BannerCameraViewHolder extends CameraViewHolder {
    protected RelativeLayout container;
    protected ImageView hideButton;
    protected Context context;

    protected DeviceItem item;
    private ActionCallbacks.ActionHandler<ActionType, DeviceItem> listener;
    private ImageView bannerView;

    public BannerCameraViewHolder(View itemView, Context context) {
        super(itemView);

        this.context = context;
        container = (RelativeLayout) itemView.findViewById(R.id.camera_item_rl_parent);
        hideButton = (ImageView) itemView.findViewById(R.id.camera_item_iv_hidebanner);
        // clickListener is assigned by its field initializer before this constructor body runs, so
        // it is not null here.
        hideButton.setOnClickListener(clickListener);

        bannerView = (ImageView) itemView.findViewById(R.id.iv_camera_list_banner);
        bannerView.setOnClickListener(clickListener);

        // "28" is the ad slot shown as the camera list banner
        if (AdvertManager.getInstance().hasAdvert("28")) {
            // No image is loaded when the slot has no ad or getFirstAd returns null, so bannerView
            // stays as inflated.
            GetBootStrapAdvertResult.AdsBean ads = AdvertManager.getInstance().getFirstAd("28");
            if (ads != null) {
                Picasso.get().load(ads.getImageUrl()).into(bannerView);
            }
        }
    }

    public void setListener(ActionCallbacks.ActionHandler listener) {
        this.listener = listener;
    }

    protected View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Banner clicks are also ignored while no listener is set, even though that branch
            // never calls it.
            if (listener != null) {
                int id = v.getId();
                if (id == R.id.camera_item_iv_hidebanner) {
                    listener.onItemAction(v, item, ActionType.HideBanner);
                } else if (id == R.id.iv_camera_list_banner) {
                    GetBootStrapAdvertResult.AdsBean ads = AdvertManager.getInstance().getFirstAd("28");
                    Intent adIntent = WebIntentHelper.createAdvertIntent(context, ads);
                    if (adIntent != null) {
                        // The context is only known to be a Context, and starting an activity from
                        // a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
                        adIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(adIntent);
                    }
                }
            }
        }
    };

    @Override
    public void bind(int position, CameraListItem bindItem) {
        super.bind(position, bindItem);

        // Non-DeviceItem rows leave item unchanged, so HideBanner may report an earlier item or
        // null.
        if (!(bindItem instanceof DeviceItem)) {
            return;
        }

        this.item = (DeviceItem) bindItem;
    }
}
