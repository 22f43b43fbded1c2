/*
 * Fills the view holders of a personal-page list from one MyFragmentBean: the header, a grid of
 * common functions, two area entries and an entry block with a counter badge. bindType1Data
 * expects content item 0 to be HeadData, and bindType3Data expects item 2 to be CommonData. Most
 * views and click targets branch on data.isLogin(). For the click listeners this flag is read when
 * the tap happens, and a logged-out tap on a guarded entry opens the login screen instead. Stored
 * values also change what is shown: a partner flag in SharedPreferences, and the token and
 * enterpriseId read through SpzUtils.
 */
package com.example.infoxmed_android.adapter.my.viewbind;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.blankj.utilcode.util.BarUtils;
import com.example.infoxmed_android.R;
import com.example.infoxmed_android.activity.my.MovablePosterActivity;
import com.example.infoxmed_android.activity.my.MyCreationHomeActivity;
import com.example.infoxmed_android.activity.my.PersonalSettingsActivity;
import com.example.infoxmed_android.adapter.CommonFunctionsAdapter;
import com.example.infoxmed_android.adapter.my.viewholder.AreaViewHolder;
import com.example.infoxmed_android.adapter.my.viewholder.CommonViewHolder;
import com.example.infoxmed_android.adapter.my.viewholder.EntryViewHolder;
import com.example.infoxmed_android.adapter.my.viewholder.HeadViewHolder;
import com.example.infoxmed_android.base.BaseWebViewActivity;
import com.example.infoxmed_android.bean.HomeCustomMenuBean;
import com.example.infoxmed_android.bean.my.MyFragmentBean;
import com.example.infoxmed_android.net.LinkWeb;
import com.example.infoxmed_android.util.DotUtile;
import com.example.infoxmed_android.util.GlideUtils;
import com.example.infoxmed_android.util.IntentUtils;
import com.example.infoxmed_android.util.JumpUtil;
import com.example.infoxmed_android.util.SharedPreferencesUtil;
import com.example.infoxmed_android.weight.marquee.MarqueeView;
import com.yf.module_base.util.sp.SpzUtils;

import java.util.ArrayList;
import java.util.List;

public class ViewHolderBinder {
    /**
     * Opaque ARGB colour applied to the badge text when the partner flag is set.
     */
    static final int COLOR_VIP = 0xFFFCD7A1;
    private static MarqueeView marqueeView;

    public static void bindType1Data(Context context, HeadViewHolder holder, MyFragmentBean data) {
        // A different bean type at index 0 throws ClassCastException here.
        MyFragmentBean.HeadData headData = (MyFragmentBean.HeadData) data.getContentData().get(0);
        // Pushes the title row below the status bar.
        BarUtils.addMarginTopEqualStatusBarHeight(holder.mRlTitle);

        holder.name.setText(data.isLogin() ? headData.getName() : context.getString(R.string.my_login));
        holder.mLinVip.setVisibility(data.isVip() ? View.VISIBLE : View.GONE);
        holder.mOpenMembershVipView.setData(data);

        // The header height is known only after layout, so the copy is posted to run after mHeadBg
        // is measured. This makes the background image as tall as the header band.
        holder.mHeadBg.post(new Runnable() {
            @Override
            public void run() {
                final int bandHeight = holder.mHeadBg.getHeight();
                ViewGroup.LayoutParams layoutParams = holder.mIvBg.getLayoutParams();
                layoutParams.height = bandHeight;
                holder.mIvBg.setLayoutParams(layoutParams);
            }
        });

        // Holders are reused, so each branch sets the views again that the other branch changes.
        if (data.isLogin()) {
            Drawable drawable = context.getResources().getDrawable(R.mipmap.icon_my_name_right);
            holder.name.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);

            holder.mReBirthday.setVisibility(View.VISIBLE);
            holder.mReBirthday.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    IntentUtils.getIntents().Intent(context,PersonalSettingsActivity.class,null);
                }
            });
            holder.name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    IntentUtils.getIntents().Intent(context,MyCreationHomeActivity.class,null);
                }
            });
            GlideUtils.loadHeadImage(context,headData.getHeadUrl(),holder.mHead);
            if (data.isVip()) {
                // Reads key "isPartnerIp" from preference file "vipIp", defaulting to false.
                if (SharedPreferencesUtil.getBoolean(context,"vipIp","isPartnerIp",false)){
                    holder.mTvVip.setText("认证IP");
                    holder.mTvVip.setTextColor(COLOR_VIP);
                }else {
                    holder.mTvVip.setText("尊享VIP");
                }
                holder.mLinVip.setBackgroundResource(R.drawable.my_lin_vip_shape);

                // VIP hides the degree label here, but the switch below sets visibility again. A
                // VIP user with one of the listed certification types still sees the label.
                holder.mLinDegreeHolder.setVisibility(View.GONE);
            }
            // Each listed certification type shows the label with its own text; any other value
            // hides it. The value must be non-null, or the switch throws.
            switch (data.getCertificationType()) {
                case NURSE:
                    holder.mLinDegreeHolder.setVisibility(View.VISIBLE);
                    holder.mTvDegreeHolder.setText("护士");
                    break;
                case TEACHING:
                    holder.mLinDegreeHolder.setVisibility(View.VISIBLE);
                    holder.mTvDegreeHolder.setText("教学");
                    break;
                case RESEARCHER:
                    holder.mLinDegreeHolder.setVisibility(View.VISIBLE);
                    holder.mTvDegreeHolder.setText("研究员");
                    break;
                case ENTERPRISE:
                    holder.mLinDegreeHolder.setVisibility(View.VISIBLE);
                    holder.mTvDegreeHolder.setText("企业");
                    break;
                case PHARMACIST:
                    holder.mLinDegreeHolder.setVisibility(View.VISIBLE);
                    holder.mTvDegreeHolder.setText("药师");
                    break;
                case TECHNICIAN:
                    holder.mLinDegreeHolder.setVisibility(View.VISIBLE);
                    holder.mTvDegreeHolder.setText("技师");
                    break;
                case STUDENT:
                    holder.mLinDegreeHolder.setVisibility(View.VISIBLE);
                    holder.mTvDegreeHolder.setText("学生");
                    break;
                case DOCTOR:
                    holder.mLinDegreeHolder.setVisibility(View.VISIBLE);
                    holder.mTvDegreeHolder.setText("医生");
                    break;
                default:
                    holder.mLinDegreeHolder.setVisibility(View.GONE);
                    break;
            }
            // isCheckIn true selects icon_no_checkin, and false selects icon_checkin.
            holder.mCheckIn.setImageResource(headData.isCheckIn() ? R.mipmap.icon_no_checkin : R.mipmap.icon_checkin);

        } else {
            // Clears the end drawable and hides the birthday and degree views that the logged-in
            // branch may have shown on this reused holder.
            holder.name.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            holder.mReBirthday.setVisibility(View.GONE);
            holder.name.setTextColor(ContextCompat.getColor(context, R.color.color_000000));

            holder.mLinDegreeHolder.setVisibility(View.GONE);
            holder.mCheckIn.setImageResource(R.mipmap.icon_checkin);

            GlideUtils.loadHeadImage(context,headData.getHeadUrl(),holder.mHead);
            holder.name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    IntentUtils.getIntents().toLoginActivity(context);
                }
            });
        }
        // The choice between settings and login is made at tap time from the same bean.
        holder.mHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (data.isLogin()){
                    IntentUtils.getIntents().Intent(context,PersonalSettingsActivity.class,null);

                }else {
                    IntentUtils.getIntents().toLoginActivity(context);
                }
            }
        });
        holder.ivPromotionCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (data.isLogin()){
                    // Opens a fixed H5 page through JumpUtil.
                    JumpUtil.mNewJump(context, "https://h5.medapp.example/app-vue-h5pages/#/20260320?type=&token=&isShowTitle=false");

                }else {
                    IntentUtils.getIntents().toLoginActivity(context);
                }
            }
        });
    }

    public static void bindType3Data(Context context, CommonViewHolder holder, MyFragmentBean data, int number) {
        // Index 2 must hold CommonData, or the cast throws.
        MyFragmentBean.CommonData commonData = (MyFragmentBean.CommonData) data.getContentData().get(2);
        List<HomeCustomMenuBean.DataBean> list = commonData.getData1();

        List<HomeCustomMenuBean.DataBean> myContentItems = new ArrayList<>();
        List<HomeCustomMenuBean.DataBean> otherItems = new ArrayList<>();

        // Items whose group is "我的内容" go to myContentItems and all others go to otherItems.
        // Every item needs a non-null group, or equals throws.
        for (int i = 0; list != null && i < list.size(); i++) {
            if (list.get(i).getGroup().equals("我的内容"))
                myContentItems.add(list.get(i));
            else
                otherItems.add(list.get(i));
        }


        // When getData1() is null, the RecyclerView keeps whatever layout manager and adapter it
        // already had.
        if (commonData.getData1() != null) {
            // Four columns, laid out vertically. Only the items in otherItems reach this adapter.
            StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL);
            holder.mRecycleCommon.setLayoutManager(manager);
            // number is passed through to CommonFunctionsAdapter unchanged.
            CommonFunctionsAdapter adapter = new CommonFunctionsAdapter(context, otherItems, number);
            holder.mRecycleCommon.setAdapter(adapter);
        }
    }

    public static void bindType4Data(Context context, AreaViewHolder holder, MyFragmentBean data) {
        holder.mMovablePoster.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (data.isLogin()) {
                    // Records a user action tagged with the ua_Points_Hub string before opening
                    // the poster screen.
                    DotUtile.addUserUA(context,context.getResources().getString(R.string.ua_Points_Hub));
                    IntentUtils.getIntents().Intent(context, MovablePosterActivity.class, null);
                } else {
                    IntentUtils.getIntents().toLoginActivity(context);
                }
            }
        });

        holder.mFunction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (data.isLogin()) {
                    Bundle bundle = new Bundle();
                    // The page URL is LinkWeb.activityHome with the stored token appended.
                    // isShowTitleBar 2 is passed on to BaseWebViewActivity.
                    bundle.putString("url", LinkWeb.activityHome + SpzUtils.getString("token"));
                    bundle.putInt("isShowTitleBar", 2);
                    IntentUtils.getIntents().Intent(context, BaseWebViewActivity.class, bundle);
                } else {
                    IntentUtils.getIntents().toLoginActivity(context);
                }
            }
        });
    }

    public static void bindType5Data(Context context, EntryViewHolder holder, MyFragmentBean data, int number) {
        if (data.isLogin()) {
            // For a logged-in user, registration and certification show only when the stored
            // enterpriseId is "0" or empty. Any other id hides both.
            holder.mRegistration.setVisibility(SpzUtils.getString("enterpriseId").equals("0") || SpzUtils.getString("enterpriseId").equals("") ? View.VISIBLE : View.GONE);
            holder.mCertification.setVisibility(SpzUtils.getString("enterpriseId").equals("0") || SpzUtils.getString("enterpriseId").equals("") ? View.VISIBLE : View.GONE);


        } else {
            // Logged-out users always see both entries.
            holder.mRegistration.setVisibility(View.VISIBLE);
            holder.mCertification.setVisibility(View.VISIBLE);
        }
        // A count of 0 hides the badge. Any other value, negatives included, is shown as decimal
        // text: 5 becomes "5".
        if (number == 0) {
            holder.tv_number.setVisibility(View.GONE);

        } else {
            holder.tv_number.setVisibility(View.VISIBLE);

            holder.tv_number.setText(number + "");
        }


        // The help entry needs no login and opens a fixed H5 page.
        holder.mUsingHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JumpUtil.mNewJump(context, "https://h5.medapp.example/newLw-h5/#/pdfPage?category=1&isShowTitleBar=1");

            }
        });
    }


}
