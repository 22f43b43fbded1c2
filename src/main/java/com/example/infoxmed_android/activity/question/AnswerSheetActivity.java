/*
 * Shows the results of a practice run from two lists that the run left in DataHelper. It counts
 * matches between each chosen answer and its answer key for the header. It then lists one row per
 * answer: question title, options, the chosen answer coloured by correctness, the key and the
 * explanation. Rows pair answerList and questionList by position, so both lists must be in the
 * same order and hold at least as many questions as answers.
 */
package com.example.infoxmed_android.activity.question;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.infoxmed_android.R;
import com.example.infoxmed_android.base.BaseActivity;
import com.example.infoxmed_android.bean.QuickExerciseBean;
import com.example.infoxmed_android.bean.QuickExerciseOptionsBean;
import com.example.infoxmed_android.util.DataHelper;
import com.example.infoxmed_android.util.TitleBuilder;

import java.util.List;

/**
 * Results of a practice run. DataHelper key "1" holds the answers (same order as the questions),
 * key "2" the questions as fetched. Each row shows the chosen answer against answer_key with
 * answer_parse; the header counts the right ones.
 */
public class AnswerSheetActivity extends BaseActivity {

    private List<QuickExerciseOptionsBean> answerList;
    private List<QuickExerciseBean.Data> questionList;
    private TextView mTvRightCount;
    private RecyclerView mRecyclerView;

    @Override
    public int intiLayout() {
        return R.layout.activity_answer_sheet;
    }

    @Override
    public void initView() {
        new TitleBuilder(this).setTitleText("答题结果")
                .setLeftIco(R.drawable.icon_back)
                .setLeftIcoListening(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        mTvRightCount = findViewById(R.id.tv_right_count);
        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    public void initData() {
        // Unchecked casts; the lists are used as DataHelper holds them, and nothing is copied
        // here.
        answerList = (List<QuickExerciseOptionsBean>) DataHelper.getInstance().getData("1");
        questionList = (List<QuickExerciseBean.Data>) DataHelper.getInstance().getData("2");
        // Example: three answers with results A, null and C against keys A, B and D give 答对 1/3.
        // An unanswered question counts in the total but never as right.
        int right = 0;
        for (QuickExerciseOptionsBean bean : answerList) {
            if (isRight(bean)) {
                right++;
            }
        }
        mTvRightCount.setText("答对 " + right + "/" + answerList.size());
        mRecyclerView.setAdapter(new ResultAdapter());
    }

    /**
     * A null result is never right; otherwise the check is exact string equality, so any
     * difference in case or spacing counts as wrong.
     */
    private boolean isRight(QuickExerciseOptionsBean bean) {
        return bean.getResult() != null && bean.getResult().equals(bean.getAnswer_key());
    }

    private class ResultAdapter extends RecyclerView.Adapter<ResultAdapter.ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(AnswerSheetActivity.this).inflate(R.layout.item_answer_sheet, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") int position) {
            QuickExerciseOptionsBean answer = answerList.get(position);
            QuickExerciseBean.Data question = questionList.get(position);
            holder.tvQuestion.setText((position + 1) + ". " + question.getQuestion_title());
            StringBuilder options = new StringBuilder();
            // Options are joined one per line, each through its own toString, so option objects
            // that are not strings show in whatever form toString gives.
            for (Object option : question.getOptions()) {
                if (options.length() > 0) {
                    options.append("\n");
                }
                options.append(option);
            }
            holder.tvOptions.setText(options.toString());
            String result = answer.getResult();
            // A null or empty result shows 未作答, and the colour below marks it as wrong.
            holder.tvMyAnswer.setText("你的答案：" + (result == null || result.isEmpty() ? "未作答" : result));
            holder.tvMyAnswer.setTextColor(ContextCompat.getColor(AnswerSheetActivity.this,
                    isRight(answer) ? R.color.exam_answer_right : R.color.exam_answer_wrong));
            // The key and the explanation come from the answer bean, not from the question bean.
            holder.tvAnswerKey.setText("正确答案：" + answer.getAnswer_key());
            holder.tvAnswerParse.setText("解析：" + answer.getAnswer_parse());
        }

        @Override
        public int getItemCount() {
            return answerList == null ? 0 : answerList.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView tvQuestion, tvOptions, tvMyAnswer, tvAnswerKey, tvAnswerParse;

            ViewHolder(@NonNull View itemView) {
                super(itemView);
                tvQuestion = itemView.findViewById(R.id.tv_question);
                tvOptions = itemView.findViewById(R.id.tv_options);
                tvMyAnswer = itemView.findViewById(R.id.tv_my_answer);
                tvAnswerKey = itemView.findViewById(R.id.tv_answer_key);
                tvAnswerParse = itemView.findViewById(R.id.tv_answer_parse);
            }
        }
    }
}
