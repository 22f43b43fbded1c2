/*
 * Fills a fixed announcement layout with one of two text pairs, picked by the type given at
 * construction, and closes when the close icon is tapped. Only type 3 is told apart; every other
 * type, such as 0 or 5, gets the general announcement.
 */
package com.example.infoxmed_android.weight.popupwindow;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.example.infoxmed_android.R;
import com.lxj.xpopup.core.CenterPopupView;

/**
 * Describe:   运营活动公告
 * <p>
 * An activity announcement with a close button. Type 3 is the first-task activity of a new user.
 */
public class OperationalActivitiesPopupWindow extends CenterPopupView {

    private final int type;

    public OperationalActivitiesPopupWindow(@NonNull Context context, int type) {
        super(context);
        this.type = type;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.layout_popup_operational_activities;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        TextView tvTitle = findViewById(R.id.tv_activities_title);
        TextView tvContent = findViewById(R.id.tv_activities_content);
        ImageView ivClose = findViewById(R.id.iv_activities_close);
        // The type is read only here, while the content is built, so it has to be set through the
        // constructor.
        if (type == 3) {
            tvTitle.setText("首次任务");
            tvContent.setText("欢迎使用！完成第一次对话即可完成首次任务，快来向AI提问吧。");
        } else {
            tvTitle.setText("活动公告");
            tvContent.setText("更多活动敬请期待。");
        }
        // The close icon is the only control; it dismisses without reporting anything.
        ivClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
