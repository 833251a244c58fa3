package com.arcsoft.closeli.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.arcsoft.closeli.dhmain2.item.CameraListItem;

import java.util.List;

/**
 * ListView adapter over list items. Each new row gets a holder from createHolder, which creates the
 * row view and is kept as its tag; a reused row is bound again through its holder.
 */
public abstract class ListItemAdapter<T extends CameraListItem> extends BaseAdapter {
    private final List<T> items;
    private final int viewTypeCount;

    public ListItemAdapter(List<T> items, int viewTypeCount) {
        this.items = items;
        this.viewTypeCount = Math.max(1, viewTypeCount);
    }

    public abstract ListItemHolder createHolder(T item);

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return viewTypeCount;
    }

    @Override
    public int getItemViewType(int position) {
        // A view type outside 0..count-1 would break ListView's recycler, so those map to 0.
        int type = getItem(position).getItemViewType();
        return type >= 0 && type < viewTypeCount ? type : 0;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        T item = getItem(position);
        ListItemHolder holder;
        View view = convertView;
        if (view == null || !(view.getTag() instanceof ListItemHolder)) {
            holder = createHolder(item);
            view = holder.createView(parent, getItemViewType(position));
            view.setTag(holder);
        } else {
            holder = (ListItemHolder) view.getTag();
        }
        holder.bindView(position, item);
        return view;
    }
}
