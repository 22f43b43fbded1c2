/*
 * Horizontal row holding one blue text: the title of the selected entry in
 * ConfirmationSelectDataPopupWindow.INTERNAL_DATA, followed by a down arrow. The index is stored
 * only so callers can read it back. Because the constructor selects index 0, INTERNAL_DATA must
 * have at least one entry when this view is created.
 */
package com.example.infoxmed_android.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.example.infoxmed_android.R;
import com.example.infoxmed_android.weight.popupwindow.ConfirmationSelectDataPopupWindow;

/**
 * Describe:   检索模式选择（智能体 6、8 的输入栏）
 * Shows the title of the current search mode. The input bar opens the data-source picker when it is
 * tapped and hands the picked mode back through setSelectedIndex.
 */
public class SearchModeSelectorView extends LinearLayout {

    public interface OnModeSelectedListener {
        void onModeSelected(int newIndex, SearchModeSelectorView.ModeBean newData);
    }

    /**
     * Plain title and subtitle pair; this view shows only the title.
     */
    public static class ModeBean {
        public String title;
        public String subtitle;

        public ModeBean(String title, String subtitle) {
            this.title = title;
            this.subtitle = subtitle;
        }
    }

    private TextView mTvTitle;
    private int mSelectedIndex;

    public SearchModeSelectorView(Context context) {
        this(context, null);
    }

    public SearchModeSelectorView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        mTvTitle = new TextView(context);
        // The one-argument setTextSize is in sp.
        mTvTitle.setTextSize(12);
        mTvTitle.setTextColor(ContextCompat.getColor(context, R.color.color_4485FC));
        addView(mTvTitle);
        setSelectedIndex(0);
    }

    public void setSelectedIndex(int index) {
        mSelectedIndex = index;
        // index is not checked, so it must be a valid position in INTERNAL_DATA.
        mTvTitle.setText(ConfirmationSelectDataPopupWindow.INTERNAL_DATA.get(index).title + " ▾");
    }

    public int getSelectedIndex() {
        return mSelectedIndex;
    }
}
