/*
 * Bottom sheet for the research assistant's Chinese/English switch that keeps its content above
 * the soft keyboard and the navigation bar. In onCreate it sets up the embedded chat input bar and
 * adds a window-insets listener that pads the bottom of the content. The switch icon only
 * schedules a relayout, so the sheet re-measures after its content changes size.
 */
package com.example.infoxmed_android.weight.popupwindow;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.example.infoxmed_android.R;
import com.example.infoxmed_android.weight.edittext.NewAgentChatEditTextBottomView;
import com.lxj.xpopup.core.BottomPopupView;
import com.lxj.xpopup.util.XPopupUtils;

/**
 * Describe:   科研助理中英切换
 */
public class ResearchAssistantChineseEnglishPopupWindow extends BottomPopupView {


    private View contentView;


    public ResearchAssistantChineseEnglishPopupWindow(@NonNull Context context) {
        super(context);

    }

    @Override
    protected void onCreate() {
        super.onCreate();

        contentView = findViewById(R.id.lin);
        ImageView ivHandover =  findViewById(R.id.iv_handover);
        NewAgentChatEditTextBottomView chatEditTextBottomView = findViewById(R.id.newAgentChatEditTextBottomView);
        chatEditTextBottomView.setKeyboardListener(false);
        chatEditTextBottomView.initKeyboardListener();
        // The bottom padding is the larger of the keyboard and navigation-bar insets, not their
        // sum. Example: keyboard 800px and navigation bar 120px give 800px; with the keyboard
        // hidden, 120px.
        ViewCompat.setOnApplyWindowInsetsListener(this, (v, insets) -> {
            // 获取导航栏和输入法高度
            int bottomInset = Math.max(
                    insets.getInsets(WindowInsetsCompat.Type.ime()).bottom,
                    insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
            );

            // 给内容布局设置底部 padding，避免遮挡
            if (contentView != null) {
                contentView.setPadding(
                        contentView.getPaddingLeft(),
                        contentView.getPaddingTop(),
                        contentView.getPaddingRight(),
                        bottomInset
                );
            }

            // Insets are returned unconsumed, so child views still receive them.
            return insets;
        });

        // 立即触发一次 insets 更新
        ViewCompat.requestApplyInsets(this);


        // The relayout is posted so it runs after the click's own layout changes. The parent is
        // asked too, letting the sheet's container resize to the new content height.
        ivHandover.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                post(() -> {
                    View popupView = getPopupContentView();
                    popupView.requestLayout();
                    popupView.invalidate();
                    if (popupView.getParent() instanceof View) {
                        ((View) popupView.getParent()).requestLayout();
                    }
                });
            }
        });
    }
    /**
     * Example: a 2400px screen allows at most 2160px.
     */
    @Override
    protected int getMaxHeight() {
        // 最大高度为屏幕高度的 90%
        return (int) (XPopupUtils.getScreenHeight(getContext()) * 0.9f);
    }


    @Override
    protected int getImplLayoutId() {
        return R.layout.layout_research_assistant_chinese_english;
    }
}
