/*
 * Shows a paged list of chat history entries for one function id, filtered by a time range picked
 * from four tabs, and opens a chat screen for a tapped entry. initData builds the tab strip and
 * the list, then sends the first request. A tab click resets to page 1 and reloads, while
 * onLoadMore moves to the next page. getChatHistoryChildrenList posts pageNum, pageSize,
 * functionId and timeType. Its callback replaces the list on page 1, appends on later pages, shows
 * the empty view, or rolls the page back on error. pageNum and timeType are shared by all these
 * paths, so each request uses whatever they held when it was sent.
 */
package com.example.infoxmed_android.activity.my;

import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.example.infoxmed_android.R;
import com.example.infoxmed_android.activity.home.chat.ChatActivity;
import com.example.infoxmed_android.adapter.base.CategoryTabAdapter;
import com.example.infoxmed_android.adapter.my.CommunityContentAdapter;
import com.example.infoxmed_android.base.BaseActivity;
import com.example.infoxmed_android.bean.home.ai.ChatHistoryChildrenBean;
import com.example.infoxmed_android.net.OkHttpUtils;
import com.example.infoxmed_android.net.Urls;
import com.example.infoxmed_android.util.IntentUtils;
import com.example.infoxmed_android.util.TitleBuilder;
import com.example.infoxmed_android.weight.CustomRefreshRecyclerView;
import com.example.infoxmed_android.weight.ItemDecorationPowerful;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShoppingOrderActivity extends BaseActivity implements CustomRefreshRecyclerView.OnLoadMoreListener {

    /**
     * Request parameters, reused and cleared for every request rather than built fresh.
     */
    private Map<String, Object> map = new HashMap<>();
    /**
     * Taken from the launching intent's "functionId" extra, 0 when absent; sent with every request
     * and passed on to the chat screen.
     */
    private int fId;
    private RecyclerView mHeadRecyclerView;
    private CustomRefreshRecyclerView mCustomRecyclerView;
    private CommunityContentAdapter communityContentAdapter;
    private CategoryTabAdapter mHeadClassificationAdapter;
    /**
     * One-based page index; 1 means the next response replaces the list instead of appending to
     * it.
     */
    private int pageNum = 1;
    private int pageSize = 20;
    /**
     * Time filter sent as timeType; starts as "all" to match the first tab.
     */
    private String timeType = "all";
    private List<String> mTabList = new ArrayList<>();
    private List<ChatHistoryChildrenBean.DataBean> pageData = new ArrayList<>();

    @Override
    public int intiLayout() {
        return R.layout.activity_shopping_order;
    }

    @Override
    public void initView() {
        new TitleBuilder(this).setTitleText("历史记录")
                .setLeftIco(R.drawable.icon_back)
                .setLeftIcoListening(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
    }

    @Override
    public void initData() {
        fId = getIntent().getIntExtra("functionId", 0);
        mHeadRecyclerView = findViewById(R.id.head_recyclerView);
        mCustomRecyclerView = findViewById(R.id.customRecyclerView);
        mCustomRecyclerView.setOnLoadMoreListener(this);
        mCustomRecyclerView.setItemDecoration(1, ContextCompat.getColor(this, R.color.color_F5F7FB)
                , ConvertUtils.dp2px(10));
        mTabList.add("全部");
        mTabList.add("今天");
        mTabList.add("近7天");
        mTabList.add("近30天");
        mHeadRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mHeadClassificationAdapter = new CategoryTabAdapter(this, mTabList);
        mHeadRecyclerView.setAdapter(mHeadClassificationAdapter);
        mHeadClassificationAdapter.setListener(new CategoryTabAdapter.onListener() {
            @Override
            public void OnClickPositionListener(int position) {
                // Reset to page 1 so the response for the new filter replaces the old rows rather
                // than being appended to them.
                pageNum = 1;
                // Tab positions map one to one onto the four labels added above, e.g. position 2
                // sends "7"; any other position keeps the previous filter.
                switch (position){
                    case 0:
                        timeType = "all";
                        break;
                    case 1:
                        timeType = "today";
                        break;
                    case 2:
                        timeType = "7";
                        break;
                    case 3:
                        timeType = "30";
                        break;
                }
                getChatHistoryChildrenList(timeType);
            }
        });
        ItemDecorationPowerful itemDecorationPowerful = new ItemDecorationPowerful(LinearLayoutManager.HORIZONTAL, ContextCompat.getColor(this, R.color.color_FFFFFF), ConvertUtils.dp2px(10));
        mHeadRecyclerView.addItemDecoration(itemDecorationPowerful);
        communityContentAdapter = new CommunityContentAdapter(this, pageData);
        mCustomRecyclerView.setAdapter(communityContentAdapter);
        // First load: page 1 with the "all" filter.
        getChatHistoryChildrenList(timeType);
        //跳转详情
        communityContentAdapter.setListener(new CommunityContentAdapter.onListener() {
            @Override
            public void OnListener(String sId) {
                Bundle bundle = new Bundle();
                bundle.putInt("functionId", fId);
                bundle.putString("sId", sId);
                IntentUtils.getIntents().Intent(ShoppingOrderActivity.this, ChatActivity.class, bundle);
            }
        });
    }

    @Override
    public void onLoadMore() {
        // Advanced before the request so it asks for the next page; onError undoes this if the
        // request fails.
        pageNum++;
        getChatHistoryChildrenList(timeType);
    }

    /**
     * The parameter shadows the field of the same name; every caller passes the field, so both
     * hold the same value.
     */
    private void getChatHistoryChildrenList(String timeType) {
        map.clear();
        map.put("pageNum", pageNum);
        map.put("pageSize", pageSize);
        map.put("functionId", fId);
        map.put("timeType", timeType);
        OkHttpUtils.build().postAsync(Urls.BASEURL + "infoxmed20/getChatHistoryList4", map)
                .setCallback(new OkHttpUtils.OkHttpCallback() {
                    @Override
                    public void onResponse(String result) {
                        // A null result leaves the list unchanged.
                        if (result != null) {
                            ChatHistoryChildrenBean bean = new Gson().fromJson(result, ChatHistoryChildrenBean.class);
                            // A missing or empty data list means no results at all on page 1, or
                            // the end of the list on later pages.
                            if (bean.getData() == null || bean.getData().isEmpty()) {
                                if (pageNum == 1) {
                                    mCustomRecyclerView.showEmptyView();
                                } else {
                                    ToastUtils.showShort("暂无更多");
                                    mCustomRecyclerView.finishLoadMore();
                                }
                                return;
                            }
                            pageData = bean.getData();
                            mCustomRecyclerView.showRecyclerView();
                            // Example: with pageSize 20, page 1 replaces the adapter's rows with
                            // up to 20 entries and stops the refresh indicator, while page 3
                            // appends rows 41 to 60 and ends the load-more indicator.
                            if (pageNum == 1) {
                                communityContentAdapter.setDataBeans(pageData);
                                mCustomRecyclerView.setRefreshing(false);
                            } else {
                                communityContentAdapter.addDataBeans(pageData);
                                mCustomRecyclerView.finishLoadMore();
                            }
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        // The failed page is asked for again by the next load more.
                        ToastUtils.showShort("加载失败");
                        // On page 1 only the toast is shown, since there is no earlier page to
                        // fall back to.
                        if (pageNum > 1) {
                            pageNum--;
                            mCustomRecyclerView.finishLoadMore();
                        }
                    }
                });
    }
}
