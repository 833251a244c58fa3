/*
 * Builds and fills one row of the AP camera list: createView inflates the row layout and keeps its
 * thumbnail and name views, then bindView writes a shortened name and a placeholder, and swaps in
 * a cached bitmap when one exists. The context captured in createView is used later when binding,
 * so createView must run before bindView on the same holder.
 */
package com.arcsoft.closeli.aplink;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.arcsoft.closeli.adapter.ItemHolder;
import com.arcsoft.closeli.cache.BitmapCache;
import com.arcsoft.closeli.dhmain2.item.CameraInfoItem;
import com.pixplus.aws.R;

/**
 * AP摄像头的列表 item holder
 */
public class ApCameraItemHolder implements ItemHolder<CameraInfoItem> {
    /**
     * Set in createView and read in bindView and setThumbnailBitmap to resolve colors; it is null
     * until createView has run.
     */
    protected Context context;

    protected ImageView thumbnailView;
    protected TextView nameView;

    @Override
    public View createView(ViewGroup parent, int type) {
        context = parent.getContext();

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dh_camera_list_item_large_new_ap, parent, false);

        thumbnailView = (ImageView) view.findViewById(R.id.camera_item_iv_thumbail);
        nameView = (TextView) view.findViewById(R.id.camera_item_tv_camera_name);

        return view;
    }

    @Override
    public void bindView(int position, CameraInfoItem item) {
        nameView.setText(truncateName(item.getName()));

        // The placeholder and transparent background are reset on every bind, so a reused row
        // never keeps the previous camera's image when the cache has nothing for this one.
        thumbnailView.setImageResource(getPlaceholderResId());
        thumbnailView.setBackgroundColor(context.getResources().getColor(R.color.transparent));
        // The cache is keyed by mac2. A support string containing "fisheye" in any case selects
        // FIT_CENTER, so the image keeps its shape instead of being stretched.
        loadThumbnail(thumbnailView, item.getMac2(), !TextUtils.isEmpty(item.getSupport()) && item.getSupport().toLowerCase().contains("fisheye"));
    }

    /**
     * Counts each CJK ideograph (0x4E00 to 0x9FCC) as 2 units and any other char as 1, against a
     * budget of 12. Seven ideographs reach 12 after six are kept, and the seventh makes 14, so the
     * result is six ideographs plus "...". A name of exactly 12 units comes back unchanged.
     */
    private String truncateName(String name) {
        if (TextUtils.isEmpty(name)) {
            return "";
        }

        StringBuilder builder = new StringBuilder();
        int totalLength = 12;
        int length = 0;
        int nameLength = name.length();
        char character;
        for (int i = 0; i < nameLength; i++) {
            character = name.charAt(i);
            if (character >= 0x4E00 && character <= 0x9FCC) {
                length += 2;
            } else {
                length++;
            }

            if (length > totalLength) {
                builder.append("...");
                break;
            } else {
                builder.append(character);
            }
        }

        return builder.toString();
    }

    private void setThumbnailBitmap(ImageView thumbnail, Bitmap bitmap, ScaleType scaleType) {
        // Exactly 16:9 frames (1280x720: 1280*9 = 11520 = 720*16) get a transparent background.
        // Other shapes, such as 640x480, get a black background behind the fitted image.
        boolean isValidBitmap = bitmap == null || bitmap.getWidth() * 9 == bitmap.getHeight() * 16;
        thumbnail.setBackgroundColor(context.getResources().getColor(isValidBitmap ? R.color.transparent : R.color.clr_black));

        thumbnail.setImageBitmap(bitmap);
        thumbnail.setScaleType(scaleType);
    }

    private void loadThumbnail(ImageView thumbnailView, String deviceId, boolean fishEye) {
        // On a cache miss nothing changes, so the placeholder set in bindView stays.
        Bitmap bitmap = BitmapCache.getInstance().getBitmap(deviceId);
        if (bitmap != null) {
            if (fishEye) {
                setThumbnailBitmap(thumbnailView, bitmap, ScaleType.FIT_CENTER);
            } else {
                setThumbnailBitmap(thumbnailView, bitmap, ScaleType.FIT_XY);
            }
        }
    }

    protected int getPlaceholderResId() {
        return R.drawable.equipment_defaultimg_n;
    }
}
