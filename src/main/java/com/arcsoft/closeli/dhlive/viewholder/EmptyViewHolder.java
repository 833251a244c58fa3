/*
 * Plain holder that EventListPresenter creates for view type 1 rows; it adds nothing to
 * BaseViewHolder.
 */
package com.arcsoft.closeli.dhlive.viewholder;

import android.view.View;

import com.arcsoft.closeli.adapter.BaseViewHolder;

public class EmptyViewHolder extends BaseViewHolder {

    public EmptyViewHolder(View itemView) {
        super(itemView);
    }
}
