/*
 * Keeps the selected index inside the adapter. The selected tab is drawn with a bordered rounded
 * background and the others with a plain one. A tap stores the new index, redraws every tab and
 * then reports the position to the listener. The tab strings are read from the caller's list by
 * reference.
 */
package com.example.infoxmed_android.adapter.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ConvertUtils;
import com.example.infoxmed_android.R;
import com.example.infoxmed_android.util.shape.ShapeUtils;

import java.util.List;

/**
 * A row of text tabs. One tab is selected at a time, the first one at start; a tap selects the
 * tapped tab and reports its position.
 */
public class CategoryTabAdapter extends RecyclerView.Adapter<CategoryTabAdapter.ViewHolder> {
    private Context context;
    private List<String> tabList;
    /**
     * Index into tabList; it is not range-checked, so a list shorter than this index leaves no tab
     * highlighted.
     */
    private int selectedPosition = 0;
    private onListener listener;

    public CategoryTabAdapter(Context context, List<String> tabList) {
        this.context = context;
        this.tabList = tabList;
    }

    public void setListener(onListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_category_tab, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        holder.tvTab.setText(tabList.get(position));
        // Both branches set the colour and the background, so a recycled holder never keeps the
        // previous tab's look.
        if (position == selectedPosition) {
            //选中
            holder.tvTab.setTextColor(ContextCompat.getColor(context, R.color.color_4B639F));
            // 14dp corner radius, light fill, stroke colour and 1dp stroke width; the unselected
            // shape below has no stroke.
            holder.tvTab.setBackground(ShapeUtils.createRoundRect(ConvertUtils.dp2px(14),
                    ContextCompat.getColor(context, R.color.color_F3F8FF),
                    ContextCompat.getColor(context, R.color.color_4B639F),
                    ConvertUtils.dp2px(1)));
        } else {
            holder.tvTab.setTextColor(ContextCompat.getColor(context, R.color.color_333333));
            holder.tvTab.setBackground(ShapeUtils.createRoundRect(ConvertUtils.dp2px(14),
                    ContextCompat.getColor(context, R.color.color_F5F7FB)));
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position captured at bind time. The full notifyDataSetChanged rebinds
                // every tab, which removes the old highlight and also refreshes the captured
                // positions.
                selectedPosition = position;
                notifyDataSetChanged();
                // The listener is called after the redraw is requested, including when the tab
                // that is already selected is tapped again.
                if (listener != null) {
                    listener.OnClickPositionListener(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return tabList == null ? 0 : tabList.size();
    }

    public interface onListener {
        void OnClickPositionListener(int position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvTab;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvTab = itemView.findViewById(R.id.tv_tab);
        }
    }
}
