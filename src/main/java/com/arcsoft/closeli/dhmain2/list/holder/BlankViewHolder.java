package com.arcsoft.closeli.dhmain2.list.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.arcsoft.closeli.dhmain2.item.CameraListItem;
import com.arcsoft.closeli.dhmain2.viewholder.CameraViewHolder;

/**
 * Spacer at the end of a short list. It fills the space the other rows below the banner leave,
 * so the list can always scroll the banner (position 0) out of sight.
 */
public class BlankViewHolder extends CameraViewHolder {
    private final RecyclerView recyclerView;

    public BlankViewHolder(View itemView, RecyclerView recyclerView) {
        super(itemView);
        this.recyclerView = recyclerView;
    }

    @Override
    public void bind(int position, CameraListItem item) {
        super.bind(position, item);
        if (recyclerView == null) {
            return;
        }
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                int used = 0;
                for (int i = 0; i < recyclerView.getChildCount(); i++) {
                    View child = recyclerView.getChildAt(i);
                    if (child == itemView || recyclerView.getChildAdapterPosition(child) == 0) {
                        continue;
                    }
                    used += child.getHeight();
                }
                int height = Math.max(0, recyclerView.getHeight() - used);
                ViewGroup.LayoutParams lp = itemView.getLayoutParams();
                if (lp != null && lp.height != height) {
                    lp.height = height;
                    itemView.setLayoutParams(lp);
                }
            }
        });
    }
}
