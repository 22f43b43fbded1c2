/*
 * Binds a list of menu beans to grid cells, loading each icon through GlideUtils. One shared
 * count, given at construction and held final, is drawn as the badge text. The list is kept by
 * reference and the count never changes, so showing a new count takes a new adapter. Example: with
 * number 5, every item whose own getNumber is positive shows "5"; with number 0, no badge appears
 * at all.
 */
package com.example.infoxmed_android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.infoxmed_android.R;
import com.example.infoxmed_android.bean.HomeCustomMenuBean;
import com.example.infoxmed_android.util.GlideUtils;

import java.util.List;

/**
 * The common functions grid of the My page: each menu item's icon and title. {@code number} is the
 * count the page shows (the same one the entries row shows); it appears as a badge on the items
 * that carry a count (getNumber() > 0) when it is above 0, and nowhere otherwise.
 */
public class CommonFunctionsAdapter extends RecyclerView.Adapter<CommonFunctionsAdapter.ViewHolder> {

    private final Context mContext;
    private final List<HomeCustomMenuBean.DataBean> mList;
    /**
     * The badge text for every item. An item's own getNumber only decides whether its badge
     * appears; that value itself is never shown.
     */
    private final int number;

    public CommonFunctionsAdapter(Context context, List<HomeCustomMenuBean.DataBean> list, int number) {
        this.mContext = context;
        this.mList = list;
        this.number = number;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_common_functions, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        HomeCustomMenuBean.DataBean data = mList.get(position);
        holder.tvTitle.setText(data.getTitle());
        GlideUtils.loadImage(mContext, data.getIcon(), holder.ivIcon);
        // Both branches set the visibility, so a recycled cell that showed a badge hides it again
        // when its new item has none.
        if (number > 0 && data.getNumber() > 0) {
            holder.tvNumber.setVisibility(View.VISIBLE);
            holder.tvNumber.setText(String.valueOf(number));
        } else {
            holder.tvNumber.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives an empty grid instead of failing.
        return mList == null ? 0 : mList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivIcon;
        TextView tvTitle;
        TextView tvNumber;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            ivIcon = itemView.findViewById(R.id.iv_common_functions_icon);
            tvTitle = itemView.findViewById(R.id.tv_common_functions_title);
            tvNumber = itemView.findViewById(R.id.tv_common_functions_number);
        }
    }
}
