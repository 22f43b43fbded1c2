/*
 * Shows the options of one parameter as a row of tappable chips and stores which one is chosen in
 * the selection field of each bean in the given list. onBindViewHolder styles a chip in one of
 * three ways, as disabled, selected (selection == 1) or unselected. Its click handler rewrites the
 * selection flags across the whole list, calls notifyDataSetChanged so every chip restyles, and
 * then reports the tapped title and position to the optional listener. The adapter keeps the list
 * by reference, so ReviewWritingParameterAdapter, which passes its bean's own option list, sees
 * the new flags without any copy.
 */
package com.example.infoxmed_android.adapter.home;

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
import com.example.infoxmed_android.bean.home.ReviewWritingParameterBean;
import com.example.infoxmed_android.util.shape.ShapeUtils;

import java.util.List;

/**
 * 选择器水平RecyclerView数据
 */
public class OptionsRecyclerViewAdapter extends RecyclerView.Adapter<OptionsRecyclerViewAdapter.ViewHolder> {
    private Context context;
    private List<ReviewWritingParameterBean.ReviewWritingParameterLevelTwoSelectionBean> reviewWritingParameterLevelTwoSelectionBeans;

    /**
     * Selection mode: 1 makes each tap select the tapped chip, and that chip stays selected if
     * tapped again. Any other value lets a tap on the selected chip clear it, leaving none
     * selected.
     */
    private int requiredFields;

    public OptionsRecyclerViewAdapter(Context context, int requiredFields, List<ReviewWritingParameterBean.ReviewWritingParameterLevelTwoSelectionBean> reviewWritingParameterLevelTwoSelectionBeans) {
        this.context = context;
        this.requiredFields = requiredFields;
        this.reviewWritingParameterLevelTwoSelectionBeans = reviewWritingParameterLevelTwoSelectionBeans;
    }

    /**
     * Swaps the list reference and redraws every chip; a null list shows no chips.
     */
    public void updateData(List<ReviewWritingParameterBean.ReviewWritingParameterLevelTwoSelectionBean> reviewWritingParameterLevelTwoSelectionBeans) {
        this.reviewWritingParameterLevelTwoSelectionBeans = reviewWritingParameterLevelTwoSelectionBeans;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_options_recycler_view, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        // Only the value 1 counts as selected; any other value is drawn as unselected.
        int selection = reviewWritingParameterLevelTwoSelectionBeans.get(position).getSelection();
        holder.textView.setText(reviewWritingParameterLevelTwoSelectionBeans.get(position).getSelectionTitle());
        boolean enable = reviewWritingParameterLevelTwoSelectionBeans.get(position).isEnable();
        // Disabled items get plain text on the grey fill; taps on them are ignored in the listener
        // below.
        if (!enable) {
            holder.textView.setTextColor(ContextCompat.getColor(context, R.color.color_333333));
            holder.textView.setBackground(ShapeUtils.createRoundRect(ConvertUtils.dp2px(6), ContextCompat.getColor(context, R.color.color_0F000000)));
        } else {
            if (selection == 1) {
                //选中
                holder.textView.setTextColor(ContextCompat.getColor(context, R.color.color_4B639F));
                holder.textView.setBackground(ShapeUtils.createRoundRect(ConvertUtils.dp2px(6), ContextCompat.getColor(context, R.color.color_F3F8FF), ContextCompat.getColor(context, R.color.color_4B639F), ConvertUtils.dp2px(1)));
            } else {
                holder.textView.setTextColor(ContextCompat.getColor(context, R.color.color_333333));
                holder.textView.setBackground(ShapeUtils.createRoundRect(ConvertUtils.dp2px(6), ContextCompat.getColor(context, R.color.color_FFFFFF), ContextCompat.getColor(context, R.color.color_979797), ConvertUtils.dp2px(1)));
            }
        }

        // A new listener is made on each bind and captures this bind's enable flag and position.
        // Every successful tap calls notifyDataSetChanged, so all chips rebind and get fresh
        // captures.
        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!enable) {
                    return;
                }
                // Example: three chips with flags 0,1,0. Tapping the third gives 0,0,1, and
                // tapping it again keeps 0,0,1.
                if (requiredFields == 1) {
                    for (int i = 0; i < reviewWritingParameterLevelTwoSelectionBeans.size(); i++) {
                        reviewWritingParameterLevelTwoSelectionBeans.get(i).setSelection(0);
                    }
                    reviewWritingParameterLevelTwoSelectionBeans.get(position).setSelection(1);
                    notifyDataSetChanged();
                } else {
                    // At most one chip stays selected, but here zero is allowed. With flags 0,0,1,
                    // tapping the third gives 0,0,0, and tapping the first gives 1,0,0.
                    if (reviewWritingParameterLevelTwoSelectionBeans.get(position).getSelection() == 1) {
                        reviewWritingParameterLevelTwoSelectionBeans.get(position).setSelection(0);
                    } else {
                        for (int i = 0; i < reviewWritingParameterLevelTwoSelectionBeans.size(); i++) {
                            reviewWritingParameterLevelTwoSelectionBeans.get(i).setSelection(0);
                        }
                        reviewWritingParameterLevelTwoSelectionBeans.get(position).setSelection(1);
                    }
                    notifyDataSetChanged();
                }
                // Fires after every enabled tap, whether it selected or cleared the chip. The
                // caller gets only the title and position, so it must read the flags to know which
                // case happened.
                if (listener != null) {
                    listener.onClick(reviewWritingParameterLevelTwoSelectionBeans.get(position).getSelectionTitle(), position);
                }

            }
        });


    }


    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are created.
        if (reviewWritingParameterLevelTwoSelectionBeans == null || reviewWritingParameterLevelTwoSelectionBeans.isEmpty()) {
            return 0;
        }
        return reviewWritingParameterLevelTwoSelectionBeans.size();
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView textView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.textView);
        }
    }

    /**
     * Single listener, null until set; taps made before it is set still change the selection
     * flags.
     */
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onClick(String title, int position);
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        listener = l;
    }
}
