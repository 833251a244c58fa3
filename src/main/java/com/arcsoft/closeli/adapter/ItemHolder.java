package com.arcsoft.closeli.adapter;

/**
 * Row holder of a ListItemAdapter; the same contract as ListItemHolder.
 */
public interface ItemHolder<T> extends ListItemHolder<T> {
}
