/*
 * Chooses a row layout for each message from its functionType and messageType, then binds it.
 * ChatActivity drives the rows through the add, notifyLastItem, refreshLastItem and
 * removeLastTwoItem calls. Each of these touches only the end of the list and notifies only the
 * range it changed. Streaming works in place: the last row is the reply being built, text chunks
 * are appended to it, and the stop marker flags it as finished. Taps on example questions, the
 * refresh link and the PPT generate button go back through OnAiItemClickListener.
 */
package com.example.infoxmed_android.adapter.home.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.StringUtils;
import com.example.infoxmed_android.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.yf.module_data.home.ai.ChartMessageBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of ChatActivity: the user's question, the reply (filled chunk by chunk), the prompt-example
 * card (functionType 3), the workflow states (functionType 4 and 15) and the PPT outline
 * (functionType 13). The list is the screen's own list, not a copy.
 */
public class ChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type ids, used only inside this adapter to pick and bind layouts.
     */
    private static final int TYPE_QUESTION = 1;
    private static final int TYPE_REPLY = 2;
    private static final int TYPE_EXAMPLES = 3;
    private static final int TYPE_WORKFLOW = 4;
    private static final int TYPE_PPT = 5;

    /** The end marker of a streamed text answer. */
    private static final String STOP_TAG = "[stop]";

    private final Context mContext;
    private final List<ChartMessageBean> mChatMessageList;
    private final OnAiItemClickListener mListener;

    public ChatAdapter(Context context, List<ChartMessageBean> chatMessageList, OnAiItemClickListener listener) {
        mContext = context;
        mChatMessageList = chatMessageList;
        mListener = listener;
    }

    public List<ChartMessageBean> getChatMessageList() {
        return mChatMessageList;
    }

    /**
     * Adds at the end and notifies only that position, so the existing rows are not rebound.
     */
    public void addChatMessageList(ChartMessageBean bean) {
        mChatMessageList.add(bean);
        notifyItemInserted(mChatMessageList.size() - 1);
    }

    public void addChatMessageList(List<ChartMessageBean> list) {
        // start is read before addAll, so the notified range is exactly the new block; an empty
        // list notifies a zero-length range.
        int start = mChatMessageList.size();
        mChatMessageList.addAll(list);
        notifyItemRangeInserted(start, list.size());
    }

    /**
     * A streamed text chunk (messageType 8) is appended to the last row, and "[stop]" marks it
     * finished; any other message replaces the last row.
     */
    public void notifyLastItem(ChartMessageBean bean) {
        // On an empty list the bean becomes the first row as it is, even when it is a chunk or the
        // stop marker.
        if (mChatMessageList.isEmpty()) {
            addChatMessageList(bean);
            return;
        }
        int last = mChatMessageList.size() - 1;
        // Example: last content "Hel" and chunk "lo" give "Hello", and a later "[stop]" chunk
        // leaves the text and sets stop. Forcing messageType 8 means the row is no longer drawn as
        // a question (1 or 5), while its functionType still decides between the examples, PPT and
        // workflow layouts.
        if (bean.getMessageType() == 8) {
            ChartMessageBean lastItem = mChatMessageList.get(last);
            if (STOP_TAG.equals(bean.getContent())) {
                lastItem.setStop(true);
            } else {
                lastItem.setContent(text(lastItem.getContent()) + text(bean.getContent()));
            }
            lastItem.setMessageType(8);
        } else {
            // A message that is not a chunk replaces the row object, so the stop flag and any text
            // collected so far are dropped with it.
            mChatMessageList.set(last, bean);
        }
        // Only the last row is rebound; if its view type changed, RecyclerView creates a holder of
        // the new type for it.
        notifyItemChanged(last);
    }

    /**
     * Replaces the last row after a stop; a row without a title keeps the one shown before.
     */
    public void refreshLastItem(ChartMessageBean bean) {
        // Precondition: the list is not empty. The old row is read only for its title and head
        // image.
        int last = mChatMessageList.size() - 1;
        ChartMessageBean old = mChatMessageList.get(last);
        if (StringUtils.isEmpty(bean.getTitle())) {
            // The head image is carried over only together with the title, so a bean that brings
            // its own title keeps its own head URL, even an empty one.
            bean.setTitle(old.getTitle());
            bean.setHeadUrl(old.getHeadUrl());
        }
        mChatMessageList.set(last, bean);
        notifyItemChanged(last);
    }

    public void removeLastTwoItem() {
        // Removes up to two rows from the end, fewer when the list is shorter. Example: 5 rows
        // leave 3 and notify positions 3 and 4; 1 row leaves 0 and notifies position 0.
        int count = Math.min(2, mChatMessageList.size());
        int start = mChatMessageList.size() - count;
        for (int i = 0; i < count; i++) {
            mChatMessageList.remove(mChatMessageList.size() - 1);
        }
        notifyItemRangeRemoved(start, count);
    }

    @Override
    public int getItemCount() {
        return mChatMessageList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Order matters here. functionType 3 and 13 win over a question messageType, and a
        // question messageType (1 or 5) wins over workflow types 4 and 15. Everything else is
        // drawn as a reply.
        ChartMessageBean bean = mChatMessageList.get(position);
        if (bean.getFunctionType() == 3) {
            return TYPE_EXAMPLES;
        } else if (bean.getFunctionType() == 13) {
            return TYPE_PPT;
        } else if (bean.getMessageType() == 1 || bean.getMessageType() == 5) {
            return TYPE_QUESTION;
        } else if (bean.getFunctionType() == 4 || bean.getFunctionType() == 15) {
            return TYPE_WORKFLOW;
        }
        return TYPE_REPLY;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        switch (viewType) {
            case TYPE_QUESTION:
                return new Holder(inflater.inflate(R.layout.item_chat_activity_question, parent, false));
            case TYPE_EXAMPLES:
                return new Holder(inflater.inflate(R.layout.item_chat_activity_examples, parent, false));
            case TYPE_WORKFLOW:
                return new Holder(inflater.inflate(R.layout.item_chat_activity_workflow, parent, false));
            case TYPE_PPT:
                return new Holder(inflater.inflate(R.layout.item_chat_activity_ppt, parent, false));
            default:
                return new Holder(inflater.inflate(R.layout.item_chat_activity_reply, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        Holder holder = (Holder) viewHolder;
        ChartMessageBean bean = mChatMessageList.get(position);
        // Recomputes the type from the bean, which matches the layout chosen in onCreateViewHolder
        // for this position.
        switch (getItemViewType(position)) {
            case TYPE_QUESTION:
                holder.tvContent.setText(text(bean.getContent()));
                break;
            case TYPE_EXAMPLES:
                bindExamples(holder, bean);
                break;
            case TYPE_WORKFLOW:
                bindWorkflow(holder, bean);
                break;
            case TYPE_PPT:
                setTitle(holder, bean);
                holder.tvContent.setText(text(bean.getContent()));
                // Set on every bind, replacing the listener from the holder's previous row. The
                // attachment is serialised to JSON and passed along with the outline text.
                holder.tvGenerate.setOnClickListener(v ->
                        mListener.onItemPPTClick(GsonUtils.toJson(bean.getAttachment()), text(bean.getContent())));
                break;
            default:
                setTitle(holder, bean);
                holder.tvContent.setText(text(bean.getContent()));
                break;
        }
    }

    private void setTitle(Holder holder, ChartMessageBean bean) {
        holder.tvTitle.setText(bean.getTitle());
        holder.tvTitle.setVisibility(StringUtils.isEmpty(bean.getTitle()) ? View.GONE : View.VISIBLE);
    }

    /**
     * The card's content is the raw answer of getPromptExamples: {"code":0,"data":["q1",…]}.
     */
    private void bindExamples(Holder holder, ChartMessageBean bean) {
        holder.tvRefresh.setOnClickListener(v -> mListener.onTemplateRefresh());
        // Cleared first because a recycled holder may still contain another card's question views.
        holder.questionLayout.removeAllViews();
        for (String question : examples(text(bean.getContent()))) {
            TextView tvQuestion = (TextView) LayoutInflater.from(mContext)
                    .inflate(R.layout.item_chat_activity_example_question, holder.questionLayout, false);
            tvQuestion.setText(question);
            tvQuestion.setOnClickListener(v -> mListener.onItemQuestionClick(question));
            holder.questionLayout.addView(tvQuestion);
        }
    }

    private static List<String> examples(String content) {
        List<String> list = new ArrayList<>();
        // The content must be a JSON object, and getAsJsonObject throws on anything else. An
        // object whose data is missing or not an array gives a card with no questions.
        JsonObject json = JsonParser.parseString(content).getAsJsonObject();
        if (json.has("data") && json.get("data").isJsonArray()) {
            for (JsonElement element : json.getAsJsonArray("data")) {
                // Each element is read with getAsString, so numbers and booleans show as their
                // text.
                list.add(element.getAsString());
            }
        }
        return list;
    }

    /**
     * A workflow state: its top hint (or the one of its message type), its content, and the
     * bottom hint a stop sets.
     */
    private void bindWorkflow(Holder holder, ChartMessageBean bean) {
        // Example: messageType 44 without its own top hint shows 正在思考中. An unlisted type with no
        // hint gets an empty string, and the hint view is hidden.
        String topHint = StringUtils.isEmpty(bean.getWorkFlowTopHint()) ? defaultTopHint(bean.getMessageType()) : bean.getWorkFlowTopHint();
        holder.tvTopHint.setText(topHint);
        holder.tvTopHint.setVisibility(StringUtils.isEmpty(topHint) ? View.GONE : View.VISIBLE);
        holder.tvContent.setText(text(bean.getContent()));
        holder.tvBottomHint.setText(bean.getWorkFlowBottomHint());
        // Shown only once the row is stopped and the hint is non-empty, so it stays hidden while
        // the reply is still streaming.
        holder.tvBottomHint.setVisibility(bean.isStop() && !StringUtils.isEmpty(bean.getWorkFlowBottomHint()) ? View.VISIBLE : View.GONE);
    }

    private static String defaultTopHint(int messageType) {
        switch (messageType) {
            case 42:
                return "报告生成中";
            case 43:
                return "报告生成成功";
            case 44:
                return "正在思考中";
            case 45:
                return "正在生成PPT文档中";
            default:
                return "";
        }
    }

    /**
     * Text of a content: a string as it is, anything else as JSON.
     */
    private static String text(Object content) {
        if (content == null) {
            return "";
        }
        // Non-string content, such as a parsed object or list, shows as its JSON text. null
        // becomes an empty string, so setText and concatenation never receive null.
        return content instanceof String ? (String) content : GsonUtils.toJson(content);
    }

    /**
     * One holder serves every layout. Views that the inflated layout lacks come back null from
     * findViewById, so each bind branch touches only the views of its own type.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final TextView tvTitle;
        final TextView tvContent;
        final TextView tvRefresh;
        final LinearLayout questionLayout;
        final TextView tvTopHint;
        final TextView tvBottomHint;
        final TextView tvGenerate;

        Holder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_chat_title);
            tvContent = itemView.findViewById(R.id.tv_chat_content);
            tvRefresh = itemView.findViewById(R.id.tv_chat_refresh);
            questionLayout = itemView.findViewById(R.id.lin_chat_questions);
            tvTopHint = itemView.findViewById(R.id.tv_chat_top_hint);
            tvBottomHint = itemView.findViewById(R.id.tv_chat_bottom_hint);
            tvGenerate = itemView.findViewById(R.id.tv_chat_generate);
        }
    }
}
