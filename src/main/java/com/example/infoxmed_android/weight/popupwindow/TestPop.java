/*
 * Plain framework PopupWindow that shows the Chinese/English layout across the full width at the
 * bottom of an activity. It is focusable, and a transparent background is set so touches outside
 * the window dismiss it.
 */
package com.example.infoxmed_android.weight.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.example.infoxmed_android.R;

public class TestPop extends PopupWindow {

    private View contentView;


    public TestPop(Context context) {
        super(context);
        // Inflated with no parent, so root layout params in the XML are not applied; the width and
        // height are set on the window below instead.
        contentView = LayoutInflater.from(context).inflate(R.layout.layout_research_assistant_chinese_english, null, false);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setTouchable(true);
        // A background drawable is what lets outside touches dismiss the window; the transparent
        // colour keeps the layout's own look.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        initView();


    }

    private void initView() {




    }

    public void show(Activity activity) {
        // Anchored to the decor view, so the position is relative to the whole activity window
        // rather than any single view.
        showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }
}
