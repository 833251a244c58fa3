package com.arcsoft.closeli.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * RecyclerView holder that is handed its position and data item on every bind.
 */
public class BaseViewHolder<T> extends RecyclerView.ViewHolder {
    protected T data;
    protected int boundPosition = -1;

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public void bind(int position, T data) {
        this.boundPosition = position;
        this.data = data;
    }

    public T getData() {
        return data;
    }

    public int getBoundPosition() {
        return boundPosition;
    }
}
