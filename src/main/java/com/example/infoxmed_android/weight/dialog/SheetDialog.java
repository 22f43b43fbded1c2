/*
 * Builds a bottom-anchored answer sheet that shows the questions as a six-column grid of numbered
 * cells. The constructor only stores the list, the answer-display mode, the current page and the
 * submit flag. create() must then be called to build the Dialog; it returns the dialog unshown and
 * also keeps it in mDialog so the cells can dismiss it. Closing and submitting go to
 * OnCDialogCalback without dismissing, so the callback decides whether the sheet closes. A cell
 * tap reports its index and then dismisses the sheet itself. The adapter reads the stored list
 * reference directly, so it binds whatever the caller's list holds.
 */
package com.example.infoxmed_android.weight.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ConvertUtils;
import com.example.infoxmed_android.R;
import com.example.infoxmed_android.bean.QuickExerciseOptionsBean;
import com.example.infoxmed_android.util.shape.ShapeUtils;

import java.util.List;

/**
 * Answer sheet of the practice screen: one numbered cell per question, filled when answered and
 * outlined dark for the current page. A cell tap jumps to that question and closes the sheet.
 */
public class SheetDialog {

    private Activity mActivity;
    private List<QuickExerciseOptionsBean> mList;
    /**
     * When true, answered cells are coloured right or wrong against answer_key instead of plain
     * "answered".
     */
    private boolean isShowAnswer;
    /**
     * Zero-based index of the question on screen; its cell gets the dark, thicker outline.
     */
    private int mCurrentPage;
    /**
     * Decides whether the submit button is shown or removed from the layout.
     */
    private boolean isShowSubmit;
    private Dialog mDialog;
    private OnCDialogCalback mCalback;

    public SheetDialog(Activity activity, List<QuickExerciseOptionsBean> list, boolean isShowAnswer, int currentPage, boolean isShowSubmit) {
        this.mActivity = activity;
        this.mList = list;
        this.isShowAnswer = isShowAnswer;
        this.mCurrentPage = currentPage;
        this.isShowSubmit = isShowSubmit;
    }

    public void setOnCDialogCalback(OnCDialogCalback calback) {
        this.mCalback = calback;
    }

    public Dialog create() {
        mDialog = new Dialog(mActivity);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(mActivity).inflate(R.layout.dialog_sheet, null);
        mDialog.setContentView(view);
        Window window = mDialog.getWindow();
        // A transparent window background lets only the layout's own shape show; with BOTTOM
        // gravity and MATCH_PARENT width, the sheet spans the bottom edge of the screen.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        ImageView ivClose = view.findViewById(R.id.iv_close);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close icon does not dismiss by itself; with no callback set, tapping it does
                // nothing.
                if (mCalback != null) {
                    mCalback.onShutDown(SheetDialog.this);
                }
            }
        });
        TextView tvSubmit = view.findViewById(R.id.tv_sheet_submit);
        // GONE rather than INVISIBLE, so the button takes no space when submitting is not offered.
        tvSubmit.setVisibility(isShowSubmit ? View.VISIBLE : View.GONE);
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCalback != null) {
                    mCalback.onSubmit(SheetDialog.this);
                }
            }
        });
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        // Six cells per row; for example, 20 questions give four rows, the last one holding two
        // cells.
        recyclerView.setLayoutManager(new GridLayoutManager(mActivity, 6));
        recyclerView.setAdapter(new NumberAdapter());
        return mDialog;
    }

    /**
     * onShutDown and onSubmit pass the sheet so the receiver can dismiss it; onSwitchover gets the
     * zero-based index of the tapped cell.
     */
    public interface OnCDialogCalback {
        void onShutDown(SheetDialog d);

        void onSubmit(SheetDialog d);

        void onSwitchover(int position);
    }

    private class NumberAdapter extends RecyclerView.Adapter<NumberAdapter.ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mActivity).inflate(R.layout.item_sheet_dialog, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") int position) {
            QuickExerciseOptionsBean bean = mList.get(position);
            String result = bean.getResult();
            // A null result and an empty result both count as unanswered.
            boolean answered = result != null && !result.isEmpty();
            // Fill is white when unanswered. Otherwise it is the right or wrong colour when
            // answers are shown, comparing the result string with answer_key (result "A" against
            // key "A" is right), or the plain answered colour.
            int fill;
            if (!answered) {
                fill = ContextCompat.getColor(mActivity, R.color.color_FFFFFF);
            } else if (isShowAnswer) {
                fill = ContextCompat.getColor(mActivity, result.equals(bean.getAnswer_key()) ? R.color.exam_answer_right : R.color.exam_answer_wrong);
            } else {
                fill = ContextCompat.getColor(mActivity, R.color.color_4B639F);
            }
            // The current page always gets the dark outline. An answered cell is outlined in its
            // own fill so it looks solid, and an unanswered one gets a grey outline.
            int stroke;
            if (position == mCurrentPage) {
                stroke = ContextCompat.getColor(mActivity, R.color.color_121826);
            } else if (answered) {
                stroke = fill;
            } else {
                stroke = ContextCompat.getColor(mActivity, R.color.color_979797);
            }
            // Cells are numbered from one, so position 0 shows "1".
            holder.tvNumber.setText(String.valueOf(position + 1));
            holder.tvNumber.setTextColor(ContextCompat.getColor(mActivity, answered ? R.color.color_FFFFFF : R.color.color_333333));
            // Corner radius is 20dp; the stroke is 2dp for the current page and 1dp otherwise,
            // both converted to pixels.
            holder.tvNumber.setBackground(ShapeUtils.createRoundRect(ConvertUtils.dp2px(20), fill, stroke,
                    ConvertUtils.dp2px(position == mCurrentPage ? 2 : 1)));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCalback != null) {
                        mCalback.onSwitchover(position);
                    }
                    // Runs after the callback and regardless of it, so the sheet closes even with
                    // no callback set.
                    mDialog.dismiss();
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list gives an empty grid instead of throwing.
            return mList == null ? 0 : mList.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView tvNumber;

            ViewHolder(@NonNull View itemView) {
                super(itemView);
                tvNumber = itemView.findViewById(R.id.tv_number);
            }
        }
    }
}
