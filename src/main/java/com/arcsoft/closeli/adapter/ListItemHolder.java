package com.arcsoft.closeli.adapter;

import android.view.View;
import android.view.ViewGroup;

/**
 * Holder of one ListView row: it creates the row view once and binds an item to it.
 */
public interface ListItemHolder<T> {
    View createView(ViewGroup parent, int type);

    void bindView(int position, T item);
}
