package com.arcsoft.closeli.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list of items. The first headerCount positions are header rows
 * (view type HEADER_TYPE, bound with null data); every other position shows items.get(position -
 * headerCount). A ListItem gives its own view type, any other item type 0. Holders come from the
 * ViewHolderFactory.
 */
public class RecyclerAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {
    public static final int HEADER_TYPE = 99996;

    public interface OnItemClickListener<T> {
        void onItemClick(RecyclerView.ViewHolder holder, int position, T data);

        void onItemLongClick(RecyclerView.ViewHolder holder, int position, T data);
    }

    protected final Context context;
    private List<T> items;
    private final ViewHolderFactory factory;
    private int headerCount;
    private OnItemClickListener<T> itemClickListener;

    public RecyclerAdapter(Context context, List<T> items, ViewHolderFactory factory) {
        this.context = context;
        this.items = items != null ? items : new ArrayList<T>();
        this.factory = factory;
    }

    public List<T> getItems() {
        return items;
    }

    /**
     * Takes the given list as the adapter's data; null stands for an empty list.
     */
    public void setData(List<T> data, boolean notify) {
        items = data != null ? data : new ArrayList<T>();
        if (notify) {
            notifyDataSetChanged();
        }
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    public void setHeaderCount(int headerCount) {
        this.headerCount = Math.max(0, headerCount);
    }

    public int getHeaderCount() {
        return headerCount;
    }

    /**
     * Returns the item at an adapter position, or null for a header row or a position out of
     * range.
     */
    public T getItem(int position) {
        int index = position - headerCount;
        if (index < 0 || index >= items.size()) {
            return null;
        }
        return items.get(index);
    }

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        this.itemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return headerCount + items.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headerCount) {
            return HEADER_TYPE;
        }
        T item = getItem(position);
        if (item instanceof ListItem) {
            return ((ListItem) item).getItemViewType();
        }
        return 0;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return factory.create(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(final BaseViewHolder holder, int position) {
        holder.bind(position, getItem(position));
        if (itemClickListener == null || position < headerCount) {
            return;
        }
        // Set on every bind, so a recycled holder reports the item it shows now.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION && itemClickListener != null) {
                    itemClickListener.onItemClick(holder, pos, getItem(pos));
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int pos = holder.getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION && itemClickListener != null) {
                    itemClickListener.onItemLongClick(holder, pos, getItem(pos));
                    return true;
                }
                return false;
            }
        });
    }
}
