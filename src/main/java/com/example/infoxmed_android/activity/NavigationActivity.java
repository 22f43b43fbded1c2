/*
 * Hosts the chat fragment in a container, with a left drawer of past sessions. openDrawer reads
 * the fragment's current conversation type and stores it as the history function id. It then
 * fetches page one (20 rows, all time) of that function's sessions and fills the adapter. A row
 * tap posts event 1064 with that stored id and the tapped session id, then closes the drawer. The
 * fragment is added only on a fresh start; after re-creation the instance restored by the fragment
 * manager is looked up instead.
 */
package com.example.infoxmed_android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.infoxmed_android.R;
import com.example.infoxmed_android.adapter.my.CommunityContentAdapter;
import com.example.infoxmed_android.bean.home.ai.ChatHistoryChildrenBean;
import com.example.infoxmed_android.fragment.ai.AiFragment;
import com.example.infoxmed_android.net.OkHttpUtils;
import com.example.infoxmed_android.net.Urls;
import com.google.gson.Gson;
import com.yf.module_data.event.EventMessageBean;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The start screen: the agent chat (AiFragment) with a drawer on the left listing the chat history
 * of the current agent. Tapping a session posts event 1064 (object = session id, messages = function
 * id), which loads it into the chat.
 */
public class NavigationActivity extends AppCompatActivity {
    private DrawerLayout mDrawerLayout;
    private TextView mTvHistoryEmpty;
    private AiFragment mAiFragment;
    private CommunityContentAdapter mHistoryAdapter;
    /**
     * The function whose history the drawer shows.
     */
    private int mHistoryFunctionId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation);
        mDrawerLayout = findViewById(R.id.drawerLayout);
        mTvHistoryEmpty = findViewById(R.id.tv_history_empty);
        RecyclerView historyRecyclerView = findViewById(R.id.historyRecyclerView);
        historyRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mHistoryAdapter = new CommunityContentAdapter(this, new ArrayList<>());
        historyRecyclerView.setAdapter(mHistoryAdapter);
        mHistoryAdapter.setListener(sessionId -> {
            EventMessageBean event = new EventMessageBean(1064, mHistoryFunctionId);
            event.setObject(sessionId);
            EventBus.getDefault().post(event);
            mDrawerLayout.closeDrawer(GravityCompat.START);
        });
        // Only on a fresh start: after re-creation the fragment manager restores the fragment
        // itself, and adding again would put a second AiFragment into the container.
        if (savedInstanceState == null) {
            mAiFragment = new AiFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainer, mAiFragment).commit();
        } else {
            mAiFragment = (AiFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        }
    }

    /**
     * Opens the drawer and loads the first page of the current agent's sessions into it.
     */
    public void openDrawer() {
        // Read from the fragment at each opening, so the drawer follows whichever agent the chat
        // shows at that moment.
        mHistoryFunctionId = mAiFragment.getCurrentConversationType();
        Map<String, Object> map = new HashMap<>();
        map.put("pageNum", 1);
        map.put("pageSize", 20);
        map.put("functionId", mHistoryFunctionId);
        map.put("timeType", "all");
        OkHttpUtils.build().postAsync(Urls.BASEURL + "infoxmed20/getChatHistoryList4", map).setCallback(new OkHttpUtils.OkHttpCallback() {
            @Override
            public void onResponse(String result) {
                ChatHistoryChildrenBean bean = new Gson().fromJson(result, ChatHistoryChildrenBean.class);
                // A response without a data array counts as an empty list, so the adapter is
                // cleared and the empty hint is shown.
                List<ChatHistoryChildrenBean.DataBean> data = bean.getData() == null ? new ArrayList<>() : bean.getData();
                mHistoryAdapter.setDataBeans(data);
                mTvHistoryEmpty.setVisibility(data.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onError(Exception e) {
                // On a failed request the adapter keeps whatever rows it had from the previous
                // opening, and only the empty hint is switched on.
                mTvHistoryEmpty.setVisibility(View.VISIBLE);
            }
        });
        // The drawer opens at once, without waiting for the request, so it first shows the rows
        // from the previous load until the callback replaces them.
        mDrawerLayout.openDrawer(GravityCompat.START);
    }
}
