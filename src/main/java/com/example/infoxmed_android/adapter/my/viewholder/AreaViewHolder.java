package com.example.infoxmed_android.adapter.my.viewholder;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.infoxmed_android.R;

/**
 * Activity area row of the My page (item_my_area): the points poster and the activity centre
 * cards, wired by ViewHolderBinder.bindType4Data.
 */
public class AreaViewHolder extends RecyclerView.ViewHolder {
    public View mMovablePoster;
    public View mFunction;

    public AreaViewHolder(@NonNull View itemView) {
        super(itemView);
        mMovablePoster = itemView.findViewById(R.id.lin_my_movable_poster);
        mFunction = itemView.findViewById(R.id.lin_my_function);
    }
}
