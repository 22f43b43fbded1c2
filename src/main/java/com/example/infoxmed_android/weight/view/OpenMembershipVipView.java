/*
 * Builds a single text label in code inside a horizontal bar, and sets its text from the member
 * flag of the My page data passed to setData.
 */
package com.example.infoxmed_android.weight.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.infoxmed_android.bean.my.MyFragmentBean;

/**
 * The membership bar of the My page head: "开通会员" for a non-member, "会员权益" for a member.
 */
public class OpenMembershipVipView extends LinearLayout {

    private final TextView mTvMembership;

    /**
     * Only the two-argument constructor exists, so the view is made from layout XML.
     */
    public OpenMembershipVipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        mTvMembership = new TextView(context);
        mTvMembership.setTextColor(0xFF5A3A12);
        mTvMembership.setTextSize(15);
        addView(mTvMembership);
    }

    public void setData(MyFragmentBean data) {
        // Each call replaces the text, so the label follows the latest data passed in.
        mTvMembership.setText(data.isVip() ? "会员权益" : "开通会员");
    }
}
