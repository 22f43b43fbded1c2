/*
 * Lists chat sessions in a RecyclerView: each row shows a session title and its last chat time,
 * and a tap passes that session's id to the registered listener. The adapter holds the caller's
 * list by reference. setDataBeans replaces that list and addDataBeans appends into it, so
 * addDataBeans needs a non-null, mutable list to be set first. Both refresh every row. Times are
 * turned into text by formatTimeByRule, which picks one of four formats depending on how far the
 * time lies from now.
 */
package com.example.infoxmed_android.adapter.my;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.constant.TimeConstants;
import com.blankj.utilcode.util.TimeUtils;
import com.example.infoxmed_android.R;
import com.example.infoxmed_android.bean.home.ai.ChatHistoryChildrenBean;

import java.util.Calendar;
import java.util.List;

public class CommunityContentAdapter extends RecyclerView.Adapter<CommunityContentAdapter.ViewHolder> {
    private Context context;
    private List<ChatHistoryChildrenBean.DataBean> dataBeans;
    public CommunityContentAdapter(Context context,List<ChatHistoryChildrenBean.DataBean> dataBeans) {
        this.context=context;
        this.dataBeans=dataBeans;
    }

    public void setDataBeans(List<ChatHistoryChildrenBean.DataBean> dataBeans) {
        this.dataBeans = dataBeans;
        notifyDataSetChanged();
    }
    public void addDataBeans(List<ChatHistoryChildrenBean.DataBean> dataBeans) {
        this.dataBeans .addAll(dataBeans);
        notifyDataSetChanged();
    }


    @Override
    public CommunityContentAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_community_content, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CommunityContentAdapter.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        holder.tv_name.setText(dataBeans.get(position).getSessionTitle());
        // The raw millisecond timestamp is shown as clock time, weekday, month-day or full date,
        // following formatTimeByRule.
        holder.tv_time.setText(formatTimeByRule(dataBeans.get(position).getLastChatTime()));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener set, taps on a row do nothing.
                if(listener!=null){
                    listener.OnListener(dataBeans.get(position).getSessionId());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be attached before any data arrives.
        if (dataBeans != null && !dataBeans.isEmpty()) {
            return dataBeans.size();
        } else {
            return 0;
        }
    }
    private onListener listener;
    public void setListener(onListener listener) {
        this.listener = listener;
    }

    public interface onListener{

        void OnListener(String sessionId);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView tv_name,tv_time;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_time = itemView.findViewById(R.id.tv_time);
        }
    }


    /**
     * Rules are tried in order and the first match wins. If now is 10:00 on some day, a time at
     * 08:00 the same day gives "08:00". A time three days back gives its weekday name in Chinese.
     * A time forty days back in the same year gives "MM-dd", and anything in an earlier year gives
     * "yyyy-MM-dd". A future time on another day makes the difference negative, so it passes the
     * seven-day check and shows a weekday.
     */
    private String formatTimeByRule(long timeMillis) {
        long nowMillis = System.currentTimeMillis();

        // 规则1：当日判定
        if (TimeUtils.isToday(timeMillis)) {
            return TimeUtils.millis2String(timeMillis, "HH:mm");
        }

        // 规则2：近七天判定（非当日）
        if (nowMillis - timeMillis <= TimeConstants.DAY * 7) {
            return TimeUtils.getChineseWeek(timeMillis);
        }

        // 规则3：本年判定（非近七天）
        Calendar nowCal = Calendar.getInstance();
        nowCal.setTimeInMillis(nowMillis);

        Calendar targetCal = Calendar.getInstance();
        targetCal.setTimeInMillis(timeMillis);

        // Only the calendar year is compared. A date in the previous year that is more than seven
        // days old falls through to the full date even if it is only a few weeks back.
        if (nowCal.get(Calendar.YEAR) == targetCal.get(Calendar.YEAR)) {
            return TimeUtils.millis2String(timeMillis, "MM-dd");
        }

        // 规则4：跨年判定
        return TimeUtils.millis2String(timeMillis, "yyyy-MM-dd");
    }
}
