/*
 * Builds its content in code: a vertical, centred LinearLayout on white holding a spinner above a
 * grey 14sp caption.
 */
package com.example.infoxmed_android.weight.chat.loading;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.example.infoxmed_android.R;

/**
 * 智能生成中的加载视图：居中的圆形进度条与提示文字。
 */
public class AiChatIntelligentProgressBarView extends LinearLayout {

    public AiChatIntelligentProgressBarView(Context context) {
        this(context, null);
    }

    public AiChatIntelligentProgressBarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(ContextCompat.getColor(context, R.color.color_FFFFFF));
        // A ProgressBar created with only a context uses the default indeterminate spinner, so no
        // progress value has to be driven.
        addView(new ProgressBar(context));
        TextView textView = new TextView(context);
        textView.setText("智能生成中...");
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setTextColor(ContextCompat.getColor(context, R.color.color_979797));
        // Centres the text inside the TextView, while the parent's gravity centres the TextView
        // itself.
        textView.setGravity(Gravity.CENTER);
        addView(textView);
    }
}
