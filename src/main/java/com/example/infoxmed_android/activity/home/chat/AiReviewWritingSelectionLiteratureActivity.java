/*
 * Lets the user pick literature for a review. The list passed in is copied into selectedList, and
 * page one (up to 50 items) of literature/list is fetched and shown with a checkbox per row. Each
 * tap toggles that row's id in the selection and redraws every row. Confirm posts selectedList
 * itself with event 1051 and closes the screen. The counter text and the checkboxes are both
 * derived from selectedList, so that list is the only selection state to keep consistent.
 */
package com.example.infoxmed_android.activity.home.chat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.infoxmed_android.R;
import com.example.infoxmed_android.base.BaseActivity;
import com.example.infoxmed_android.bean.LiteratureBean;
import com.example.infoxmed_android.net.OkHttpUtils;
import com.example.infoxmed_android.net.Urls;
import com.example.infoxmed_android.util.TitleBuilder;
import com.google.gson.Gson;
import com.yf.module_data.event.EventMessageBean;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Manual literature selection for the review-writing parameters. The list passed under "data" shows
 * as selected, a row tap toggles it, and confirm hands the chosen list back with event 1051.
 */
public class AiReviewWritingSelectionLiteratureActivity extends BaseActivity {

    /**
     * Request body for the list call, filled once in initData with page 1 and size 50.
     */
    private Map<String, Object> map = new HashMap<>();
    private TextView mTvSelectedNumber;
    private LiteratureAdapter literatureAdapter;
    /**
     * Replaced wholesale by the response rather than appended to; it starts empty so the adapter
     * shows no rows before the answer arrives.
     */
    private List<LiteratureBean.DataBean> literatureList = new ArrayList<>();
    /**
     * Selection is matched by id, since the passed beans are not the ones loaded here.
     */
    private List<LiteratureBean.DataBean> selectedList = new ArrayList<>();

    @Override
    public int intiLayout() {
        return R.layout.activity_ai_review_writing_selection_literature;
    }

    @Override
    public void initView() {
        new TitleBuilder(this).setTitleText("选择文献")
                .setLeftIco(R.drawable.icon_back)
                .setLeftIcoListening(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        mTvSelectedNumber = findViewById(R.id.tv_selected_number);
        TextView tvConfirm = findViewById(R.id.tv_confirm);
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventMessageBean messageBean = new EventMessageBean(1051);
                messageBean.setObject(selectedList);
                EventBus.getDefault().post(messageBean);
                finish();
            }
        });
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        literatureAdapter = new LiteratureAdapter(this);
        recyclerView.setAdapter(literatureAdapter);
    }

    @Override
    public void initData() {
        // The passed beans are added as they are, so an earlier pick that is not on the fetched
        // page still counts and is still sent back on confirm.
        List<LiteratureBean.DataBean> data = (List<LiteratureBean.DataBean>) getIntent().getSerializableExtra("data");
        if (data != null) {
            selectedList.addAll(data);
        }
        // Shown before the fetch so the counter reflects the passed selection right away.
        showSelectedNumber();

        map.put("pageNum", 1);
        map.put("pageSize", 50);
        OkHttpUtils.build().postAsync(Urls.BASEURL + "literature/list", map)
                .setCallback(new OkHttpUtils.OkHttpCallback() {
                    @Override
                    public void onResponse(String result) {
                        // A null body or null data leaves the list unchanged. onError does
                        // nothing, so after a failed fetch the list stays empty while the passed
                        // selection is still counted.
                        if (result != null) {
                            LiteratureBean bean = new Gson().fromJson(result, LiteratureBean.class);
                            if (bean.getData() != null) {
                                literatureList = bean.getData();
                                literatureAdapter.notifyDataSetChanged();
                            }
                        }
                    }

                    @Override
                    public void onError(Exception e) {

                    }
                });
    }

    /**
     * Linear scan by id that returns the first match's position or -1. Binding calls it once per
     * row, so a full redraw costs rows times selected items.
     */
    private int indexOfSelected(LiteratureBean.DataBean bean) {
        for (int i = 0; i < selectedList.size(); i++) {
            if (selectedList.get(i).getId() == bean.getId()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Removes the entry with the tapped bean's id, otherwise adds the bean. Example: with
     * selection [A(id 3)], tapping a row with id 3 empties it, and tapping id 5 gives [A, B(5)].
     * Every row is redrawn because the check state of all rows is derived from selectedList.
     */
    private void toggle(LiteratureBean.DataBean bean) {
        int index = indexOfSelected(bean);
        if (index >= 0) {
            selectedList.remove(index);
        } else {
            selectedList.add(bean);
        }
        showSelectedNumber();
        literatureAdapter.notifyDataSetChanged();
    }

    private void showSelectedNumber() {
        mTvSelectedNumber.setText("已选择 " + selectedList.size() + "篇");
    }

    private class LiteratureAdapter extends RecyclerView.Adapter<LiteratureAdapter.ViewHolder> {
        private Context context;

        LiteratureAdapter(Context context) {
            this.context = context;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_selection_literature, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") int position) {
            LiteratureBean.DataBean bean = literatureList.get(position);
            holder.tvTitle.setText(bean.getTitle());
            holder.tvAuthor.setText(bean.getAuthor());
            holder.tvSource.setText(bean.getSource());
            // Check state is recomputed on every bind because a recycled holder still shows the
            // checkbox of its previous row.
            holder.cbSelected.setChecked(indexOfSelected(bean) >= 0);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener captures the bean bound here, so the tap always toggles the row
                    // as it was when last bound.
                    toggle(bean);
                }
            });
        }

        @Override
        public int getItemCount() {
            return literatureList == null ? 0 : literatureList.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            CheckBox cbSelected;
            TextView tvTitle, tvAuthor, tvSource;

            ViewHolder(@NonNull View itemView) {
                super(itemView);
                cbSelected = itemView.findViewById(R.id.cb_selected);
                tvTitle = itemView.findViewById(R.id.tv_title);
                tvAuthor = itemView.findViewById(R.id.tv_author);
                tvSource = itemView.findViewById(R.id.tv_source);
            }
        }
    }
}
