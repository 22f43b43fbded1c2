/*
 * Row holder that finds child views by id when asked. setText returns the holder so calls can be
 * chained, and OnItemClickListener is the callback BaseAdapter invokes on click and long click.
 */
package com.example.infoxmed_android.base.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * ViewHolder of {@link BaseAdapter}; views are looked up by id in the item view.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    /**
     * The generic return is cast to whatever type the caller assigns it to; a wrong type fails
     * with ClassCastException at the call site, and an id not found in the row returns null.
     */
    public <T extends View> T getView(int id) {
        return itemView.findViewById(id);
    }

    public BaseViewHolder setText(int id, CharSequence text) {
        TextView textView = getView(id);
        textView.setText(text);
        return this;
    }

    /**
     * Item click callbacks; {@code o} is the type object the adapter was created with.
     */
    public interface OnItemClickListener<T> {
        void onItemClick(BaseViewHolder holder, int position, T itemData, Object o);

        void onItemLongClick(BaseViewHolder holder, int position, T itemData, Object o);
    }
}
