package com.example.infoxmed_android.adapter.home.chat;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.infoxmed_android.R;
import com.example.infoxmed_android.bean.home.ConfirmationSelectDataBean;

import java.util.List;

/**
 * 数据源选择列表：每行是一个分组（标题 + 该组的数据源），点击数据源切换其 selected 并刷新该行。
 */
public class ConfirmationSelectDataGroupAdapter extends RecyclerView.Adapter<ConfirmationSelectDataGroupAdapter.ViewHolder> {

    private final List<ConfirmationSelectDataBean> groupList;

    public ConfirmationSelectDataGroupAdapter(List<ConfirmationSelectDataBean> groupList) {
        this.groupList = groupList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_confirmation_select_group, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ConfirmationSelectDataBean group = groupList.get(position);
        holder.tvGroupTitle.setText(group.getTitle());
        holder.linSources.removeAllViews();
        for (ConfirmationSelectDataBean.DataBean source : group.getSelectDataBeans()) {
            CheckBox checkBox = new CheckBox(holder.itemView.getContext());
            checkBox.setText(source.getTitle());
            checkBox.setChecked(source.isSelected());
            // The box has already toggled itself; only the source's state follows it.
            checkBox.setOnClickListener(v -> source.setSelected(!source.isSelected()));
            holder.linSources.addView(checkBox);
        }
    }

    @Override
    public int getItemCount() {
        return groupList == null ? 0 : groupList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvGroupTitle;
        LinearLayout linSources;

        ViewHolder(View itemView) {
            super(itemView);
            tvGroupTitle = itemView.findViewById(R.id.tv_group_title);
            linSources = itemView.findViewById(R.id.lin_sources);
        }
    }
}
