/*
 * Keeps the chosen PPT parameters in fields and mirrors them onto the views once the views exist.
 * setTime and setLanguage may be called before the popup is shown: while the views are null they
 * only store values, and onCreate ends by calling refreshViews and showTime so those values
 * appear. At confirmation the year boxes are the source of truth: Determine re-reads them,
 * overwriting startTime and endTime, then builds the id list and calls the listener. Clicks on the
 * choice buttons only change fields and repaint.
 */
package com.example.infoxmed_android.weight.popupwindow;

import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.StringUtils;
import com.example.infoxmed_android.R;
import com.example.infoxmed_android.bean.LiteratureBean;
import com.example.infoxmed_android.util.shape.ShapeUtils;
import com.lxj.xpopup.core.BottomPopupView;

import java.util.ArrayList;
import java.util.List;

/**
 * PPT parameters: language (中文 / English), the year range of the literature (0 for none),
 * whether literature is needed, and the literature passed in. Determine hands them to the
 * listener and closes the popup.
 */
public class ParameterPPTPopupWindow extends BottomPopupView {

    //获取参数接口
    public interface onDetermineParametersListener {
        /**
         * Arguments are the ids of the passed literature, that literature, whether literature is
         * needed, "chinese" or "english", and the start and end year (0 for none).
         */
        void onGetParametersListener(List<Integer> mReviewWritingSelectionLiteratureList, List<LiteratureBean.DataBean> dataBeanListSelec,
                                     boolean isNeed, String language, int startTime, int endTime);
    }

    private onDetermineParametersListener mDetermineParametersListener;

    /**
     * Never null: a null list from the caller becomes an empty one, so the count shows 0 and the
     * listener gets empty lists.
     */
    private final List<LiteratureBean.DataBean> dataBeanListSelec;
    private String language = "chinese";
    private int startTime = 0;
    private int endTime = 0;
    /**
     * Defaults are Chinese, no year limits and literature needed.
     */
    private boolean isNeed = true;

    private TextView mTvChinese, mTvEnglish, mTvNeedYes, mTvNeedNo;
    private EditText mEtStartTime, mEtEndTime;

    public ParameterPPTPopupWindow(Context context, List<LiteratureBean.DataBean> dataBeanListSelec) {
        super(context);
        this.dataBeanListSelec = dataBeanListSelec == null ? new ArrayList<>() : dataBeanListSelec;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.layout_parameter_ppt;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        findViewById(R.id.iv_close).setOnClickListener(v -> dismiss());
        mTvChinese = findViewById(R.id.tv_language_chinese);
        mTvEnglish = findViewById(R.id.tv_language_english);
        mEtStartTime = findViewById(R.id.et_start_time);
        mEtEndTime = findViewById(R.id.et_end_time);
        mTvNeedYes = findViewById(R.id.tv_need_yes);
        mTvNeedNo = findViewById(R.id.tv_need_no);
        TextView tvLiteratureCount = findViewById(R.id.tv_literature_count);
        TextView tvDetermine = findViewById(R.id.tv_determine);

        // The count comes from the list as it is when the popup is created.
        tvLiteratureCount.setText(getResources().getString(R.string.chat_activity_ppt_literature_count, dataBeanListSelec.size()));
        tvDetermine.setBackground(ShapeUtils.createRoundRect(ConvertUtils.dp2px(8), ContextCompat.getColor(getContext(), R.color.color_4485FC)));

        mTvChinese.setOnClickListener(v -> setLanguage("chinese"));
        mTvEnglish.setOnClickListener(v -> setLanguage("english"));
        mTvNeedYes.setOnClickListener(v -> setNeed(true));
        mTvNeedNo.setOnClickListener(v -> setNeed(false));
        tvDetermine.setOnClickListener(v -> {
            // Read from the boxes, not the fields, so what the user typed wins over earlier
            // setTime values.
            startTime = year(mEtStartTime);
            endTime = year(mEtEndTime);
            if (mDetermineParametersListener != null) {
                // Ids follow the list order, and the listener gets the same list object as its
                // second argument.
                List<Integer> ids = new ArrayList<>();
                for (LiteratureBean.DataBean dataBean : dataBeanListSelec) {
                    ids.add(dataBean.getId());
                }
                mDetermineParametersListener.onGetParametersListener(ids, dataBeanListSelec, isNeed, language, startTime, endTime);
            }
            // Closes whether or not a listener is set; without one, the values are read and
            // dropped.
            dismiss();
        });
        // Both calls apply values that were stored before the views existed.
        refreshViews();
        showTime();
    }

    public void setDetermineParametersListener(onDetermineParametersListener listener) {
        mDetermineParametersListener = listener;
    }

    /**
     * The year range shown; 0 leaves a year empty (no limit).
     */
    public void setTime(int startTime, int endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
        showTime();
    }

    /**
     * "english" selects English; anything else 中文.
     */
    public void setLanguage(String language) {
        // The match is exact and case-sensitive: "english" selects English, while "English" or
        // null falls back to "chinese".
        this.language = "english".equals(language) ? "english" : "chinese";
        refreshViews();
    }

    private void setNeed(boolean need) {
        isNeed = need;
        refreshViews();
    }

    private static int year(EditText editText) {
        String text = editText.getText().toString().trim();
        // Blank or whitespace-only text gives 0, the "no limit" value; " 2020 " is trimmed and
        // gives 2020.
        return StringUtils.isEmpty(text) ? 0 : Integer.parseInt(text);
    }

    /**
     * Shows the selected language and literature need; before the first show there are no views
     * yet.
     */
    private void refreshViews() {
        // Checking one view is enough, because onCreate assigns all four before calling this.
        if (mTvChinese == null) {
            return;
        }
        // Exactly one item of each pair is selected at a time, since each pair is set from one
        // value and its negation.
        select(mTvChinese, "chinese".equals(language));
        select(mTvEnglish, "english".equals(language));
        select(mTvNeedYes, isNeed);
        select(mTvNeedNo, !isNeed);
    }

    private void showTime() {
        if (mEtStartTime == null) {
            return;
        }
        // 0 empties the box, so a range of (2018, 0) shows "2018" and an empty end.
        mEtStartTime.setText(startTime == 0 ? "" : String.valueOf(startTime));
        mEtEndTime.setText(endTime == 0 ? "" : String.valueOf(endTime));
    }

    private void select(TextView textView, boolean selected) {
        textView.setSelected(selected);
        textView.setTextColor(ContextCompat.getColor(getContext(), selected ? R.color.color_4485FC : R.color.color_333333));
        // Unselected items get color_F5F7FB for both colour arguments, so they show a single flat
        // shade; selected items get a light fill with the blue second colour, 6 dp corners and a 1
        // dp width.
        textView.setBackground(ShapeUtils.createRoundRect(ConvertUtils.dp2px(6),
                ContextCompat.getColor(getContext(), selected ? R.color.color_F3F8FF : R.color.color_F5F7FB),
                ContextCompat.getColor(getContext(), selected ? R.color.color_4485FC : R.color.color_F5F7FB),
                ConvertUtils.dp2px(1)));
    }
}
