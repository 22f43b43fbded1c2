/*
 * Shows a card with a minute count fixed at construction; onCreate writes the count once and makes
 * the card close itself when tapped.
 */
package com.example.infoxmed_android.weight.popupwindow;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.example.infoxmed_android.R;
import com.lxj.xpopup.core.PositionPopupView;

/**
 * Describe:   通话时长提示
 * <p>
 * A small card near the top of the screen: "通话时长" and the minutes passed in. A tap closes it.
 */
public class CallDurationPopupWindow extends PositionPopupView {

    /**
     * Minutes to show, written as given, so 5 shows as "5分钟" and 0 as "0分钟".
     */
    private final int links;

    public CallDurationPopupWindow(@NonNull Context context, int links) {
        super(context);
        this.links = links;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.layout_popup_call_duration;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        TextView tvDuration = findViewById(R.id.tv_call_duration);
        tvDuration.setText(links + "分钟");
        // The listener sits on the whole content view, so a tap anywhere on the card closes it.
        getPopupContentView().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
