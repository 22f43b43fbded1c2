/*
 * Keeps the per-screen chat state that ChatActivity's Intent supplies once, and builds every
 * ChartMessageBean row the screen shows through five getSendMessageData overloads: questions,
 * placeholders, typed replies and PPT outlines. The question overloads also call sendQuestion,
 * which keeps a single live SSE subscription in mDisposable and feeds its events to
 * handleSSEEvent. Stream ends and failures post event 1076 so the screen re-opens input. Saved
 * sessions come back through getChatDetailBySessionId: each message is read as a streamed one,
 * then reshaped by historyMessage into a finished row. isNew starts at 1, and only setOldIsNew
 * changes it.
 */
package com.example.infoxmed_android.manager.chat;

import android.app.Activity;
import android.content.Intent;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.StringUtils;
import com.example.infoxmed_android.bean.LiteratureBean;
import com.example.infoxmed_android.net.Config;
import com.example.infoxmed_android.net.OkHttpUtils;
import com.example.infoxmed_android.net.Urls;
import com.example.infoxmed_android.net.sse.ChatSSEClient;
import com.example.infoxmed_android.net.sse.SSEEvent;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.yf.module_data.event.EventMessageBean;
import com.yf.module_data.home.ai.ChartMessageBean;
import com.yf.module_data.home.ai.WSResponseBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.rxjava3.disposables.Disposable;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;

/**
 * Data side of ChatActivity: the function id and session id it was opened with, the welcome
 * message, titles, the rows it shows, the saved history, and the sending of user questions over
 * SSE. Each streamed message goes to SSEClientManager.handleNewMessage (event 1059 with a
 * WSResponseBean), the link id to event 1063.
 */
public class ChatDataManager {

    private final int mCurrentConversationType; // 当前功能 id
    private final String mSid; // 历史会话 id，新会话为 null
    private final String mIntentTitle; // 打开页面时传入的标题

    /**
     * 1 while the conversation is new; 0 once an earlier session has been loaded.
     */
    private int isNew = 1;

    /**
     * The stream of the last question; a new question drops the one before.
     */
    private Disposable mDisposable;
    /**
     * The messageType of the latest MESSAGE event of the current stream. sendQuestion resets it to
     * 0 for each question, and END_MESSAGE reads it to decide whether to post 1076.
     */
    private int mLastMessageType;

    /**
     * The Intent is read only here. A missing "functionId" gives 0, while a missing "sId" or
     * "title" stays null, which later means a new session and no fallback title.
     */
    public ChatDataManager(Activity activity) {
        Intent intent = activity.getIntent();
        mCurrentConversationType = intent.getIntExtra("functionId", 0);
        mSid = intent.getStringExtra("sId");
        mIntentTitle = intent.getStringExtra("title");
    }

    public int getCurrentConversationType() {
        return mCurrentConversationType;
    }

    public String getSid() {
        return mSid;
    }

    /**
     * The rows a new screen starts with: one welcome message. The prompt-example card goes after
     * it, at index 1.
     */
    public List<ChartMessageBean> getHandleConversationType() {
        List<ChartMessageBean> list = new ArrayList<>();
        // Built with overload B, so it has functionType 0 and shows edit and generate. It passes
        // the current isNew, so a welcome built after setOldIsNew carries 0.
        list.add(getSendMessageData(0, true, getTitle(), getHeadUrl(mCurrentConversationType),
                "您好，我是" + getTitle() + "，请问有什么可以帮您？", isNew, null));
        return list;
    }

    /**
     * The function's name; the title the screen was opened with when the id has none.
     */
    public String getTitleForFunctionId(int functionId) {
        // SSEClientManager's title wins. The Intent title is used only when that title is empty
        // and the Intent had one; otherwise the empty or null title is returned as it is.
        String title = SSEClientManager.getTitleForFunctionId(functionId);
        if (StringUtils.isEmpty(title) && mIntentTitle != null) {
            return mIntentTitle;
        }
        return title;
    }

    /**
     * 头像地址, the same as the agent chat's.
     */
    public static String getHeadUrl(int functionId) {
        return AIChatManager.getHeadUrl(functionId);
    }

    public String getTitle() {
        return getTitleForFunctionId(mCurrentConversationType);
    }

    public int getIsNew() {
        return isNew;
    }

    /**
     * Called once an earlier session is loaded; rows built afterwards with getIsNew then send
     * isNew 0 in sendQuestion's body.
     */
    public void setOldIsNew() {
        isNew = 0;
    }

    /**
     * The literature and parameters a PPT or literature request carries: the ids of the chosen
     * literature, whether literature is needed, flag ("0" a first request, "1" a repeated one),
     * the language and the year range (0 for none).
     */
    public HashMap<String, Object> createDocList(List<LiteratureBean.DataBean> docs, boolean isNeed, String flag,
                                                 String language, int startTime, int endTime) {
        // A null docs list still gives an "ids" entry, just an empty one. Example: two docs with
        // ids 12 and 30 give ids [12, 30].
        List<Integer> ids = new ArrayList<>();
        if (docs != null) {
            for (LiteratureBean.DataBean doc : docs) {
                ids.add(doc.getId());
            }
        }
        HashMap<String, Object> docList = new HashMap<>();
        docList.put("ids", ids);
        docList.put("isNeed", isNeed);
        docList.put("flag", flag);
        docList.put("language", language);
        docList.put("startTime", startTime);
        docList.put("endTime", endTime);
        return docList;
    }

    /**
     * Loads the messages of an earlier session, in order, and hands them over on the main thread.
     * No session id, or a failed request, gives an empty list.
     */
    public void getChatDetailBySessionId(String sId, Callback callback) {
        // Here the callback runs at once on the caller's thread and no request is made; on every
        // other path it runs on the main thread from OkHttpUtils.
        if (StringUtils.isEmpty(sId)) {
            callback.onResult(new ArrayList<>());
            return;
        }
        HashMap<String, Object> map = new HashMap<>();
        map.put("sessionId", sId);
        OkHttpUtils.build().postAsync(Urls.BASEURL + "infoxmed20/getChatDetail", map).setCallback(new OkHttpUtils.OkHttpCallback() {
            @Override
            public void onResponse(String result) {
                List<ChartMessageBean> list = new ArrayList<>();
                for (WSResponseBean message : AIChatManager.chatDetailMessages(result)) {
                    // The content is read the way a streamed message of that type is read.
                    list.add(historyMessage(SSEClientManager.getInstance().createNewChatMessageBean(message)));
                }
                callback.onResult(list);
            }

            @Override
            public void onError(Exception e) {
                // Failures are logged and still end in onResult with an empty list, so the caller
                // always gets an answer after a request fails.
                LogUtils.e("getChatDetail", e);
                callback.onResult(new ArrayList<>());
            }
        });
    }

    /**
     * Turns one parsed history message into a display row. The session id goes into messageId as
     * it does for live rows, and isNew is set to 0 because the session already exists.
     */
    private ChartMessageBean historyMessage(WSResponseBean ws) {
        ChartMessageBean bean = new ChartMessageBean();
        bean.setMessageId(ws.getSessionId());
        bean.setLinkId(ws.getLinkId());
        bean.setFunctionId(ws.getFunctionId());
        bean.setMessageType(ws.getMessageType());
        bean.setContent(ws.getContent());
        bean.setAttachment(ws.getAttachment());
        bean.setIsNew(0);
        // Types 1 and 5 are the user's questions and get no title or avatar. Every other type is a
        // reply, marked stopped so it shows as complete rather than streaming.
        if (ws.getMessageType() != 1 && ws.getMessageType() != 5) {
            // 回答：已结束
            bean.setTitle(getTitleForFunctionId(ws.getFunctionId()));
            bean.setHeadUrl(getHeadUrl(ws.getFunctionId()));
            bean.setStop(true);
            // Example: type 43 gets functionType 15, type 45 gets 4, and types 41 or 49 keep the
            // bean's default functionType.
            if (ws.getMessageType() == 43) {
                bean.setFunctionType(15);
            } else if (ws.getMessageType() >= 42 && ws.getMessageType() <= 48) {
                bean.setFunctionType(4);
            }
        }
        return bean;
    }

    /**
     * (A) A user question (messageType 1), which is sent at once, or a streamed reply chunk
     * (messageType 0), which is only built.
     */
    public ChartMessageBean getSendMessageData(String sessionId, int messageType, int functionId, String content, int isNew,
                                               Object attachment, Object userId) {
        ChartMessageBean bean = new ChartMessageBean();
        bean.setMessageId(sessionId);
        bean.setMessageType(messageType);
        bean.setFunctionId(functionId);
        bean.setContent(content);
        bean.setIsNew(isNew);
        bean.setAttachment(attachment);
        // Only type 1 posts the question; type 0 chunks already come from the stream and must not
        // be sent back.
        if (messageType == 1) {
            sendQuestion(bean, userId);
        }
        return bean;
    }

    /**
     * (B) A reply bubble of the function: with empty content it is the placeholder the stream
     * fills.
     */
    public ChartMessageBean getSendMessageData(int functionType, boolean showEditAndGenerate, String title, String headUrl,
                                               String content, int isNew, Object attachment) {
        ChartMessageBean bean = new ChartMessageBean();
        bean.setFunctionType(functionType);
        bean.setShowEditAndGenerate(showEditAndGenerate);
        bean.setTitle(title);
        bean.setHeadUrl(headUrl);
        bean.setContent(content);
        bean.setIsNew(isNew);
        bean.setAttachment(attachment);
        return bean;
    }

    /**
     * (C) A reply of a given message type (workflow states, reports, the stopped reply).
     */
    public ChartMessageBean getSendMessageData(String sendContent, String linkId, String sessionId, int messageType, int functionType,
                                               int functionId, Object content, int isNew, Object attachment) {
        ChartMessageBean bean = new ChartMessageBean();
        bean.setSendContent(sendContent);
        bean.setLinkId(linkId);
        bean.setMessageId(sessionId);
        bean.setMessageType(messageType);
        bean.setFunctionType(functionType);
        bean.setFunctionId(functionId);
        bean.setContent(content);
        bean.setIsNew(isNew);
        bean.setAttachment(attachment);
        return bean;
    }

    /**
     * (D) The PPT outline row (functionType 13): the outline text, with the literature and
     * parameters of {@link #createDocList} as its attachment.
     */
    public ChartMessageBean getSendMessageData(int functionType, int functionId, String title, String headUrl, String content,
                                               int isNew, HashMap<String, Object> docList, String linkId, boolean isNeed) {
        ChartMessageBean bean = new ChartMessageBean();
        bean.setFunctionType(functionType);
        bean.setFunctionId(functionId);
        bean.setTitle(title);
        bean.setHeadUrl(headUrl);
        bean.setContent(content);
        bean.setIsNew(isNew);
        bean.setAttachment(docList);
        bean.setLinkId(linkId);
        bean.setNeed(isNeed);
        return bean;
    }

    /**
     * (E) A user question carrying literature and parameters (messageType 1, or 5 with chosen
     * literature); it is sent at once.
     */
    public ChartMessageBean getSendMessageData(String sessionId, int messageType, int functionType, int functionId, String content,
                                               int isNew, HashMap<String, Object> docList, Object userId) {
        ChartMessageBean bean = new ChartMessageBean();
        bean.setMessageId(sessionId);
        bean.setMessageType(messageType);
        bean.setFunctionType(functionType);
        bean.setFunctionId(functionId);
        bean.setContent(content);
        bean.setIsNew(isNew);
        bean.setAttachment(docList);
        // Unlike overload A, this overload sends for any messageType it is given.
        sendQuestion(bean, userId);
        return bean;
    }

    /**
     * Posts the question to the chat SSE address, with the body ChatSSEClient.sendMessage sends.
     */
    private void sendQuestion(ChartMessageBean bean, Object userId) {
        Map<String, Object> params = new HashMap<>();
        // messageId is where every overload stores the session id, so it is sent back as
        // "sessionId"; "ts" is the send time in milliseconds.
        params.put("sessionId", bean.getMessageId());
        params.put("functionId", bean.getFunctionId());
        params.put("messageType", bean.getMessageType());
        params.put("ts", System.currentTimeMillis());
        params.put("content", bean.getContent());
        params.put("attachment", bean.getAttachment());
        params.put("userId", userId);
        params.put("isNew", bean.getIsNew());
        String jsonBody = new Gson().toJson(params);
        LogUtils.d("发送内容-------", jsonBody);
        RequestBody requestBody = RequestBody.create(jsonBody, MediaType.parse("application/json"));

        // Disposing the earlier subscription first keeps at most one stream feeding
        // handleSSEEvent, so a late chunk of an old answer cannot land in the new one.
        if (mDisposable != null && !mDisposable.isDisposed()) {
            mDisposable.dispose();
        }
        // Reset before the new stream starts, so an END_MESSAGE that comes before any MESSAGE is
        // not judged by the previous question's type.
        mLastMessageType = 0;
        mDisposable = ChatSSEClient.getInstance().subscribe(Config.getInstance().getNewSseUrl(), requestBody,
                this::handleSSEEvent,
                message -> {
                    LogUtils.e("SSE", "连接流发生异常: " + message);
                    // 结束本次回答，重新开放输入
                    EventBus.getDefault().post(new EventMessageBean(1076));
                });
    }

    /**
     * Drops the stream of the last question: ChatSSEClient.CancelLinks does not reach a stream
     * opened with subscribe.
     */
    public void cancel() {
        // mDisposable is left set; RxJava's dispose has no effect the second time, and the next
        // sendQuestion skips an already disposed stream.
        if (mDisposable != null) {
            mDisposable.dispose();
        }
    }

    private void handleSSEEvent(SSEEvent event) {
        switch (event.getType()) {
            case LINKID:
                // The raw link id string goes to listeners as the message of event 1063.
                EventMessageBean eventMessageBean = new EventMessageBean(1063);
                eventMessageBean.setMessage(event.getData());
                EventBus.getDefault().post(eventMessageBean);
                break;
            case MESSAGE:
                // The type is read here before the whole payload is handed on; a payload without
                // "messageType" counts as 0.
                JsonObject json = JsonParser.parseString(event.getData()).getAsJsonObject();
                mLastMessageType = json.has("messageType") ? json.get("messageType").getAsInt() : 0;
                SSEClientManager.getInstance().handleNewMessage(event.getData());
                break;
            case END_MESSAGE:
                // A text answer (type 8) has nothing in ChatActivity that ends it: 1076 re-opens
                // input. Workflow types end through their own messages.
                if (mLastMessageType == 8) {
                    EventBus.getDefault().post(new EventMessageBean(1076));
                }
                break;
            case ERROR:
                // Posts 1076 like the subscribe error handler, so input re-opens whichever way the
                // stream fails.
                LogUtils.e("SSE", "连接流发生异常: " + event.getData());
                EventBus.getDefault().post(new EventMessageBean(1076));
                break;
            default:
                // CANCEL comes after a stop, which ChatActivity has already handled.
                break;
        }
    }

    /**
     * Delivers the rows of one history request; an empty list is a normal answer, not an error.
     */
    public interface Callback {
        void onResult(List<ChartMessageBean> data);
    }
}
