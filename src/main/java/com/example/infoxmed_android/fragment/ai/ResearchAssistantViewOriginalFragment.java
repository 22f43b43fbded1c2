/*
 * Lists the source papers behind a research-assistant answer, either from a saved JSON "content"
 * argument or from a streamed chat reply. loadData parses saved content straight into the adapter,
 * or sends a request through ChatSSEClient; update then parses each streamed payload the same way.
 * Each payload is taken as a whole PaperResponseBean document that replaces the list, and the last
 * one is kept in mContent for getContent. EventBus registration starts in initViews and then
 * follows onStart and onStop.
 */
package com.example.infoxmed_android.fragment.ai;

import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.StringUtils;
import com.example.infoxmed_android.R;
import com.example.infoxmed_android.adapter.home.chat.ConfirmationSelectDataBaseAdapter;
import com.example.infoxmed_android.base.BasesFragment;
import com.example.infoxmed_android.bean.PaperResponseBean;
import com.example.infoxmed_android.manager.chat.AIChatManager;
import com.example.infoxmed_android.net.sse.ChatSSEClient;
import com.example.infoxmed_android.weight.CustomRefreshRecyclerView;
import com.google.gson.Gson;
import com.yf.module_data.event.EventMessageBean;
import com.yf.module_data.home.ai.AiChartMessageBean;
import com.yf.module_data.home.ai.WSResponseBean;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;

/**
 * 研究助手-查询原文
 */
public class ResearchAssistantViewOriginalFragment extends BasesFragment implements CustomRefreshRecyclerView.OnLoadMoreListener{
    private String mLinkId;//会话id
    private AIChatManager mAiChatManager;
    private ChatSSEClient mSseClient;

    private CustomRefreshRecyclerView mCustomRefreshRecyclerView;
    private ConfirmationSelectDataBaseAdapter confirmationSelectDataBaseAdapter;
    /**
     * Raw JSON of the last saved or streamed paper list; it is set before parsing, so it keeps the
     * payload even when that payload has no papers.
     */
    private String mContent;

    /**
     * Paging does nothing here; load-more is switched off once papers are shown.
     */
    @Override
    public void onLoadMore() {

    }

    @Override
    public int getLayout() {
        return R.layout.layout_research_assistant_view_original;
    }

    /**
     * 创建一个新的实例
     */
    public static ResearchAssistantViewOriginalFragment newInstance(String sId, String data) {
        Bundle args = new Bundle();
        args.putString("sId", sId);
        args.putString("content", data);
        ResearchAssistantViewOriginalFragment fragment = new ResearchAssistantViewOriginalFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initViews(View view) {
        EventBus.getDefault().register(this);
        mCustomRefreshRecyclerView = view.findViewById(R.id.customRefreshRecyclerView);
        mCustomRefreshRecyclerView.setOnLoadMoreListener(this);
        mCustomRefreshRecyclerView.setRefreshing(false);
        // Items are separated by a 10 dp divider in the page background color, converted to
        // pixels.
        mCustomRefreshRecyclerView.setItemDecoration(LinearLayoutManager.VERTICAL, ContextCompat.getColor(getContext(), R.color.color_F5F7FB), ConvertUtils.dp2px(10));
        // Starts with no papers; setPaperList fills it later.
        confirmationSelectDataBaseAdapter = new ConfirmationSelectDataBaseAdapter(getActivity(), null);
        mCustomRefreshRecyclerView.setAdapter(confirmationSelectDataBaseAdapter);
    }

    @Override
    public void loadData() {
        // Both branches read arguments, so the fragment has to be made through newInstance.
        if (!StringUtils.isEmpty(getArguments().getString("content"))) {
            mContent = getArguments().getString("content");
            PaperResponseBean paperResponse = new Gson().fromJson(mContent, PaperResponseBean.class);
            List<PaperResponseBean.PaperBean> dataList = paperResponse.getPapers();
            // A null or empty papers list shows the empty view instead of an empty list.
            if (dataList != null && dataList.size() > 0) {
                confirmationSelectDataBaseAdapter.setPaperList(dataList);
                mCustomRefreshRecyclerView.showRecyclerView();
                mCustomRefreshRecyclerView.setRefreshing(false);
                mCustomRefreshRecyclerView.setLoadMoreEnabled(false);
            } else {
                mCustomRefreshRecyclerView.showEmptyView();
            }
        } else {
            mAiChatManager = new AIChatManager(getContext());
            mSseClient = ChatSSEClient.getInstance();
            // Sends the request for session sId with the fixed prompt; the reply arrives through
            // update as id 1059 events.
            mSseClient.sendMessage(mAiChatManager.getSendMessageData(getArguments().getString("sId"), 1, 110, "查找原文", 0, null));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void update(EventMessageBean messageEvent) throws JSONException {
        if (messageEvent.getId() == 1059) { //chat
            if (messageEvent.getObject() instanceof WSResponseBean) {
                return;
            }
            AiChartMessageBean chatMessageBean = (AiChartMessageBean) messageEvent.getObject();
            if (chatMessageBean.getMessageType() == 8) {
                String content = (String) chatMessageBean.getContent();
                // Unlike the mind map, chunks are not joined: each non-empty, non-[stop] chunk is
                // parsed as a complete JSON document and replaces both the list and mContent.
                if (!StringUtils.isEmpty(content) && !content.equals("[stop]")) {
                    mContent = content;
                    PaperResponseBean paperResponse = new Gson().fromJson(mContent, PaperResponseBean.class);
                    List<PaperResponseBean.PaperBean> dataList = paperResponse.getPapers();
                    if (dataList != null && dataList.size() > 0) {
                        confirmationSelectDataBaseAdapter.setPaperList(dataList);
                        mCustomRefreshRecyclerView.showRecyclerView();
                        mCustomRefreshRecyclerView.setRefreshing(false);
                        mCustomRefreshRecyclerView.setLoadMoreEnabled(false);
                    } else {
                        mCustomRefreshRecyclerView.showEmptyView();
                    }
                }
            }
        } else if (messageEvent.getId() == 1063) {//会话id
            mLinkId = messageEvent.getMessage();
        }
    }

    public String getContent() {
        // Returns the stored JSON, or an empty string when nothing was saved or received.
        return !StringUtils.isEmpty(mContent) ? mContent : "";
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered again when the screen comes back, so a streaming answer still arrives.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Released here; loadData is the only place that uses it.
        this.mAiChatManager = null;
        // Events stop arriving after onStop; onStart registers again.
        EventBus.getDefault().unregister(this);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
