package com.arcsoft.closeli.adapter;

/**
 * An entry of a list adapter; its view type picks the holder that shows it.
 */
public interface ListItem {
    int getItemViewType();
}
