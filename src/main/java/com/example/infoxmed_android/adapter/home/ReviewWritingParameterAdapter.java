/*
 * Lists the parameter rows of the review-writing form and writes the user's choices and typing
 * back into the beans of mList. onBindViewHolder reads each bean's type. Type 1 shows a chip row
 * backed by a nested OptionsRecyclerViewAdapter over the bean's option list, and type 2 shows key
 * and value inputs. Text watchers copy non-empty input into the bean's key or value, and option
 * taps in the row at position 2 are passed to the OnStyleChangedListener. The caller reads the
 * results through getList, which returns the same list object that addList, the delete icon and
 * the watchers change.
 */
package com.example.infoxmed_android.adapter.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.StringUtils;
import com.example.infoxmed_android.R;
import com.example.infoxmed_android.bean.home.ReviewWritingParameterBean;
import com.example.infoxmed_android.weight.ItemDecorationPowerful;

import java.util.List;

/**
 * 综述撰写参数设置框
 */
public class ReviewWritingParameterAdapter extends RecyclerView.Adapter<ReviewWritingParameterAdapter.ViewHolder> {
    private Context context;
    /**
     * Held by reference and changed in place by addList, the delete icon and the text watchers; it
     * must be non-null before addList is called.
     */
    private List<ReviewWritingParameterBean> mList;

    /**
     * Receives option titles only from the selector row bound at position 2.
     */
    private OnStyleChangedListener listener;

    public ReviewWritingParameterAdapter(Context context, List<ReviewWritingParameterBean> mList) {
        this.context = context;
        this.mList = mList;
    }

    public void setmList(List<ReviewWritingParameterBean> mList) {
        this.mList = mList;
        notifyDataSetChanged();
    }

    public void setOnStyleChangedListener(OnStyleChangedListener l) {
        listener = l;
    }

    /**
     * The index is read before the add, so it equals the new row's index; with three rows the new
     * one goes to index 3.
     */
    public void addList(ReviewWritingParameterBean reviewWritingParameterBean) {
        int insertIndex = mList.size();
        mList.add(reviewWritingParameterBean);
        notifyItemInserted(insertIndex);
    }

    public List<ReviewWritingParameterBean> getList() {
        return mList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_review_writing_parameters, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        // Type 1 shows the selector, and type 2 shows the inputs. Any other type changes neither
        // visibility, so the row keeps what its last bind set.
        int type = mList.get(position).getType();
        // The watchers of an earlier bind of this holder are removed, so typing reaches only the
        // bean at this position.
        holder.mEtKey.removeTextChangedListener(holder.keyWatcher);
        holder.mEtValue.removeTextChangedListener(holder.valueWatcher);
        int requiredFields = mList.get(position).getRequiredFields();
        String title = mList.get(position).getTitle();
        switch (type) {
            case 1://选择器布局
                holder.mOptionsRecyclerView.setVisibility(View.VISIBLE);
                holder.mLinearlayoutEt.setVisibility(View.GONE);
                // Holders are reused, so the layout manager and spacing decoration are added only
                // on a holder's first selector bind. Without the count check, each rebind would
                // stack one more decoration.
                if (holder.mOptionsRecyclerView.getLayoutManager() == null) {
                    holder.mOptionsRecyclerView.setLayoutManager(new LinearLayoutManager(holder.itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
                }
                if (holder.mOptionsRecyclerView.getItemDecorationCount() == 0) {
                    ItemDecorationPowerful itemDecorationPowerful = new ItemDecorationPowerful(0, ContextCompat.getColor(context, R.color.color_FFFFFF),ConvertUtils.dp2px(8));
                    holder.mOptionsRecyclerView.addItemDecoration(itemDecorationPowerful);
                }
                List<ReviewWritingParameterBean.ReviewWritingParameterLevelTwoSelectionBean> reviewWritingParameterLevelTwoSelectionBeans = mList.get(position).getReviewWritingParameterLevelTwoSelectionBeans();
                // A new inner adapter is made on each bind, but over the bean's own option list,
                // so the selection flags survive rebinds.
                OptionsRecyclerViewAdapter optionsRecyclerViewAdapter = new OptionsRecyclerViewAdapter(context, mList.get(position).getRequiredFields(), reviewWritingParameterLevelTwoSelectionBeans);
                holder.mOptionsRecyclerView.setAdapter(optionsRecyclerViewAdapter);
                optionsRecyclerViewAdapter.setOnItemClickListener((optionTitle, i) -> {
                    // The bind-time position is compared, so only taps in the third row reach the
                    // style listener.
                    if (position == 2) {
                        if (listener != null) {
                            listener.onStyleChanged(optionTitle);
                        }
                    }
                });
                break;
            case 2://输入框布局
                holder.mOptionsRecyclerView.setVisibility(View.GONE);
                holder.mLinearlayoutEt.setVisibility(View.VISIBLE);
                // The fields are filled while the old watchers are detached and before the new
                // ones are added, so restoring the text does not write back into a bean.
                holder.mEtKey.setText(mList.get(position).getKey());
                holder.mEtValue.setText(mList.get(position).getValue());
                break;
            default:
                break;

        }

        // Watchers are attached for every type, including selector rows whose inputs are hidden.
        holder.mEtKey.addTextChangedListener(holder.keyWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String s = editable.toString();
                // Empty text is ignored, so clearing a field keeps the last non-empty value.
                // Deleting "ab" one character at a time writes "a" and then skips "", so the bean
                // holds "a".
                if (!StringUtils.isEmpty(s)) {
                    mList.get(position).setKey(s);
                }
            }
        });
        holder.mEtValue.addTextChangedListener(holder.valueWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String s = editable.toString();
                if (!StringUtils.isEmpty(s)) {
                    mList.get(position).setValue(s);
                }
            }
        });
        // The required marker appears only when requiredFields is 1.
        holder.mTvRequiredFields.setVisibility(requiredFields == 1 ? View.VISIBLE : View.GONE);
        holder.mTvTitle.setText(title);

        holder.mIvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the bean at the row's current position and redraws every row so later
                // rows pick up their new indices; a tap before that redraw finds no position.
                int current = holder.getAdapterPosition();
                if (current == RecyclerView.NO_POSITION) return;
                mList.remove(current);
                notifyDataSetChanged();
            }
        });
    }


    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are created.
        if (mList == null || mList.isEmpty()) {
            return 0;
        }
        return mList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView mTvRequiredFields;
        private TextView mTvTitle;
        private RecyclerView mOptionsRecyclerView;
        private LinearLayout mLinearlayoutEt;
        private EditText mEtKey;
        private EditText mEtValue;
        private ImageView mIvDelete;
        /**
         * Kept on the holder so the next bind can remove exactly these watchers before adding new
         * ones.
         */
        private TextWatcher keyWatcher, valueWatcher;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mTvRequiredFields = itemView.findViewById(R.id.tv_required_fields);
            mTvTitle = itemView.findViewById(R.id.tv_title);
            mOptionsRecyclerView = itemView.findViewById(R.id.optionsRecyclerView);
            mLinearlayoutEt = itemView.findViewById(R.id.linearlayoutEt);
            mEtKey = itemView.findViewById(R.id.et_key);
            mEtValue = itemView.findViewById(R.id.et_value);
            mIvDelete = itemView.findViewById(R.id.iv_delete);
        }
    }

    /**
     * Called with the option title tapped in the row at position 2, whether the tap selected or
     * cleared that option.
     */
    public interface OnStyleChangedListener {
        void onStyleChanged(String title);
    }
}
