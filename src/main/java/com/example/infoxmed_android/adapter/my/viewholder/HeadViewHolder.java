package com.example.infoxmed_android.adapter.my.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.infoxmed_android.R;
import com.example.infoxmed_android.weight.view.OpenMembershipVipView;

/**
 * Head row of the My page (item_my_head): title bar, avatar, name, VIP and certification badges,
 * check-in and promotion code, and the membership bar. Filled by ViewHolderBinder.bindType1Data.
 */
public class HeadViewHolder extends RecyclerView.ViewHolder {
    public RelativeLayout mRlTitle;
    public TextView name;
    public LinearLayout mLinVip;
    public TextView mTvVip;
    public OpenMembershipVipView mOpenMembershVipView;
    public LinearLayout mHeadBg;
    public ImageView mIvBg;
    public RelativeLayout mReBirthday;
    public ImageView mHead;
    public LinearLayout mLinDegreeHolder;
    public TextView mTvDegreeHolder;
    public ImageView mCheckIn;
    public TextView ivPromotionCode;

    public HeadViewHolder(@NonNull View itemView) {
        super(itemView);
        mRlTitle = itemView.findViewById(R.id.rl_my_title);
        name = itemView.findViewById(R.id.tv_my_name);
        mLinVip = itemView.findViewById(R.id.lin_my_vip);
        mTvVip = itemView.findViewById(R.id.tv_my_vip);
        mOpenMembershVipView = itemView.findViewById(R.id.my_open_membership_vip_view);
        mHeadBg = itemView.findViewById(R.id.lin_my_head_bg);
        mIvBg = itemView.findViewById(R.id.iv_my_bg);
        mReBirthday = itemView.findViewById(R.id.re_my_birthday);
        mHead = itemView.findViewById(R.id.iv_my_head);
        mLinDegreeHolder = itemView.findViewById(R.id.lin_my_degree_holder);
        mTvDegreeHolder = itemView.findViewById(R.id.tv_my_degree_holder);
        mCheckIn = itemView.findViewById(R.id.iv_my_check_in);
        ivPromotionCode = itemView.findViewById(R.id.tv_my_promotion_code);
    }
}
