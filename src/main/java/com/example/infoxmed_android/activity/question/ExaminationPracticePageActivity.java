/*
 * Runs a practice session over the questions of one category. It fetches up to 1000 questions and
 * turns each one into a ViewPager page. Each page gets a matching QuickExerciseOptionsBean that
 * holds that question's answer, tag and collect state, and the pager index, fragment index and
 * state-list index are kept in step. Page changes update curSelPage, which the title counter, the
 * tag and collect toggles and the icon refresh all read. The answer-sheet dialog either jumps to a
 * page or grades the answered questions and uploads them; a successful upload hands both lists to
 * DataHelper and opens AnswerSheetActivity. All server replies arrive in success, which tells them
 * apart by their bean type.
 */
package com.example.infoxmed_android.activity.question;

import android.app.Dialog;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.example.infoxmed_android.R;
import com.example.infoxmed_android.adapter.ExamPaperNoAnswerAdapter;
import com.example.infoxmed_android.base.BaseActivity;
import com.example.infoxmed_android.bean.CollectStatusBean;
import com.example.infoxmed_android.bean.PharmacopoeiaBean;
import com.example.infoxmed_android.bean.QuickExerciseBean;
import com.example.infoxmed_android.bean.QuickExerciseOptionsBean;
import com.example.infoxmed_android.bean.RecordsBean;
import com.example.infoxmed_android.bean.SuccessBean;
import com.example.infoxmed_android.fragment.exam.ExamPaperNoAnswerFragment;
import com.example.infoxmed_android.persenter.MyPresenterImpl;
import com.example.infoxmed_android.util.DataHelper;
import com.example.infoxmed_android.util.IntentUtils;
import com.example.infoxmed_android.view.MyView;
import com.example.infoxmed_android.weight.dialog.SheetDialog;
import com.example.infoxmed_android.weight.viewpager.ViewPagerScroller;
import com.google.gson.Gson;
import com.hjq.toast.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class ExaminationPracticePageActivity extends BaseActivity implements View.OnClickListener, MyView {

    private ImageView ivTag, ivCollect ,titleLeftIco;
    private ExamPaperNoAnswerAdapter examPaperNoAnswerAdapter;
    /**
     * Request parameters shared by every request; the question fetch, the upload and the collect
     * calls each fill it, or clear it first, before it is turned into JSON.
     */
    private HashMap<String, Object> map = new HashMap<>();
    private String id;
    /**
     * Both come from intent extras and default to true; inFullScreen decides whether the bottom
     * bar starts hidden and whether isHide may toggle it.
     */
    private boolean isNext,inFullScreen;
    private int curSelPage,quesCount;  //当前页码
    /**
     * The page whose collect request is in flight; its answer marks that question.
     */
    private int collectPage;
    private TextView tvCurPage;
    private ViewPager viewPagerExam;
    private ViewAnimator simpleLinearView;
    private MyPresenterImpl presenter = new MyPresenterImpl(this);
    /**
     * Raw question data from the last question response; index i matches entry i of
     * quickExerciseOptionsBean.
     */
    private List<QuickExerciseBean.Data> questionList;
    /**
     * Per-question answer, tag and collect state, one entry per page in the same order as
     * fragmentList.
     */
    private List<QuickExerciseOptionsBean> quickExerciseOptionsBean = new ArrayList<>();
    private List<Fragment> fragmentList = new ArrayList<>();
    /**
     * Starts at 1 rather than 0 so that the first onPageScrolled call at page 0 with no offset is
     * not taken for a blocked swipe and does not show the toast.
     */
    private int lastPositionOffsetPixels =1;
    private int pageNum = 1;
    /**
     * A single page of up to 1000 questions is asked for; pageNum is never advanced here.
     */
    private int pageSize = 1000;
    /**
     * False until the first question response has built the pages and the adapter; later responses
     * take the other branch in success.
     */
    private boolean isFirst = false;
    /**
     * Tracks whether the bottom bar is hidden; starts true to match the hideButtons call made in
     * full-screen mode.
     */
    private boolean isHiden = true;
    /**
     * Graded answers for the upload, rebuilt on each submit.
     */
    private List<RecordsBean> recordsBeans = new ArrayList<>();

    @Override
    public int intiLayout() {
        return R.layout.activity_examination_practice_page;
    }

    @Override
    public void initView() {

        id = getIntent().getStringExtra("id");
        // The "count" extra must be a decimal integer string or parseInt throws; it only sets the
        // total shown in the counter, not how many pages are built.
        quesCount = Integer.parseInt(getIntent().getStringExtra("count"));
        isNext = getIntent().getBooleanExtra("isNext",true);
        inFullScreen = getIntent().getBooleanExtra("inFullScreen",true);

        titleLeftIco = findViewById(R.id.title_leftIco);
        viewPagerExam = findViewById(R.id.viewPagerExam);
        simpleLinearView = findViewById(R.id.simpleLinearView);
        tvCurPage = findViewById(R.id.tvcurpage);
        // The counter reads 1 of quesCount before any question has arrived.
        initTitleCurPage(1,quesCount);
        ivTag = findViewById(R.id.iv_tag);
        ivCollect = findViewById(R.id.iv_collect);
        LinearLayout lin_tag = findViewById(R.id.lin_tag);
        LinearLayout lin_sheet = findViewById(R.id.lin_sheet);
        TextView tv_submit = findViewById(R.id.tv_submit);
        LinearLayout lin_collect = findViewById(R.id.lin_collect);

        lin_sheet.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
        titleLeftIco.setOnClickListener(this);
        lin_tag.setOnClickListener(this);
        lin_collect.setOnClickListener(this);

        // In full-screen mode the bar starts hidden and isHide later toggles it; otherwise it is
        // shown and stays shown.
        if (inFullScreen){
            hideButtons();
        }else {
            showButtons();
        }

        //横向页面切换Viewpage
        ViewPagerScroller viewPageScroller = new ViewPagerScroller(this);
        //设置滚动间隔
        viewPageScroller.setScrollDuration(1500);
        //给viewpage配置滚动间隔方法
        viewPageScroller.initViewPagerScroll(viewPagerExam);
    }

    @Override
    public void initData() {
        map.put("categoryId", id);
        map.put("pageNum", pageNum);
        map.put("pageSize", pageSize);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new Gson().toJson(map));
        // The reply arrives in success as a QuickExerciseBean.
        presenter.getpost("tiku/keyPointExercise", requestBody, QuickExerciseBean.class);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_leftIco:
                finish();
                break;
            case R.id.lin_sheet:
            // Both the sheet entry and the submit button open the same answer-sheet dialog, opened
            // at the current page.
            case R.id.tv_submit:
                SheetDialog dialog = new SheetDialog(ExaminationPracticePageActivity.this, quickExerciseOptionsBean, false,curSelPage,true);
                Dialog cDialog = dialog.create();
                dialog.setOnCDialogCalback(new SheetDialog.OnCDialogCalback() {
                    @Override
                    public void onShutDown(SheetDialog dialog) {
                        cDialog.dismiss();
                    }

                    @Override
                    public void onSubmit(SheetDialog dialog) {

                        // Cleared first so a second submit does not send the earlier records
                        // again.
                        recordsBeans.clear();
                        for (int i = 0; i < quickExerciseOptionsBean.size(); i++) {
                            QuickExerciseOptionsBean quBean = quickExerciseOptionsBean.get(i);
                            // Unanswered questions are skipped, so only answered ones are graded
                            // and uploaded.
                            if (quBean.getResult()==null || quBean.getResult().isEmpty()){
                                continue;
                            }
                            // Exact string comparison: a result "A" against key "A" gives isRight
                            // 1, while "AB" against "BA" gives 0.
                            boolean result = quBean.getResult().equals(quBean.getAnswer_key()) ;
                            if (result){
                                quBean.setIsRight(1);
                            }else {
                                quBean.setIsRight(0);
                            }
                            recordsBeans.add(new RecordsBean(quBean.getId(),quBean.getIsRight(),quBean.getResult(),quBean.getAnswer_key()));
                        }

                        // Clearing drops categoryId, pageNum and pageSize left from the fetch, so
                        // the body holds only the records.
                        map.clear();
                        map.put("records", recordsBeans);
                        String jsonMap = new Gson().toJson(map);
                        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonMap);
                        // The reply arrives in success as a SuccessBean.
                        presenter.getpost("tiku/uploadExerciseRecord", requestBody, SuccessBean.class);
                        cDialog.dismiss();
                    }

                    @Override
                    public void onSwitchover(int position) {
                        viewPagerExam.setCurrentItem(position, true);
                    }
                });

                cDialog.show();

                break;
            case R.id.lin_collect:
                //先判断当前页面有没有被收藏：如果没有，保存。如果已经保存，则取消。
                // Nothing to collect before the questions have arrived.
                if (quickExerciseOptionsBean.isEmpty()) break;
                // Remembered so the reply marks the page the request came from, even if the user
                // has swiped on before it arrives.
                collectPage = curSelPage;
                map.clear();
                map.put("category", "7");
                map.put("itemId", questionList.get(curSelPage).getQuestion_id());
                // The stored collect flag picks the call: 1 removes, anything else adds. The two
                // replies use different bean types so success can tell them apart.
                if (quickExerciseOptionsBean.get(curSelPage).getIsCollect()==1){
                    presenter.getpost("system/removeCollect", RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new Gson().toJson(map)), PharmacopoeiaBean.class);
                }else {
                    presenter.getpost("system/addCollect", RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new Gson().toJson(map)), CollectStatusBean.class);
                }
                break;
            case R.id.lin_tag:
                //先判断当前页面有没有被标记：如果没有，保存。如果已经保存，则取消。
                if (quickExerciseOptionsBean.isEmpty()) break;

                if (quickExerciseOptionsBean.get(curSelPage).getIsTag()==1){
                    // Tagging is local only, with no request.
                    quickExerciseOptionsBean.get(curSelPage).setIsTag(0);
                }else {
                    quickExerciseOptionsBean.get(curSelPage).setIsTag(1);
                }
                // The icons are refreshed at once, since there is no server reply to wait for.
                refreshTagAndCollectIcons();
                break;
        }
    }

    @Override
    public void success(Object data) {
        if (data instanceof QuickExerciseBean){
            questionList = ((QuickExerciseBean) data).getData();
            if (!isFirst){
                // Page i and state entry i are built together, so fragment i, pager page i and
                // state entry i all refer to question i; each option string becomes an option with
                // only its title set.
                for (int i = 0; i < questionList.size(); i++) {
                    fragmentList.add(ExamPaperNoAnswerFragment.newInstance(i));
                    List<QuickExerciseOptionsBean.Data> options = new ArrayList<>();
                    for (int i1 = 0; i1 < questionList.get(i).getOptions().size(); i1++) {
                        QuickExerciseOptionsBean.Data option = new QuickExerciseOptionsBean.Data();
                        option.setTitle(questionList.get(i).getOptions().get(i1));
                        options.add(option);
                    }
                    quickExerciseOptionsBean.add(new QuickExerciseOptionsBean(questionList.get(i).getQuestion_id(), questionList.get(i).getQuestion_title(),questionList.get(i).getQuestion_type(), options, questionList.get(i).getAnswer_key(),questionList.get(i).getAnswer_parse()));
                }
                //    创建一个 FragmentPageAdapter,用来绑定ViewPager的数据
                examPaperNoAnswerAdapter = new ExamPaperNoAnswerAdapter(getSupportFragmentManager(), fragmentList);
                viewPagerExam.setAdapter(examPaperNoAnswerAdapter);

                //    切换页面的监听
                //为viewpage设置viewpage切换选中
                viewPagerExam.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    //页面滚动事件，它的positionOffset参数表示,滚动的位移占整个页面的百分比，positionOffsetPixels表示滚动的位移
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        // Fires when the user drags at page 0 and neither this callback nor the
                        // previous one had any offset, that is a swipe that cannot move before the
                        // first page.
                        if (position == 0 && positionOffsetPixels == 0 && lastPositionOffsetPixels == 0) {
                            showToast("当前是第一页");
                        } else if (position == (questionList.size()) && positionOffsetPixels == 0 && lastPositionOffsetPixels == 0) {
                        }
                        lastPositionOffsetPixels = positionOffsetPixels;
                    }



                    //页面选择事件
                    @Override
                    public void onPageSelected(int position) {
                        // curSelPage must be set before refreshTagAndCollectIcons, which reads it.
                        curSelPage = position;
                        // The counter is one-based: page index 4 shows 5/quesCount.
                        initTitleCurPage(curSelPage+1,quesCount);
                        refreshTagAndCollectIcons();
                    }

                    //页面滚动状态改变事件
                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });
                isFirst = true;
            }else {
                // On a later question response each question is appended through addPage, and its
                // state is written at fragmentList.size() + i, past the pages already built.
                for (int i = 0; i < questionList.size(); i++) {
                    examPaperNoAnswerAdapter.addPage(ExamPaperNoAnswerFragment.newInstance(i));

                    List<QuickExerciseOptionsBean.Data> options = new ArrayList<>();
                    for (int i1 = 0; i1 < questionList.get(i).getOptions().size(); i1++) {
                        QuickExerciseOptionsBean.Data option = new QuickExerciseOptionsBean.Data();
                        option.setTitle(questionList.get(i).getOptions().get(i1));
                        options.add(option);
                    }

                    int index = fragmentList.size() + i;
                    Log.e(TAG, "success: "+index+"-----------"+questionList.get(i).getQuestion_title());
                    quickExerciseOptionsBean.set(index, new QuickExerciseOptionsBean(questionList.get(i).getCategory_id(), questionList.get(i).getQuestion_title(),questionList.get(i).getQuestion_type(), options, questionList.get(i).getAnswer_key(),questionList.get(i).getAnswer_parse()));
                }
            }

        }else if (data instanceof SuccessBean){
            // Only code 0 counts as a successful upload; the DataHelper entries under "1" and "2"
            // carry the graded state and the raw questions to AnswerSheetActivity.
            if (((SuccessBean) data).getCode() == 0){
                DataHelper.getInstance().saveData("1",quickExerciseOptionsBean);
                DataHelper.getInstance().saveData("2",questionList);
                IntentUtils.getIntents().Intent(this,AnswerSheetActivity.class,null);
                finish();
            }
        }else if (data instanceof CollectStatusBean){
            CollectStatusBean bean = (CollectStatusBean) data;
            // Like the remove call, the add call counts only with code 0. It marks the page the
            // request was made from, then refreshes the icons.
            if (bean.getCode() == 0) {
                ToastUtils.show("收藏成功");
                quickExerciseOptionsBean.get(collectPage).setIsCollect(1);
                refreshTagAndCollectIcons();
            }
        }else if (data instanceof PharmacopoeiaBean){
            if (((PharmacopoeiaBean) data).getCode() == 0){
                ToastUtils.show("取消成功");
                quickExerciseOptionsBean.get(collectPage).setIsCollect(0);
                refreshTagAndCollectIcons();
            }
        }
    }

    @Override
    public void error(String error) {

    }

    /**
     * Returns the live state list, not a copy, so a caller that changes an entry changes what
     * submit grades.
     */
    public List<QuickExerciseOptionsBean> getQuestionList(){
        return quickExerciseOptionsBean;
    }

    /**
     * Builds a small HTML string with the page number coloured and the slash and total in black;
     * page 3 of 20 shows as 3/20.
     */
    private void initTitleCurPage(int page ,int total) {
        String str = "<font color=\"#4B639F\">" + page + "</font><font color=\"#000000\">/</font><font color=\"#000000\">" + total + "</font>";
        tvCurPage.setText(Html.fromHtml(str));
    }

    /**
     * Moves one page forward with animation; on the last page ViewPager clamps the index, so the
     * page stays put.
     */
    public void setCurrent() {
        viewPagerExam.setCurrentItem(curSelPage+1,true);
    }

    public boolean getisNext() {
        return isNext;
    }

    /**
     * Does nothing unless in full-screen mode; otherwise it alternates between showButtons and
     * hideButtons, and isHiden records which one ran last.
     */
    public void isHide() {
        if(!inFullScreen){
            return;
        }

        if (isHiden){
            showButtons();
            isHiden = false;
        }else {
            hideButtons();
            isHiden = true;
        }
    }

    /**
     * Slides the bar up from one bar height below its place into its place; it is made visible
     * when the slide starts so it is seen moving in.
     */
    public void showButtons(){
        Animation showAnim = new TranslateAnimation(
                Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, simpleLinearView.getHeight(),
                Animation.ABSOLUTE, 0);
        showAnim.setDuration(200);
        showAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                simpleLinearView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        simpleLinearView.startAnimation(showAnim);
    }

    /**
     * Slides the bar down by its own height, then makes it invisible once the slide ends;
     * INVISIBLE rather than GONE keeps its layout space.
     */
    public void hideButtons(){
        TranslateAnimation animation = new TranslateAnimation(
                Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, simpleLinearView.getHeight());

        animation.setDuration(200);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                simpleLinearView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        simpleLinearView.startAnimation(animation);
    }
    /**
     * Needs a non-empty state list and a valid curSelPage. Any tag value other than 1 shows the
     * plain tag icon, while only a collect value of 1 shows the cancel icon.
     */
    private void refreshTagAndCollectIcons() {
        if (quickExerciseOptionsBean.get(curSelPage).getIsTag() != 1) {
            ivTag.setImageResource(R.mipmap.icon_tag);
        }else {
            ivTag.setImageResource(R.mipmap.icon_true_tag);
        }
        if (quickExerciseOptionsBean.get(curSelPage).getIsCollect() == 1) {
            ivCollect.setImageResource(R.mipmap.icon_cancel_collection);
        }else {
            ivCollect.setImageResource(R.mipmap.icon_collections);
        }
    }
}
