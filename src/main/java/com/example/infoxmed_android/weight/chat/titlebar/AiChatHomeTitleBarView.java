/*
 * Inflates a title-bar layout into itself and forwards clicks on the left icon, new-chat icon,
 * switch text and enterprise icon to one onChatTitleBarListener. It also builds an agent dropdown
 * in code. Tapping the title toggles the dropdown. Tapping an agent hides the list, lets
 * OnTitleClickListener veto, then highlights that agent and reports its id. Every listener call is
 * null-guarded, so clicks before a listener is set do nothing. AGENT_IDS, AGENT_TITLES and
 * mAgentViews share indices, and setSelectAgent depends on that.
 */
package com.example.infoxmed_android.weight.chat.titlebar;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.ConvertUtils;
import com.example.infoxmed_android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Describe:   智能体聊天标题栏
 * Left: history drawer. Title: tap to open the list of agents. Right: normal/advanced switch,
 * enterprise (logged in) and new chat (once the chat is no longer new).
 */
public class AiChatHomeTitleBarView extends RelativeLayout {

    /**
     * One receiver for all title-bar actions; onTitleBarSwitchListener gets the picked agent's id
     * from AGENT_IDS.
     */
    public interface onChatTitleBarListener {
        void onTitleBarLeftListener();

        void onTitleBarRightListener();

        void onTitleBarRightSwitchListener();

        void onTitleBarSwitchListener(int exerciseId);

        void onTitleBarEnterpriseRightListener();
    }

    /**
     * Asked before an agent picked from the list is switched to; false refuses the switch.
     */
    public interface OnTitleClickListener {
        boolean onTitleClick();
    }

    /**
     * The agents of the list, and their titles, in the same order.
     */
    private static final int[] AGENT_IDS = {110, 8, 3, 2, 6};
    /**
     * Must be at least as long as AGENT_IDS, since the constructor reads both arrays with the same
     * index.
     */
    private static final int[] AGENT_TITLES = {
            R.string.ai_chart_research_assistant,
            R.string.ai_chart_intelligent_question_answering,
            R.string.ai_chart_library_assistant,
            R.string.ai_chart_business_assistant,
            R.string.ai_chart_confirming_agent};

    private TextView mTvTitle;
    private ImageView mIvNewChat;
    private ImageView mIvEnterprise;
    private LinearLayout mLinAgentList;
    /**
     * Filled in AGENT_IDS order, so position i is the view for AGENT_IDS[i].
     */
    private final List<TextView> mAgentViews = new ArrayList<>();
    private onChatTitleBarListener mListener;
    private OnTitleClickListener mOnTitleClickListener;

    public AiChatHomeTitleBarView(Context context) {
        this(context, null);
    }

    public AiChatHomeTitleBarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // With attachToRoot true, the inflated views go inside this RelativeLayout, so the
        // findViewById calls below search them.
        LayoutInflater.from(context).inflate(R.layout.layout_ai_chat_home_title_bar, this, true);
        mTvTitle = findViewById(R.id.tv_title_text);
        mIvNewChat = findViewById(R.id.iv_title_new_chat);
        mIvEnterprise = findViewById(R.id.iv_title_enterprise);
        mLinAgentList = findViewById(R.id.lin_agent_list);

        findViewById(R.id.iv_title_left).setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onTitleBarLeftListener();
            }
        });
        mIvNewChat.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onTitleBarRightListener();
            }
        });
        findViewById(R.id.tv_title_switch).setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onTitleBarRightSwitchListener();
            }
        });
        mIvEnterprise.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onTitleBarEnterpriseRightListener();
            }
        });
        // Only this title tap and an agent tap change the list's visibility.
        mTvTitle.setOnClickListener(v -> mLinAgentList.setVisibility(mLinAgentList.getVisibility() == VISIBLE ? GONE : VISIBLE));

        for (int i = 0; i < AGENT_IDS.length; i++) {
            // Copied into a final local, so each click lambda keeps its own id instead of the
            // changing loop counter.
            final int agentId = AGENT_IDS[i];
            TextView agentView = new TextView(context);
            agentView.setText(AGENT_TITLES[i]);
            agentView.setTextSize(15);
            // dp2px scales by screen density; for example, 16dp becomes 48px at density 3.
            agentView.setPadding(ConvertUtils.dp2px(16), ConvertUtils.dp2px(10), ConvertUtils.dp2px(16), ConvertUtils.dp2px(10));
            agentView.setOnClickListener(v -> {
                mLinAgentList.setVisibility(GONE);
                // A veto returns before the highlight and the report, so the marked agent and the
                // caller's state stay as they were. The list is hidden either way.
                if (mOnTitleClickListener != null && !mOnTitleClickListener.onTitleClick()) {
                    return;
                }
                // Highlight first, then report, so the listener runs with the list already marked.
                setSelectAgent(agentId);
                if (mListener != null) {
                    mListener.onTitleBarSwitchListener(agentId);
                }
            });
            mAgentViews.add(agentView);
            mLinAgentList.addView(agentView);
        }
        // Starts with agent 110 highlighted; the title text is not set here.
        setSelectAgent(110);
    }

    public void setChatTitleBarListener(onChatTitleBarListener listener) {
        this.mListener = listener;
    }

    public void setOnTitleClickListener(OnTitleClickListener listener) {
        this.mOnTitleClickListener = listener;
    }

    public void setTitleText(String title) {
        mTvTitle.setText(title);
    }

    /**
     * @param isNew true while the chat is new: the new-chat icon is shown only once it is not
     */
    public void setNewChat(boolean isNew) {
        mIvNewChat.setVisibility(isNew ? GONE : VISIBLE);
    }

    public void setLogin(boolean login) {
        mIvEnterprise.setVisibility(login ? VISIBLE : GONE);
    }

    /**
     * Marks the agent with this function id in the list.
     */
    public void setSelectAgent(int functionId) {
        // An id missing from AGENT_IDS marks no entry; for example, setSelectAgent(5) paints all
        // five grey and normal weight.
        for (int i = 0; i < AGENT_IDS.length; i++) {
            boolean selected = AGENT_IDS[i] == functionId;
            TextView agentView = mAgentViews.get(i);
            agentView.setTextColor(ContextCompat.getColor(getContext(), selected ? R.color.color_4485FC : R.color.color_333333));
            // Passing a null typeface with a style gives the default typeface in bold or normal.
            agentView.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
        }
    }
}
