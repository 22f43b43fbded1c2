/*
 * Renders one practice question, taken from ExaminationPracticePageActivity's question list at the
 * "index" argument. onViewCreated adds one TextView per option in order, so child i of mLinOptions
 * always belongs to the letter 'A' + i, and showOptions relies on that order. A tap writes the
 * letter into the shared QuickExerciseOptionsBean, redraws the options, and lets the activity
 * advance when getisNext() allows. The fragment keeps no answer of its own, so rebuilding it
 * redraws the stored result.
 */
package com.example.infoxmed_android.fragment.exam;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.blankj.utilcode.util.ConvertUtils;
import com.example.infoxmed_android.R;
import com.example.infoxmed_android.activity.question.ExaminationPracticePageActivity;
import com.example.infoxmed_android.bean.QuickExerciseOptionsBean;
import com.example.infoxmed_android.util.shape.ShapeUtils;

/**
 * One practice question: its title and options, taken from the activity's question list at
 * "index". Choosing option i records the letter 'A' + i as the result.
 */
public class ExamPaperNoAnswerFragment extends Fragment {

    private ExaminationPracticePageActivity activity;
    private QuickExerciseOptionsBean bean;
    private LinearLayout mLinOptions;

    /**
     * Only the index goes into the arguments, so a recreated fragment still finds its question in
     * the activity's list.
     */
    public static ExamPaperNoAnswerFragment newInstance(int index) {
        ExamPaperNoAnswerFragment fragment = new ExamPaperNoAnswerFragment();
        Bundle args = new Bundle();
        args.putInt("index", index);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_exam_paper_no_answer, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        int index = getArguments().getInt("index");
        // The host must be ExaminationPracticePageActivity, and its list must already hold an
        // entry at index.
        activity = (ExaminationPracticePageActivity) getActivity();
        bean = activity.getQuestionList().get(index);

        TextView tvTitle = view.findViewById(R.id.tv_question_title);
        // Numbering starts at 1: index 0 shows "1. " before the title.
        tvTitle.setText((index + 1) + ". " + bean.getTitle());
        // A tap on the page (outside the options) shows or hides the bottom bar.
        view.findViewById(R.id.lin_page).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.isHide();
            }
        });

        mLinOptions = view.findViewById(R.id.lin_options);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < bean.getOptions().size(); i++) {
            // final so the click listener can capture it; for example, i = 2 gives "C".
            final String letter = String.valueOf((char) ('A' + i));
            // attachToRoot is false so the layout params come from mLinOptions, while addView
            // below does the adding.
            TextView tvOption = (TextView) inflater.inflate(R.layout.item_exam_paper_option, mLinOptions, false);
            tvOption.setText(bean.getOptions().get(i).getTitle());
            tvOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Overwrites any earlier answer; the bean is the same object the activity
                    // holds, so the activity sees the choice at once.
                    bean.setResult(letter);
                    showOptions();
                    // Moving to the next question is left to the activity and happens only when
                    // getisNext() returns true.
                    if (activity.getisNext()) {
                        activity.setCurrent();
                    }
                }
            });
            mLinOptions.addView(tvOption);
        }
        // The first draw shows a stored answer when the page is rebuilt, or shows every option
        // unselected while result is null.
        showOptions();
    }

    /**
     * Draws the chosen option (the one whose letter equals the result) as selected.
     */
    private void showOptions() {
        for (int i = 0; i < mLinOptions.getChildCount(); i++) {
            TextView tvOption = (TextView) mLinOptions.getChildAt(i);
            String letter = String.valueOf((char) ('A' + i));
            // letter.equals(null) is false, so with no answer every option gets the unselected
            // style; a result of "B" highlights only child 1.
            if (letter.equals(bean.getResult())) {
                //选中
                tvOption.setTextColor(ContextCompat.getColor(getContext(), R.color.color_4B639F));
                tvOption.setBackground(ShapeUtils.createRoundRect(ConvertUtils.dp2px(8),
                        ContextCompat.getColor(getContext(), R.color.color_F3F8FF),
                        ContextCompat.getColor(getContext(), R.color.color_4B639F),
                        ConvertUtils.dp2px(1)));
            } else {
                tvOption.setTextColor(ContextCompat.getColor(getContext(), R.color.color_333333));
                tvOption.setBackground(ShapeUtils.createRoundRect(ConvertUtils.dp2px(8),
                        ContextCompat.getColor(getContext(), R.color.color_FFFFFF),
                        ContextCompat.getColor(getContext(), R.color.color_979797),
                        ConvertUtils.dp2px(1)));
            }
        }
    }
}
