/*
 * Draws a small blue count badge and keeps a static handle to the most recently built one, so that
 * any code can remove it. Building a dot sets that handle, updateTaskCount writes a list size into
 * it, and the static dismiss detaches it from whatever parent holds it and then clears the handle.
 */
package com.example.infoxmed_android.weight.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.ConvertUtils;
import com.example.infoxmed_android.R;
import com.example.infoxmed_android.bean.home.ai.WorkFlowTaskBean;
import com.example.infoxmed_android.util.shape.ShapeUtils;

import java.util.List;

/**
 * The floating dot that shows how many workflow tasks are running. There is at most one: the
 * newest one made is {@link #instance}.
 */
public class FloatDotView extends AppCompatTextView {

    /**
     * The newest dot made, or null once dismissed.
     */
    public static FloatDotView instance;

    public FloatDotView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setTextSize(12);
        setMinWidth(ConvertUtils.dp2px(24));
        setMinHeight(ConvertUtils.dp2px(24));
        // A 12 dp radius on a 24 dp minimum size makes a circle while the text fits that size;
        // longer text widens it into a pill.
        setBackground(ShapeUtils.createRoundRect(ConvertUtils.dp2px(12), ContextCompat.getColor(context, R.color.color_4485FC)));
        instance = this;
    }

    /**
     * Shows the number of running tasks.
     */
    public void updateTaskCount(List<WorkFlowTaskBean> tasks) {
        // Only the list size counts: three tasks show "3" and an empty list shows "0". The view is
        // made visible even if it was hidden before.
        setText(String.valueOf(tasks.size()));
        setVisibility(VISIBLE);
    }

    /**
     * Takes the dot off the screen.
     */
    public static void dismiss() {
        if (instance != null) {
            // A dot never added to a layout has no parent and is only forgotten.
            if (instance.getParent() instanceof ViewGroup) {
                ((ViewGroup) instance.getParent()).removeView(instance);
            }
            // Cleared in either case, so a second call does nothing.
            instance = null;
        }
    }
}
