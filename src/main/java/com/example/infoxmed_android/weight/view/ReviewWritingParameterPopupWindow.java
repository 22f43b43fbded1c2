/*
 * Bottom sheet that collects review-writing parameters and a literature choice, then hands them to
 * a listener. onCreate parses the built-in JSON defaults into the list the adapter displays, wires
 * the buttons, and restores any literature passed to the constructor. getReviewWritingParameter
 * later reads that same list back, turns the chosen options into the callback arguments and closes
 * the sheet. The style group decides which word counts are enabled, through onStyleChanged and
 * apply. Manual literature selection happens in another activity whose result arrives on update as
 * an EventBus message, so the sheet stays registered with EventBus from onCreate until onDismiss.
 */
package com.example.infoxmed_android.weight.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.example.infoxmed_android.R;
import com.example.infoxmed_android.activity.home.chat.AiReviewWritingSelectionLiteratureActivity;
import com.example.infoxmed_android.adapter.home.ReviewWritingParameterAdapter;
import com.example.infoxmed_android.bean.LiteratureBean;
import com.example.infoxmed_android.bean.home.ReviewWritingParameterBean;
import com.example.infoxmed_android.util.IntentUtils;
import com.example.infoxmed_android.util.shape.ShapeUtils;
import com.example.infoxmed_android.weight.ItemDecorationPowerful;
import com.example.infoxmed_android.weight.popupwindow.SelectingLiteratureWarningsPopupWindow;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BottomPopupView;
import com.yf.module_data.event.EventMessageBean;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The sheet is its own click listener for the warning icon, the literature-mode buttons, the
 * change-selection link and reset; the confirm and define-parameter buttons get their own
 * anonymous listeners.
 */
public class ReviewWritingParameterPopupWindow  extends BottomPopupView implements View.OnClickListener {

    //获取参数接口
    public interface onDetermineParametersListener {
        /**
         * Receives the selected literature ids, the selected literature beans, the joined
         * parameter text, the language code ("chinese" or "english", or empty), the chosen
         * word-count title and the style code ("overview" or "profundity").
         */
        void onGetParametersListener(List<Integer> mReviewWritingSelectionLiteratureList,List<LiteratureBean.DataBean> dataBeanList,String parameters,String chinese_Or_English,String wordnumber,String profundity);
    }

    /**
     * Stays null until setDetermineParametersListener is called; while it is null the confirm
     * button neither reports nor dismisses.
     */
    private onDetermineParametersListener mDetermineParametersListener;

    /**
     * Created in onCreate, so any method that touches it must run after the popup has been
     * created.
     */
    private ReviewWritingParameterAdapter reviewWritingParameterAdapter;

    //添加参数
    private List<ReviewWritingParameterBean> reviewWritingParameterBeanList;

    //关于警告
    private ImageView mIvWarnings;
    private LinearLayout mLinearLayoutManualSelection;
    private TextView mTvManualSelection, mTvSystematicLiterature, mTvSelectedChange, mTvSelectedNumber;
    /**
     * Ids taken from dataBeanListSelec in the same order; both lists are rebuilt together in
     * onCreate and update and emptied together on reset or systematic selection.
     */
    private List<Integer> mReviewWritingSelectionLiteratureList;
    /**
     * Either the list handed to the two-argument constructor or the one received in update; it can
     * stay null when the one-argument constructor is used and nothing is selected.
     */
    private List<LiteratureBean.DataBean> dataBeanListSelec;

    //写作字数，写作风格
    private String wordnumber, profundity;

    /**
     * Kept together with listType so that reset can parse jsonString again in exactly the way
     * onCreate did.
     */
    private Gson gson;
    private Type listType;

    /**
     * With this constructor no literature is preselected, so the manual-selection block in
     * onCreate is skipped and the systematic option stays highlighted.
     */
    public ReviewWritingParameterPopupWindow(Context context) {
        super(context);
    }
    /**
     * The list is kept by reference, and reset and systematic selection later empty it with
     * clear().
     */
    public ReviewWritingParameterPopupWindow(Context context,List<LiteratureBean.DataBean> dataBeanList) {
        super(context);
        this.dataBeanListSelec = dataBeanList;
    }

    @Override
    protected int getImplLayoutId() {
        // The layout must contain every id looked up in onCreate; a missing one gives null from
        // findViewById and fails when it is first used.
        return R.layout.layout_review_writing_parameters;
    }

    @Override
    protected void onCreate() {
        // The parent creates the content from getImplLayoutId, so it has to run before any
        // findViewById below.
        super.onCreate();
        //注册订阅者
        EventBus.getDefault().register(this);
        LinearLayout linearLayout = findViewById(R.id.linearlayout);
        ImageView imageViewCancel = findViewById(R.id.imageview);
        imageViewCancel.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                }
        );

        // Gson解析JSON数组到List<Item>
        gson = new Gson();
        listType = new TypeToken<List<ReviewWritingParameterBean>>(){}.getType();
        // Each group is a type 1 row with single-choice options, and their positions matter: index
        // 0 is language, 1 is word count, 2 is style, as laid out in jsonString.
        reviewWritingParameterBeanList = gson.fromJson(jsonString, listType);


        //关于警告
        mIvWarnings = findViewById(R.id.iv_warnings);
        //系统选择文献
        mTvSystematicLiterature = findViewById(R.id.tv_systematic_literature);
        //手动选择文献
        mTvManualSelection = findViewById(R.id.tv_manual_selection);
        //手动选择文献布局
        mLinearLayoutManualSelection = findViewById(R.id.linearLayout_manual_selection);
        //文统计选择文献信息
        mTvSelectedNumber = findViewById(R.id.tv_selected_number);
        //文查看改变选择文献
        mTvSelectedChange = findViewById(R.id.tv_selected_change);


        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new ItemDecorationPowerful(
                RecyclerView.VERTICAL,
                    ContextCompat.getColor(getContext(), R.color.color_FFFFFF),
                    ConvertUtils.dp2px(12),
                true));

        //设置是否可选择
        reviewWritingParameterBeanList.get(1).getReviewWritingParameterLevelTwoSelectionBeans().get(2).setEnable(false);
        // Disabling the third word count here matches what onStyleChanged applies for the default
        // 概述型 style, which the JSON marks as selected, so the first screen already obeys the style
        // rule.
        reviewWritingParameterAdapter = new ReviewWritingParameterAdapter(getContext(), reviewWritingParameterBeanList);
        recyclerView.setAdapter(reviewWritingParameterAdapter);
        // Every style change reported by the adapter goes through onStyleChanged, which updates
        // the word-count group in place and redraws adapter position 1.
        reviewWritingParameterAdapter.setOnStyleChangedListener(this::onStyleChanged);


        LinearLayout linearLayoutBottom = findViewById(R.id.linearlayoutBottom);
        TextView tvReset = findViewById(R.id.tv_reset);
        //确定
        TextView tvDetermine = findViewById(R.id.tv_determine);
        //定义参数
        TextView tvDefiningParameters = findViewById(R.id.tv_defining_parameters);

        // From here on, rounded backgrounds are built in code; by default the systematic option
        // gets the highlighted fill and border and the manual option gets a white fill with a grey
        // border.
        linearLayoutBottom.setVisibility(VISIBLE);


        linearLayout.setBackground(ShapeUtils.createRoundRect(ConvertUtils.dp2px(8), ConvertUtils.dp2px(8), 0,0,
                getActivity().getColor(R.color.color_FFFFFF),
                getActivity().getColor(R.color.color_FFFFFF),
                ConvertUtils.dp2px( 1)));

        tvReset.setBackground(ShapeUtils.createRoundRect(ConvertUtils.dp2px(8),
                getActivity().getColor(R.color.color_F5F7FB),
                getActivity().getColor(R.color.color_4B639F),
                ConvertUtils.dp2px( 1)));

        tvDetermine.setBackground(ShapeUtils.createRoundRect(ConvertUtils.dp2px(6),
                    ContextCompat.getColor(getContext(), R.color.color_4B639F)));

        mTvSystematicLiterature.setBackground(ShapeUtils.createRoundRect(ConvertUtils.dp2px(6),
                ContextCompat.getColor(getContext(), R.color.color_F3F8FF),
                ContextCompat.getColor(getContext(), R.color.color_4B639F),
                ConvertUtils.dp2px( 1)));

        mTvManualSelection.setBackground(ShapeUtils.createRoundRect(ConvertUtils.dp2px(6),
                ContextCompat.getColor(getContext(), R.color.color_FFFFFF),
                ContextCompat.getColor(getContext(), R.color.color_979797),
                ConvertUtils.dp2px( 1)));


        mIvWarnings.setOnClickListener(this);
        mTvSelectedChange.setOnClickListener(this);
        mTvSystematicLiterature.setOnClickListener(this);
        mTvManualSelection.setOnClickListener(this);
        tvReset.setOnClickListener(this);
        tvDetermine.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getReviewWritingParameter();
            }
        });
        tvDefiningParameters.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The three default groups occupy three rows, so a list size of six means three
                // defined rows have already been added and no more are allowed.
                if (reviewWritingParameterAdapter.getList().size() == 6) {
                    ToastUtils.showShort("最多添加3条");
                }else {
                    // A defined row is optional (requiredFields 0) and uses type 2, which
                    // getReviewWritingParameter reads through getKey and getValue instead of
                    // through selection options.
                    ReviewWritingParameterBean bean = new ReviewWritingParameterBean();
                    bean.setRequiredFields(0);
                    bean.setType(2);
                    bean.setTitle("+ 定义参数：");
                    reviewWritingParameterAdapter.addList(bean);
                }
            }
        });

        //回显已选文献
        if (dataBeanListSelec != null && !dataBeanListSelec.isEmpty()) {
            // Preselected literature gives the same display as a manual selection arriving in
            // update: id list, count text, manual option highlighted and the selection panel
            // shown.
            mReviewWritingSelectionLiteratureList = new ArrayList<>();
            for (int i = 0; i < dataBeanListSelec.size(); i++) {
                mReviewWritingSelectionLiteratureList.add(dataBeanListSelec.get(i).getId());
            }

            //文统计选择文献信息
            String countStr = String.valueOf(mReviewWritingSelectionLiteratureList.size());
            // For 12 papers the text is "已选择 12篇 文献"; the span runs from index 4 to 4 + 2 + 1 = 7,
            // which colours "12篇", the count plus the character after it.
            SpannableString statsString = new SpannableString("已选择 " + countStr + "篇 文献");

            statsString.setSpan(
                    new ForegroundColorSpan(Color.parseColor("#4B639F")),
                    4, // 起始索引 = "已选择 ".length()
                    4 +countStr.length()+1,   // 结束索引（不包含）
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            );
            // 设置文本
            mTvSelectedNumber.setText(statsString);
            // Once literature is chosen, the manual button stops responding, and the change link
            // in the shown panel is the way back into selection; reset and the systematic option
            // attach the listener again.
            mTvManualSelection.setOnClickListener(null);
            mLinearLayoutManualSelection.setVisibility(VISIBLE);
            mTvManualSelection.setTextColor(ContextCompat.getColor(getContext(), R.color.color_4B639F));
            mTvSystematicLiterature.setTextColor(ContextCompat.getColor(getContext(), R.color.color_333333));

            mTvManualSelection.setBackground(ShapeUtils.createRoundRect(ConvertUtils.dp2px(6),
                    ContextCompat.getColor(getContext(), R.color.color_FFFFFF),
                    ContextCompat.getColor(getContext(), R.color.color_4B639F),
                    ConvertUtils.dp2px( 1)));

            mTvSystematicLiterature.setBackground(ShapeUtils.createRoundRect(ConvertUtils.dp2px(6),
                    ContextCompat.getColor(getContext(), R.color.color_FFFFFF),
                    ContextCompat.getColor(getContext(), R.color.color_979797),
                    ConvertUtils.dp2px( 1)));
        }
    }

    public void getReviewWritingParameter() {
        if (mDetermineParametersListener != null) {
            // Only the language choice and the defined rows go into the parameters text; word
            // count and style travel as separate arguments.
            StringBuilder parameters = new StringBuilder();
            String chinese_Or_English = "";
            // Group meaning comes from its position: i 0, 1 and 2 are checked by number, so
            // defined rows have to follow the three default groups.
            for (int i = 0; i < reviewWritingParameterBeanList.size(); i++) {
                int type = reviewWritingParameterBeanList.get(i).getType();
                if (type == 1) {
                    String title = reviewWritingParameterBeanList.get(i).getTitle();
                    List<ReviewWritingParameterBean.ReviewWritingParameterLevelTwoSelectionBean> options = reviewWritingParameterBeanList.get(i).getReviewWritingParameterLevelTwoSelectionBeans();
                    for (int j = 0; j < options.size(); j++) {
                        int selection = options.get(j).getSelection();
                        if (selection == 1 && i == 0) {
                            // Any selected title other than "中文" maps to "english"; if no language
                            // option is selected the code stays empty.
                            chinese_Or_English = options.get(j).getSelectionTitle().equals("中文")?"chinese":"english";
                            // With the defaults this appends "写作语言：中文； ", the group title followed
                            // by the option title and a separator.
                            parameters.append(title + options.get(j).getSelectionTitle() + "； ");
                        }
                        if (selection == 1 && i == 1) {
                            // wordnumber and profundity are fields, so a group with no selected
                            // option leaves the value from an earlier confirm, or null on the
                            // first one.
                            wordnumber = options.get(j).getSelectionTitle();
                        } else if (i == 2 && selection == 1) {
                            profundity = options.get(j).getSelectionTitle().equals("概述型")?"overview":"profundity";
                        }
                    }
                } else if(type == 2) {
                    // A defined row with key "样本" and value "100" would add "样本：100； " after the
                    // language text.
                    parameters.append(reviewWritingParameterBeanList.get(i).getKey() + "：" + reviewWritingParameterBeanList.get(i).getValue() + "； ");
                }
            }
            // Both literature arguments are null when nothing was preselected or chosen, and empty
            // lists after reset or systematic selection.
            mDetermineParametersListener.onGetParametersListener(mReviewWritingSelectionLiteratureList,dataBeanListSelec, parameters.toString(),chinese_Or_English,wordnumber,profundity);
            // Dismissing also triggers onDismiss, which ends the EventBus subscription.
            dismiss();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_warnings:
                // Shows the warning text as a shadowless popup anchored to the icon and offset
                // 20dp left and 8dp up; it is destroyed on dismiss, so each tap builds a new one.
                new XPopup.Builder(getContext())
                        .hasShadowBg(false) // 关闭背景阴影
                        .isDestroyOnDismiss(true)
                        .offsetX(ConvertUtils.dp2px(-20))
                        .offsetY(ConvertUtils.dp2px(-8))
                        .atView(mIvWarnings)
                        .isCenterHorizontal(false)
                        .hasShadowBg(false)
                        .asCustom(new SelectingLiteratureWarningsPopupWindow(getContext()))
                        .show();
                break;
            case R.id.tv_selected_change:
            case R.id.tv_manual_selection:
                // Both the change link and the manual button open the selection activity, passing
                // the current selection under "data" so it can be shown there.
                Bundle bundle = new Bundle();
                if (dataBeanListSelec != null) {
                    // The cast only compiles the call; the list object at runtime has to implement
                    // Serializable or the cast throws.
                    bundle.putSerializable("data", (Serializable) dataBeanListSelec);
                }
                IntentUtils.getIntents().Intent(getContext(), AiReviewWritingSelectionLiteratureActivity.class, bundle);
                break;
            case R.id.tv_reset:
                // The defaults are parsed again, so the adapter and the popup share a new list
                // instead of the one edited earlier; 15000 is disabled again as in onCreate.
                reviewWritingParameterBeanList = gson.fromJson(jsonString, listType);
                reviewWritingParameterBeanList.get(1).getReviewWritingParameterLevelTwoSelectionBeans().get(2).setEnable(false);
                // Also puts back the default state of the defined rows: any added type 2 rows
                // disappear because the new list holds only the three JSON groups.
                reviewWritingParameterAdapter.setmList(reviewWritingParameterBeanList);

                // The lists are emptied in place, not set to null, so the next confirm passes
                // empty lists when a selection had existed.
                if(mReviewWritingSelectionLiteratureList != null) mReviewWritingSelectionLiteratureList.clear();
                if(dataBeanListSelec != null)dataBeanListSelec.clear();
                mTvSelectedNumber.setText("");
                mLinearLayoutManualSelection.setVisibility(GONE);

                // Restores the listener removed when literature was chosen, so manual selection
                // can be started again.
                mTvManualSelection.setOnClickListener(this);
                mTvSystematicLiterature.setTextColor(ContextCompat.getColor(getContext(), R.color.color_4B639F));
                mTvManualSelection.setTextColor(ContextCompat.getColor(getContext(), R.color.color_333333));

                mTvSystematicLiterature.setBackground(ShapeUtils.createRoundRect(ConvertUtils.dp2px(6),
                        ContextCompat.getColor(getContext(), R.color.color_FFFFFF),
                        ContextCompat.getColor(getContext(), R.color.color_4B639F),
                        ConvertUtils.dp2px( 1)));

                mTvManualSelection.setBackground(ShapeUtils.createRoundRect(ConvertUtils.dp2px(6),
                        ContextCompat.getColor(getContext(), R.color.color_FFFFFF),
                        ContextCompat.getColor(getContext(), R.color.color_979797),
                        ConvertUtils.dp2px( 1)));
                break;
            case R.id.tv_systematic_literature:
                // Choosing systematic selection drops any chosen literature and restores the
                // default highlight, the same literature state that reset leaves.
                mTvSelectedNumber.setText("");
                mTvManualSelection.setOnClickListener(this);
                if(mReviewWritingSelectionLiteratureList != null) mReviewWritingSelectionLiteratureList.clear();
                if(dataBeanListSelec != null)dataBeanListSelec.clear();
                mLinearLayoutManualSelection.setVisibility(GONE);
                mTvSystematicLiterature.setTextColor(ContextCompat.getColor(getContext(), R.color.color_4B639F));
                mTvManualSelection.setTextColor(ContextCompat.getColor(getContext(), R.color.color_333333));

                mTvSystematicLiterature.setBackground(ShapeUtils.createRoundRect(ConvertUtils.dp2px(6),
                        ContextCompat.getColor(getContext(), R.color.color_F3F8FF),
                        ContextCompat.getColor(getContext(), R.color.color_4B639F),
                        ConvertUtils.dp2px( 1)));

                mTvManualSelection.setBackground(ShapeUtils.createRoundRect(ConvertUtils.dp2px(6),
                        ContextCompat.getColor(getContext(), R.color.color_FFFFFF),
                        ContextCompat.getColor(getContext(), R.color.color_979797),
                        ConvertUtils.dp2px( 1)));
                break;
        }
    }

    // 设置回调函数
    public void setDetermineParametersListener(onDetermineParametersListener listener) {
        // Must be set before the confirm button is pressed; with no listener the confirm button
        // does nothing.
        this.mDetermineParametersListener = listener;
    }

    //手动选择文献之后回调
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void update(EventMessageBean messageEvent) {
        // Only messages with id 1051 are handled, and their object is cast to a list of literature
        // beans without checking, so other ids are ignored.
        if (messageEvent.getId() == 1051) {
            // The received list replaces any earlier selection instead of being merged with it.
            dataBeanListSelec = (List<LiteratureBean.DataBean>) messageEvent.getObject();
            mReviewWritingSelectionLiteratureList = new ArrayList<>();
            for (int i = 0; i < dataBeanListSelec.size(); i++) {
                mReviewWritingSelectionLiteratureList.add(dataBeanListSelec.get(i).getId());
            }

            //文统计选择文献信息
            String countStr = String.valueOf(mReviewWritingSelectionLiteratureList.size());
            SpannableString statsString = new SpannableString("已选择 " + countStr + "篇 文献");

            statsString.setSpan(
                    new ForegroundColorSpan(Color.parseColor("#4B639F")),
                    4, // 起始索引 = "已选择 ".length()
                    4 +countStr.length()+1,   // 结束索引（不包含）
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            );
            // 设置文本
            mTvSelectedNumber.setText(statsString);
            mTvManualSelection.setOnClickListener(null);
            mLinearLayoutManualSelection.setVisibility(VISIBLE);
            mTvManualSelection.setTextColor(ContextCompat.getColor(getContext(), R.color.color_4B639F));
            mTvSystematicLiterature.setTextColor(ContextCompat.getColor(getContext(), R.color.color_333333));

            // The manual option gets the highlighted fill and border here, and the systematic
            // option is shown in its unselected look.
            mTvManualSelection.setBackground(ShapeUtils.createRoundRect(ConvertUtils.dp2px(6),
                    ContextCompat.getColor(getContext(), R.color.color_F3F8FF),
                    ContextCompat.getColor(getContext(), R.color.color_4B639F),
                    ConvertUtils.dp2px( 1)));

            mTvSystematicLiterature.setBackground(ShapeUtils.createRoundRect(ConvertUtils.dp2px(6),
                    ContextCompat.getColor(getContext(), R.color.color_FFFFFF),
                    ContextCompat.getColor(getContext(), R.color.color_979797),
                    ConvertUtils.dp2px( 1)));
        }
    }

    /**
     * 概述型 enables 5000 and 10000 and disables 15000; 深度研究型 disables 5000 and enables 10000 and
     * 15000; any other style leaves the flags unchanged but still redraws the row.
     */
    private void onStyleChanged(String style) {

        // The options are changed in place in the list that the adapter holds, which is why a
        // redraw of position 1 is enough to show them.
        List<ReviewWritingParameterBean.ReviewWritingParameterLevelTwoSelectionBean> wordCountOptions = reviewWritingParameterBeanList.get(1).getReviewWritingParameterLevelTwoSelectionBeans();

        if ("概述型".equals(style)) {
            apply(wordCountOptions,
                    true,
                    true,
                    false);

        } else if ("深度研究型".equals(style)) {
            apply(wordCountOptions,
                    false,
                    true,
                    true);
        }

        // Position 1 is the word-count group in the adapter, matching index 1 of
        // reviewWritingParameterBeanList.
        reviewWritingParameterAdapter.notifyItemChanged(1);
    }

    /**
     * Expects at least three options in the list; the flags e0, e1 and e2 set the enable state of
     * options 0, 1 and 2 in that order.
     */
    private void apply(List<ReviewWritingParameterBean.ReviewWritingParameterLevelTwoSelectionBean> list,
                       boolean e0, boolean e1, boolean e2) {

        list.get(0).setEnable(e0);
        list.get(1).setEnable(e1);
        list.get(2).setEnable(e2);

        // 关键：不合法选项自动取消选择
        for (ReviewWritingParameterBean.ReviewWritingParameterLevelTwoSelectionBean item : list) {
            // Example: 15000 is selected and the style changes to 概述型, so 15000 becomes disabled,
            // its selection is cleared and the inner loop selects 5000, the first enabled option.
            if (item.getSelection() == 1 && !item.isEnable()) {
                item.setSelection(0);

                // 选第一个可用的
                for (ReviewWritingParameterBean.ReviewWritingParameterLevelTwoSelectionBean it : list) {
                    // Only the first enabled option is selected; if none is enabled the group is
                    // left with no selection.
                    if (it.isEnable()) {
                        it.setSelection(1);
                        break;
                    }
                }
            }
        }
    }


    @Override
    protected void onDismiss() {
        // The unregister here pairs with the register in onCreate, so update stops receiving
        // messages once the sheet is closed.
        super.onDismiss();
        //解绑订阅者
        EventBus.getDefault().unregister(this);
    }

    /**
     * Default groups in the order language, word count, style; the first option of each group
     * starts selected, and the code reads the groups by index and the options by title, so the
     * order and titles are relied on elsewhere.
     */
    private final String jsonString = "[\n" +
            "  {\n" +
            "    \"requiredFields\": 1,\n" +
            "    \"type\": 1,\n" +
            "    \"title\": \"写作语言：\",\n" +
            "    \"reviewWritingParameterLevelTwoSelectionBeans\": [\n" +
            "      {\n" +
            "        \"selectionTitle\": \"中文\",\n" +
            "        \"selection\": 1\n" +
            "      },\n" +
            "      {\n" +
            "        \"selectionTitle\": \"英文\",\n" +
            "        \"selection\": 0\n" +
            "      }\n" +
            "    ]\n" +
            "  },\n" +
            "  {\n" +
            "    \"requiredFields\": 1,\n" +
            "    \"type\": 1,\n" +
            "    \"title\": \"写作字数：\",\n" +
            "    \"reviewWritingParameterLevelTwoSelectionBeans\": [\n" +
            "      {\n" +
            "        \"selectionTitle\": \"5000\",\n" +
            "        \"selection\": 1\n" +
            "      },\n" +
            "      {\n" +
            "        \"selectionTitle\": \"10000\",\n" +
            "        \"selection\": 0\n" +
            "      },\n" +
            "      {\n" +
            "        \"selectionTitle\": \"15000\",\n" +
            "        \"selection\": 0\n" +
            "      }\n" +
            "    ]\n" +
            "  },\n" +
            "  {\n" +
            "    \"requiredFields\": 1,\n" +
            "    \"type\": 1,\n" +
            "    \"title\": \"写作风格：\",\n" +
            "    \"reviewWritingParameterLevelTwoSelectionBeans\": [\n" +
            "      {\n" +
            "        \"selectionTitle\": \"概述型\",\n" +
            "        \"selection\": 1\n" +
            "      },\n" +
            "      {\n" +
            "        \"selectionTitle\": \"深度研究型\",\n" +
            "        \"selection\": 0\n" +
            "      }\n" +
            "    ]\n" +
            "  }\n" +
            "]";


}
