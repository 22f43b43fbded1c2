/*
 * Generic RecyclerView adapter with one row layout: it keeps its own copy of the items, inflates
 * mItemLayoutRes for every row, lets the subclass fill the row in bind(), and attaches click and
 * long-click listeners. Those listeners report the holder, the position, the item and the fixed
 * type object. setData swaps the whole list and redraws every row.
 */
package com.example.infoxmed_android.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Single-layout adapter over a list. Subclasses fill each row in bind(); item clicks go to the
 * OnItemClickListener together with the type object given to the constructor.
 */
public abstract class BaseAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    private final Context mContext;
    private final int mItemLayoutRes;
    private final Object mType;
    /**
     * An owned copy: setData copies the caller's items in, so later changes to the caller's list
     * show only after setData runs again.
     */
    private final List<T> mData = new ArrayList<>();
    private BaseViewHolder.OnItemClickListener<T> mOnItemClickListener;

    public BaseAdapter(Context context, int itemLayoutRes, Object type) {
        mContext = context;
        mItemLayoutRes = itemLayoutRes;
        mType = type;
    }

    public abstract void bind(BaseViewHolder holder, T data, int position);

    public Context getContext() {
        return mContext;
    }

    /**
     * Replaces the list and redraws it.
     */
    public void setData(List<T> data) {
        mData.clear();
        // A null list leaves the adapter with zero rows instead of failing.
        if (data != null) {
            mData.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(BaseViewHolder.OnItemClickListener<T> listener) {
        mOnItemClickListener = listener;
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(mItemLayoutRes, parent, false);
        return new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        T item = mData.get(position);
        bind(holder, item, position);
        // Listeners are set again on every bind and replace those of the view's previous item;
        // mOnItemClickListener is read at click time, so the listener may be set after binding.
        holder.itemView.setOnClickListener(v -> {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(holder, holder.getAdapterPosition(), item, mType);
            }
        });
        holder.itemView.setOnLongClickListener(v -> {
            if (mOnItemClickListener == null) {
                // Returning false leaves the long press unconsumed when no listener is set.
                return false;
            }
            mOnItemClickListener.onItemLongClick(holder, holder.getAdapterPosition(), item, mType);
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }
}
