package com.example.infoxmed_android.adapter.my.viewholder;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.infoxmed_android.R;

/**
 * Common functions row of the My page (item_my_common): a grid filled by
 * ViewHolderBinder.bindType3Data.
 */
public class CommonViewHolder extends RecyclerView.ViewHolder {
    public RecyclerView mRecycleCommon;

    public CommonViewHolder(@NonNull View itemView) {
        super(itemView);
        mRecycleCommon = itemView.findViewById(R.id.recycle_my_common);
    }
}
