/*
 * Builds the AiChartMessageBean bubbles of the agent chat and tracks the active agent and whether
 * the next send opens a new conversation. Every builder goes through newBean, which stamps the
 * function type and id, the message type, the content, the agent's title and head image, and the
 * current millis as ts. The overloads differ only in the message type they force and the extras
 * they set. getChatDetailBySessionId turns a stored session into the same kind of bubbles, so a
 * restored chat renders like a live one.
 */
package com.example.infoxmed_android.manager.chat;

import android.content.Context;

import com.blankj.utilcode.util.LogUtils;
import com.example.infoxmed_android.net.OkHttpUtils;
import com.example.infoxmed_android.net.Urls;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.yf.module_data.home.ai.AiChartMessageBean;
import com.yf.module_data.home.ai.WSResponseBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the bubbles of the agent chat (AiFragment): the welcome bubble of the current agent, the
 * user's questions and the reply bubbles, and loads the messages of an earlier session.
 * The callers send the built questions through ChatSSEClient themselves.
 */
public class AIChatManager {
    /**
     * Function type of a bubble holding the user's question (message type 1).
     */
    public static final int FUNCTION_TYPE_QUESTION = 1;
    /**
     * Function type of the welcome bubble; its content is an Integer, 1 advanced and 2 normal agent.
     */
    public static final int FUNCTION_TYPE_WELCOME = 2;

    /**
     * Function id of the active agent; it is 0 until setCurrentConversationType runs, and it
     * drives the welcome bubble and getTitle.
     */
    private int mCurrentConversationType;
    /**
     * 1 until the first message of a conversation has been sent, 0 after.
     */
    private int isNew = 1;

    public AIChatManager(Context context) {
    }

    public void setCurrentConversationType(int type) {
        this.mCurrentConversationType = type;
    }

    /**
     * A new list holding the welcome bubble of the current agent, in advanced mode (content 1).
     */
    public List<AiChartMessageBean> getHandleConversationType() {
        // A fresh list on each call, so callers can add to it without affecting other callers.
        List<AiChartMessageBean> list = new ArrayList<>();
        AiChartMessageBean welcome = new AiChartMessageBean();
        welcome.setFunctionType(FUNCTION_TYPE_WELCOME);
        welcome.setFunctionId(mCurrentConversationType);
        welcome.setTitle(getTitleForFunctionId(mCurrentConversationType));
        welcome.setHeadUrl(getHeadUrl(mCurrentConversationType));
        // Always 1 here, the advanced mode, whatever the agent.
        welcome.setContent(1);
        list.add(welcome);
        return list;
    }

    /**
     * The greeting shown in the welcome bubble of an agent.
     */
    public static String getWelcomeText(int functionId) {
        // Ids without their own case fall to a generic greeting built from the agent's title, so a
        // new agent needs no entry here.
        switch (functionId) {
            case 110:
                return "你好，我是科研智能体。可以帮你检索文献、梳理研究思路、翻译中英文，还能把对话整理成思维导图、查找原文。";
            case 8:
                return "你好，我是智能问答助手。医学与科研方面的问题，直接问我即可。";
            case 3:
                return "你好，我是图书馆智能体。告诉我你想找的书籍、期刊或文献，我来帮你查找和推荐。";
            case 2:
                return "你好，我是企业智能体。可以解答企业业务、产品与市场方面的问题，也可以上传文件一起分析。";
            case 6:
                return "你好，我是循证智能体。我会检索循证证据来回答你的临床问题，并标出结论的文献来源。";
            case 7:
                return "你好，我是PPT智能体。告诉我主题，我来为你生成PPT大纲与文档。";
            default:
                return "你好，我是" + getTitleForFunctionId(functionId) + "，有什么可以帮你？";
        }
    }

    public int getIsNew() {
        return isNew;
    }

    /**
     * The next message starts a new conversation.
     */
    public void setIsNew() {
        isNew = 1;
    }

    /**
     * The next message continues the current conversation.
     */
    public void setOldIsNew() {
        isNew = 0;
    }

    public static String getTitleForFunctionId(int functionId) {
        // Only ids 8 and 7 are named here; every other id takes SSEClientManager's title, so a new
        // title for these two must go in this switch.
        switch (functionId) {
            case 8:
                return "智能问答";
            case 7:
                return "PPT智能体2.0";
            default:
                return SSEClientManager.getTitleForFunctionId(functionId);
        }
    }

    public String getTitle() {
        return getTitleForFunctionId(mCurrentConversationType);
    }

    public static String getHeadUrl(int functionId) {
        // Built only from the id, for example id 6 ends in "function_6.png"; nothing checks that
        // the image exists.
        return "https://static.assistant.example/app/icon/function_" + functionId + ".png";
    }

    /**
     * (a) A message of the user (messageType 1) or a bubble of another message type, e.g. the thinking
     * bubble (1001). sessionId is null for the first message of a conversation.
     */
    public AiChartMessageBean getSendMessageData(String sessionId, int messageType, int functionId, String content, int isNew, Object attachment) {
        // Only messageType 1 maps to the question bubble type; any other message type is also used
        // as the function type, so 1001 gives function type 1001.
        AiChartMessageBean bean = newBean(messageType == 1 ? FUNCTION_TYPE_QUESTION : messageType, functionId, messageType, content);
        // The session id is stored as the message id, so it is null for the first message.
        bean.setMessageId(sessionId);
        bean.setIsNew(isNew);
        bean.setAttachment(attachment);
        return bean;
    }

    /**
     * (b) As (a), without attachment.
     */
    public AiChartMessageBean getSendMessageData(String sessionId, int messageType, int functionId, String content, int isNew) {
        return getSendMessageData(sessionId, messageType, functionId, content, isNew, null);
    }

    /**
     * (c) A reply bubble (message type 8), e.g. the empty one the stream fills.
     */
    public AiChartMessageBean getSendMessageData(int functionType, int functionId, String content, int isNew) {
        // The message type is fixed at 8, the text reply type, whatever functionType is passed.
        AiChartMessageBean bean = newBean(functionType, functionId, 8, content);
        bean.setIsNew(isNew);
        return bean;
    }

    /**
     * (d) A bubble of the given type and content: text (8), evidence list (50), question templates (62).
     */
    public AiChartMessageBean getSendMessageData(int functionType, int functionId, int messageType, Object content) {
        // content stays an Object so one bean can carry a String, an evidence list or a template
        // list; readers check its type, as getChatDetailBySessionId does with instanceof String.
        return newBean(functionType, functionId, messageType, content);
    }

    /**
     * (e) A reply bubble (message type 8) with its own title and head image.
     */
    public AiChartMessageBean getSendMessageData(int functionType, int functionId, String title, String headUrl, String content, int isNew, Object attachment) {
        AiChartMessageBean bean = newBean(functionType, functionId, 8, content);
        // Set after newBean so they replace the title and head image derived from functionId.
        bean.setTitle(title);
        bean.setHeadUrl(headUrl);
        bean.setIsNew(isNew);
        bean.setAttachment(attachment);
        return bean;
    }

    private AiChartMessageBean newBean(int functionType, int functionId, int messageType, Object content) {
        AiChartMessageBean bean = new AiChartMessageBean();
        bean.setFunctionType(functionType);
        bean.setFunctionId(functionId);
        bean.setMessageType(messageType);
        bean.setContent(content);
        bean.setTitle(getTitleForFunctionId(functionId));
        bean.setHeadUrl(getHeadUrl(functionId));
        // ts is the time the bubble was built, in millis as a string; restored bubbles come from
        // createChatMessageBean instead and do not pass through here.
        bean.setTs(String.valueOf(System.currentTimeMillis()));
        return bean;
    }

    /**
     * Loads the messages of a session from the backend: the user's questions become question
     * bubbles, the answer chunks of one reply are joined into one bubble. Every bubble is marked
     * as history. The callback runs on the main thread; on a failed request it is not called.
     */
    public void getChatDetailBySessionId(String sessionId, Callback callback) {
        Map<String, Object> map = new HashMap<>();
        map.put("sessionId", sessionId);
        OkHttpUtils.build().postAsync(Urls.BASEURL + "infoxmed20/getChatDetail", map).setCallback(new OkHttpUtils.OkHttpCallback() {
            @Override
            public void onResponse(String result) {
                // Rebuilt in message order: a type-8 chunk is appended to the previous bubble when
                // that bubble is also type 8 with String content, so the chunks "Hel", "lo" and
                // "[stop]" become one bubble "Hello".
                List<AiChartMessageBean> list = new ArrayList<>();
                for (WSResponseBean ws : chatDetailMessages(result)) {
                    // The stop marker only ends a stream, so it is dropped and never becomes text.
                    if (ws.getMessageType() == 8 && "[stop]".equals(ws.getContent())) {
                        continue;
                    }
                    AiChartMessageBean last = list.isEmpty() ? null : list.get(list.size() - 1);
                    if (ws.getMessageType() == 8 && last != null && last.getMessageType() == 8
                            && last.getContent() instanceof String) {
                        // The merged bubble keeps the first chunk's other fields; only the text
                        // grows.
                        last.setContent(last.getContent() + String.valueOf(ws.getContent()));
                        continue;
                    }
                    // Every other message, including a type-8 reply that follows a question,
                    // starts a new bubble.
                    AiChartMessageBean bean = SSEClientManager.createChatMessageBean(ws);
                    if (ws.getMessageType() == 1) {
                        // The question type replaces what createChatMessageBean set, so stored
                        // questions draw as user bubbles.
                        bean.setFunctionType(FUNCTION_TYPE_QUESTION);
                    }
                    bean.setHistory(true);
                    bean.setStop(true);
                    list.add(bean);
                }
                // Called once with the whole list, which is empty when the answer has no data
                // array.
                callback.onResult(list);
            }

            @Override
            public void onError(Exception e) {
                LogUtils.e("AIChatManager", "getChatDetail: " + e);
            }
        });
    }

    /**
     * The stored messages of a getChatDetail answer ({"data": [...]}), in order; ChatDataManager reads them too.
     */
    static List<WSResponseBean> chatDetailMessages(String result) {
        // The top level must be a JSON object; otherwise getAsJsonObject throws.
        JsonObject json = JsonParser.parseString(result).getAsJsonObject();
        // A missing or non-array data field yields an empty list rather than null, so callers can
        // loop over the result without a null check.
        if (!json.has("data") || !json.get("data").isJsonArray()) {
            return new ArrayList<>();
        }
        // The TypeToken keeps the List element type at runtime so Gson builds WSResponseBean
        // objects rather than maps.
        return new Gson().fromJson(json.get("data"), new TypeToken<List<WSResponseBean>>() {
        }.getType());
    }

    public interface Callback {
        void onResult(List<AiChartMessageBean> list);
    }
}
