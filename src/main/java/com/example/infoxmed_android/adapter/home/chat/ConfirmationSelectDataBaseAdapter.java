/*
 * Lists paper titles in a RecyclerView and, on tap, opens the document detail screen for that
 * paper. The list in paperList feeds the count, the title binding and the click handler. The click
 * turns the paper's link into a numeric id through getArticleId and passes it to IntentUtils with
 * null as the third argument.
 */
package com.example.infoxmed_android.adapter.home.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.infoxmed_android.R;
import com.example.infoxmed_android.bean.PaperResponseBean;
import com.example.infoxmed_android.util.IntentUtils;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ConfirmationSelectDataBaseAdapter extends RecyclerView.Adapter<ConfirmationSelectDataBaseAdapter.ViewHolder> {

    private Context context;
    private List<PaperResponseBean.PaperBean> paperList;

    public ConfirmationSelectDataBaseAdapter(Context context, List<PaperResponseBean.PaperBean> paperList) {
        this.context = context;
        this.paperList = paperList;
    }

    /**
     * Replaces the list reference and redraws every row, with no per-item change notification.
     */
    public void setPaperList(List<PaperResponseBean.PaperBean> paperList) {
        this.paperList = paperList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_confirmation_select_data, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.tvTitle.setText(paperList.get(position).getTitle());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the list at tap time using the position captured when the row was bound.
                IntentUtils.getIntents().toDocumentDetailsActivity(context, getArticleId(paperList.get(position).getLink()), null);
            }
        });
    }

    // 提取 id 的函数
    public static String getArticleId(String baseUrl) {
        // 正则表达式匹配 id 的值
        String regex = "id=(\\d+)";
        // find() searches anywhere in the link and takes the first match, so
        // "detail?id=123&page=2" gives "123", and a key that ends in id, such as "pid=7", also
        // matches. A link with no digits after id= yields "", which is still passed on to the
        // detail screen. A null link throws from matcher.
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(baseUrl);

        if (matcher.find()) {
            return matcher.group(1); // 返回匹配到的数字部分
        }
        return ""; // 如果未找到 id, 则返回空字符串
    }

    @Override
    public int getItemCount() {
        // paperList must not be null.
        return paperList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;

        ViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tvTitle);
        }
    }
}
