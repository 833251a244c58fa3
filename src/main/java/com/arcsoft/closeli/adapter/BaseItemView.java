package com.arcsoft.closeli.adapter;

import android.view.View;

/**
 * Holder of a grid or list cell whose subclasses react in onBind. A RecyclerAdapter bind lands in
 * onBind.
 */
public class BaseItemView<T> extends BaseViewHolder<T> {

    public BaseItemView(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(int position, T data) {
        onBind(position, data);
    }

    public void onBind(int position, T data) {
        super.bind(position, data);
    }
}
