package com.arcsoft.closeli.adapter;

import android.view.ViewGroup;

/**
 * Creates the holder for one view type of a RecyclerAdapter.
 */
public interface ViewHolderFactory {
    BaseViewHolder create(ViewGroup parent, int viewType);
}
