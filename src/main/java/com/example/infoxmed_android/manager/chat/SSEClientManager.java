/*
 * Turns incoming JSON message strings into typed chat objects and broadcasts them on the EventBus.
 * handleMessage parses each string into a WSResponseBean, routes it by functionId to an event
 * code, and usually converts it with createChatMessageBean into an AiChartMessageBean. That
 * conversion draws on three static helpers: parseContentBasedOnType turns the loose content into
 * beans chosen by messageType, getFunctionType maps messageType to a category code, and
 * getTitleForFunctionId picks a display title. handleNewMessage is a second path that keeps the
 * WSResponseBean and only replaces its content. Apart from the lazily created singleton, no state
 * is shared; each call builds its own Gson.
 */
package com.example.infoxmed_android.manager.chat;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.StringUtils;
import com.example.infoxmed_android.bean.EntityRecognitionBean;
import com.example.infoxmed_android.bean.home.ai.AiClientSeeDataBean;
import com.example.infoxmed_android.bean.home.ai.AiReviewWriteOutLineBean;
import com.example.infoxmed_android.bean.home.ai.MedicineSeeDataBean;
import com.example.infoxmed_android.bean.home.ai.ProductPipelineDataBean;
import com.example.infoxmed_android.bean.home.ai.WSResponseEvidenceAgentsListBean;
import com.example.infoxmed_android.bean.home.ai.WSResponseEvidenceAgentsThinkingBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yf.module_data.event.EventMessageBean;
import com.yf.module_data.home.WSBlankSpotReportResponse;
import com.yf.module_data.home.ai.AiChartMessageBean;
import com.yf.module_data.home.ai.AscoGuidelinesBean;
import com.yf.module_data.home.ai.WSResponseBean;
import com.yf.module_data.home.ai.WSResponseClinicalVideosBean;
import com.yf.module_data.home.ai.WSResponseConferenceSummaryBean;
import com.yf.module_data.home.ai.WSResponseDiseaseBean;
import com.yf.module_data.home.ai.WSResponseDrugBean;
import com.yf.module_data.home.ai.WSResponseDrugMarketBean;
import com.yf.module_data.home.ai.WSResponseGuiDeBean;
import com.yf.module_data.home.ai.WSResponseInformationBean;
import com.yf.module_data.home.ai.WSResponseInternationalConferenceBean;
import com.yf.module_data.home.ai.WSResponseJournalBean;
import com.yf.module_data.home.ai.WSResponseLiteratureBean;
import com.yf.module_data.home.ai.WSResponseMedicinesBean;
import com.yf.module_data.home.ai.WSResponseNationalBean;
import com.yf.module_data.home.ai.WSResponseNewDrugsWorldwide;
import com.yf.module_data.home.ai.WSResponseQuickExerciseBean;
import com.yf.module_data.home.ai.WSResponseResearchProgressBean;
import com.yf.module_data.home.ai.WSResponseSurgeryVideoBean;
import com.yf.module_data.home.ai.WSResponseVideoBean;
import com.yf.module_data.home.ai.WSResponseYkbQuestionBean;
import com.yf.module_data.home.ai.more.WSResponseBlankSpotLoadBean;
import com.yf.module_data.home.ai.more.WSResponseConfirmableDataBean;

import java.lang.reflect.Type;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Lazily created singleton whose only static field is the instance itself; the conversion helpers
 * are static and can be called without it.
 */
public class SSEClientManager {
    /**
     * Log tag used by handleMessage; handleNewMessage logs under a different tag.
     */
    private static final String TAG = "SSEClientManager";

    // 单例实例
    private static SSEClientManager instance;

    // 获取单例实例
    public static SSEClientManager getInstance() {
        // Double-checked creation: the outer test skips the lock once the instance exists, and the
        // inner test stops a second thread that passed the outer test from building another
        // instance.
        if (instance == null) {
            synchronized (SSEClientManager.class) {
                if (instance == null) {
                    instance = new SSEClientManager();
                }
            }
        }
        return instance;
    }


    // 处理接收到的消息
    public void handleMessage(String message) {
        LogUtils.d(TAG, "接收消息的回调---------" + message);
        // Null or empty input returns before any parsing, so nothing is posted; malformed JSON is
        // not caught and the Gson exception reaches the caller.
        if (StringUtils.isEmpty(message)) {
            return;
        }

        // A fresh Gson is built per call, so no parser state carries over between messages.
        Gson gson = new Gson();
        WSResponseBean chatMessageBean = gson.fromJson(message, WSResponseBean.class);

        // Routing is by functionId; each branch except the functionId-312 case posts exactly one
        // event.
        if (chatMessageBean.getFunctionId() == 312) {

            // For functionId 312 only messageType 8 is forwarded; any other message type under 312
            // is dropped without an event.
            if (chatMessageBean.getMessageType() == 8) {
                EventMessageBean eventMessageBean = new EventMessageBean(1059);
                AiChartMessageBean aiChartMessageBean = createChatMessageBean(chatMessageBean);
                eventMessageBean.setObject(aiChartMessageBean);
                EventBus.getDefault().post(eventMessageBean);
            }

        } else if (chatMessageBean.getFunctionId() == 2111) {

            // Functions 2111 and 2112 skip conversion: the raw WSResponseBean is posted with the
            // functionId and 1044 passed to the event constructor, so its content stays in the
            // form Gson gave it.
            EventMessageBean eventMessageBean = new EventMessageBean(2111, 1044);
            eventMessageBean.setObject(chatMessageBean);
            EventBus.getDefault().post(eventMessageBean);

        } else if (chatMessageBean.getFunctionId() == 2112) {

            EventMessageBean eventMessageBean = new EventMessageBean(2112, 1044);
            eventMessageBean.setObject(chatMessageBean);
            EventBus.getDefault().post(eventMessageBean);

        } else if (chatMessageBean.getFunctionId() == 10) {

            // FunctionId 10 is converted like the default case but posted under 1093 instead of
            // 1059, so only subscribers checking 1093 receive it.
            EventMessageBean eventMessageBean = new EventMessageBean(1093);
            AiChartMessageBean aiChartMessageBean = createChatMessageBean(chatMessageBean);
            eventMessageBean.setObject(aiChartMessageBean);
            EventBus.getDefault().post(eventMessageBean);

        } else {

            // Every other functionId, including 312's messageType 8 above, ends up as an
            // AiChartMessageBean under event code 1059.
            EventMessageBean eventMessageBean = new EventMessageBean(1059);
            AiChartMessageBean aiChartMessageBean = createChatMessageBean(chatMessageBean);
            eventMessageBean.setObject(aiChartMessageBean);
            EventBus.getDefault().post(eventMessageBean);
        }

    }

    /**
     * Builds the display object field by field from the response; note that sessionId is stored as
     * the messageId, and ts is turned into a String.
     */
    public static AiChartMessageBean createChatMessageBean(WSResponseBean wsResponseBean) {
        AiChartMessageBean aiChartMessageBean = new AiChartMessageBean();
        aiChartMessageBean.setLinkId(wsResponseBean.getLinkId());
        aiChartMessageBean.setMessageId(wsResponseBean.getSessionId());
        aiChartMessageBean.setFunctionId(wsResponseBean.getFunctionId());
        aiChartMessageBean.setMessageType(wsResponseBean.getMessageType());
        aiChartMessageBean.setTs(String.valueOf(wsResponseBean.getTs()));
        aiChartMessageBean.setAttachment(wsResponseBean.getAttachment());
        // The category code and the content both depend on messageType, while the head image and
        // title depend on functionId.
        aiChartMessageBean.setFunctionType(getFunctionType(wsResponseBean));
        // May be null when the messageType has no case in parseContentBasedOnType.
        aiChartMessageBean.setContent(parseContentBasedOnType(wsResponseBean));
        aiChartMessageBean.setReasoningContent(wsResponseBean.getReasoningContent());
        aiChartMessageBean.setHeadUrl(AIChatManager.getHeadUrl(wsResponseBean.getFunctionId()));
        // Unlisted function ids give an empty title, not null.
        aiChartMessageBean.setTitle(getTitleForFunctionId(wsResponseBean.getFunctionId()));
        return aiChartMessageBean;
    }

    /**
     * Converts the loosely parsed content into a concrete type picked by messageType. Most cases
     * serialize the content back to JSON and parse it again with a TypeToken, so Gson's generic
     * maps and lists become beans; for example messageType 2 with a list of objects yields a List
     * of WSResponseLiteratureBean. Pass-through cases return the content untouched, and unknown
     * types return null.
     */
    private static Object parseContentBasedOnType(WSResponseBean wsResponseBean) {
        Gson gson = new Gson();
        int messageType = wsResponseBean.getMessageType();
        Object content = wsResponseBean.getContent();

        switch (messageType) {
            case 2: {
                // The anonymous TypeToken subclass keeps the generic element type, which erasure
                // would otherwise lose, so Gson builds beans rather than maps.
                Type type = new TypeToken<List<WSResponseLiteratureBean>>() {
                }.getType();
                String json = gson.toJson(content);
                return gson.fromJson(json, type);
            }
            // Text-like types are returned exactly as received, with no re-parsing.
            case 1:
            case 999:
            case 1001:
            case 38:
            case 39:
            case 7:
            case 8:
                return content;
            // Types 3 and 5 share the journal bean list; getFunctionType still gives them
            // different categories (5 and 4).
            case 3:
            case 5: {
                Type type = new TypeToken<List<WSResponseJournalBean>>() {
                }.getType();
                String json = gson.toJson(content);
                return gson.fromJson(json, type);
            }
            // Types 6 and 36 hold a single object, not a list.
            case 6:
            case 36: {
                Type type = new TypeToken<WSResponseNationalBean>() {
                }.getType();
                String json = gson.toJson(content);
                return gson.fromJson(json, type);
            }
            case 9: {
                Type type = new TypeToken<List<WSResponseDiseaseBean>>() {
                }.getType();
                String json = gson.toJson(content);
                return gson.fromJson(json, type);
            }
            case 10: {
                Type type = new TypeToken<List<WSResponseResearchProgressBean>>() {
                }.getType();
                String json = gson.toJson(content);
                return gson.fromJson(json, type);
            }
            case 11: {
                Type type = new TypeToken<List<WSResponseGuiDeBean>>() {
                }.getType();
                String json = gson.toJson(content);
                return gson.fromJson(json, type);
            }
            case 12: {
                Type type = new TypeToken<List<WSResponseDrugBean>>() {
                }.getType();
                String json = gson.toJson(content);
                return gson.fromJson(json, type);
            }
            case 13: {
                Type type = new TypeToken<List<WSResponseVideoBean>>() {
                }.getType();
                String json = gson.toJson(content);
                return gson.fromJson(json, type);
            }
            case 14: {
                Type type = new TypeToken<List<WSResponseInternationalConferenceBean>>() {
                }.getType();
                String json = gson.toJson(content);
                return gson.fromJson(json, type);
            }
            case 15: {
                Type type = new TypeToken<List<AscoGuidelinesBean>>() {
                }.getType();
                String json = gson.toJson(content);
                return gson.fromJson(json, type);
            }
            case 16: {
                Type type = new TypeToken<List<WSResponseInformationBean>>() {
                }.getType();
                String json = gson.toJson(content);
                return gson.fromJson(json, type);
            }
            case 17: {
                Type type = new TypeToken<List<WSResponseDrugMarketBean>>() {
                }.getType();
                String json = gson.toJson(content);
                return gson.fromJson(json, type);
            }
            case 18: {
                Type type = new TypeToken<List<WSResponseMedicinesBean>>() {
                }.getType();
                String json = gson.toJson(content);
                return gson.fromJson(json, type);
            }
            case 19: {
                Type type = new TypeToken<List<WSResponseYkbQuestionBean>>() {
                }.getType();
                String json = gson.toJson(content);
                return gson.fromJson(json, type);
            }
            case 20: {
                Type type = new TypeToken<List<WSResponseQuickExerciseBean>>() {
                }.getType();
                String json = gson.toJson(content);
                return gson.fromJson(json, type);
            }
            case 21: {
                Type type = new TypeToken<List<WSResponseNewDrugsWorldwide>>() {
                }.getType();
                String json = gson.toJson(content);
                return gson.fromJson(json, type);
            }
            case 22: {
                Type type = new TypeToken<List<WSResponseClinicalVideosBean>>() {
                }.getType();
                String json = gson.toJson(content);
                return gson.fromJson(json, type);
            }
            case 23: {
                Type type = new TypeToken<List<WSResponseConferenceSummaryBean>>() {
                }.getType();
                String json = gson.toJson(content);
                return gson.fromJson(json, type);
            }
            // Passed through unchanged; whatever structure Gson produced stays as is.
            case 25:
            case 26:
            case 27:
            case 28:
            case 31:
            case 32:
            case 33:
            case 47:
            case 52:
            case 53:
            case 55:
                return content;
            case 29: {
                Type type = new TypeToken<List<WSResponseSurgeryVideoBean>>() {
                }.getType();
                String json = gson.toJson(content);
                return gson.fromJson(json, type);
            }
            // Type 30 reuses the same bean list as type 23.
            case 30: {
                Type type = new TypeToken<List<WSResponseConferenceSummaryBean>>() {
                }.getType();
                String json = gson.toJson(content);
                return gson.fromJson(json, type);
            }
            // Types 42, 44 and 45 all parse into one WSResponseBlankSpotLoadBean object.
            case 44:
            case 42:
            case 45: {
                Type type = new TypeToken<WSResponseBlankSpotLoadBean>() {
                }.getType();
                String json = gson.toJson(content);
                return gson.fromJson(json, type);
            }
            case 43: {
                Type type = new TypeToken<WSBlankSpotReportResponse>() {
                }.getType();
                String json = gson.toJson(content);
                return gson.fromJson(json, type);
            }
            case 46: {
                Type type = new TypeToken<List<WSResponseConfirmableDataBean>>() {
                }.getType();
                String json = gson.toJson(content);
                return gson.fromJson(json, type);
            }
            case 48: {
                Type type = new TypeToken<AiReviewWriteOutLineBean>() {
                }.getType();
                String json = gson.toJson(content);
                return gson.fromJson(json, type);
            }
            // Types 49 and 50 expect the content to already be a JSON string and parse it
            // directly; content of any other runtime type fails the String cast with a
            // ClassCastException.
            case 49: {
                Type type = new TypeToken<List<WSResponseEvidenceAgentsThinkingBean>>() {
                }.getType();
                return gson.fromJson((String) content, type);
            }
            case 50: {
                Type type = new TypeToken<List<WSResponseEvidenceAgentsListBean>>() {
                }.getType();
                return gson.fromJson((String) content, type);
            }
            case 51: {
                Type type = new TypeToken<List<AiClientSeeDataBean>>() {
                }.getType();
                String json = gson.toJson(content);
                return gson.fromJson(json, type);
            }
            case 54: {
                Type type = new TypeToken<List<MedicineSeeDataBean>>() {
                }.getType();
                String json = gson.toJson(content);
                return gson.fromJson(json, type);
            }
            case 56: {
                Type type = new TypeToken<ProductPipelineDataBean>() {
                }.getType();
                String json = gson.toJson(content);
                return gson.fromJson(json, type);
            }
            // Like 49 and 50, type 57 expects string content, but parses it into one
            // EntityRecognitionBean rather than a list.
            case 57: {
                return gson.fromJson((String) content, EntityRecognitionBean.class);
            }
            // Passed through unchanged, like the other pass-through groups.
            case 59:
            case 60:
            case 61:
            case 62:
                return content;
            // Any type not listed, for example 4 or 24, yields null content rather than an error.
            default:
                return null;
        }
    }

    /**
     * Maps messageType to a category code for the chat object. Most listed types give 4, several
     * give a specific code (3 gives 5, 53 gives 3, 49 gives 6, 39 gives 14, 7 gives 9, 28 gives
     * 12), 1001 and 62 map to themselves, and any other type, such as 1 or 8, falls through to 0.
     */
    private static int getFunctionType(WSResponseBean wsResponseBean) {
        int messageType = wsResponseBean.getMessageType();
        switch (messageType) {
            case 46:
            case 48:
            case 36:
            case 14:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 30:
                return 4;
            case 1001:
                return 1001;
            case 62:
                return 62;
            case 53:
                return 3;
            case 49:
                return 6;
            case 39:
                return 14;
            case 7:
                return 9;
            case 28:
                return 12;
            case 2:
            case 6:
            case 42:
            case 51:
            case 52:
            case 54:
            case 55:
            case 56:
                return 4;
            case 3:
                return 5;
            case 5:
                return 4;
            case 29:
                return 4;
        }
        return 0;
    }

    /**
     * Unlike handleMessage there is no empty check and no routing: the message must be a JSON
     * object, and every result is posted under 1059, whatever its functionId.
     */
    public void handleNewMessage(String message) {
        LogUtils.d("ChatSSEClient", "接收消息的回调---------" + message);
        Gson gson = new Gson();
        WSResponseBean chatMessageBean = gson.fromJson(message, WSResponseBean.class);
        EventMessageBean eventMessageBean = new EventMessageBean(1059);
        // 创建新的ChatMessageBean
        WSResponseBean newMessageBean = createNewChatMessageBean(chatMessageBean);
        eventMessageBean.setObject(newMessageBean);
        EventBus.getDefault().post(eventMessageBean);
    }

    /**
     * Changes the given bean in place and returns that same instance; its original content is
     * overwritten, including with null for unknown message types.
     */
    public WSResponseBean createNewChatMessageBean(WSResponseBean wsResponseBean) {
        Object content = parseContentBasedOnType(wsResponseBean);
        wsResponseBean.setContent(content);
        return wsResponseBean;
    }

    /**
     * 根据功能ID获取对应的标题
     */
    public static String getTitleForFunctionId(int functionId) {
        // Maps a functionId to its display title. Several ids share a title (1 and 110; 412, 414
        // and 416; 616 and 617; 116 and 5538134; 821 and 832), so the mapping cannot be reversed.
        switch (functionId) {
            // 智能搜索
            case 0:
                return "智能搜索";
            // 科研智能体
            case 1:
            case 110:
                return "科研智能体";
            // 企业智能体
            case 2:
                return "企业智能体";
            // 图书馆智能体
            case 3:
                return "图书馆智能体";
            // 循证智能体
            case 6:
                return "循证智能体";

            // 实时资讯
            case 821:
            case 832:
                return "实时资讯";
            // 科研空白点挖掘
            case 319:
                return "科研空白点挖掘";
            // 国自然查找
            case 311:
                return "国自然查找";
            // 科研统计与分析
            case 312:
                return "科研统计与分析";
            // 查新评估
            case 314:
                return "查新评估";
            // 数据分析方法
            case 315:
                return "数据分析方法";
            // 数据处理与分析
            case 316:
                return "数据处理与分析";
            // 省自然搜索
            case 317:
                return "省自然搜索";
            // 标书撰写
            case 3131:
                return "标书撰写";
            // 投稿选刊
            case 212:
                return "投稿选刊";
            // 论文润色
            case 211:
                return "论文润色";
            // 文献检索
            case 111:
                return "文献检索";
            // 文献翻译
            case 112:
                return "文献翻译";
            // 与PDF对话
            case 113:
                return "对话PDF";

            // 智能诊断
            case 411:
                return "智能诊断";
            // 前沿进展
            case 412:
            case 414:
            case 416:
                return "前沿进展";
            // 疾病谱
            case 413:
                return "疾病谱";
            // 临床指南
            case 415:
                return "临床指南";

            // 药品说明书
            case 511:
                return "药品说明书";
            // 全球新药
            case 515:
                return "全球新药";

            // 习题与视频课程
            case 614:
                return "规培习题";
            case 615:
                return "职称习题";
            case 612:
                return "课程学习";
            case 616:
            case 617:
                return "手术视频";

            // 会议摘要
            case 815:
                return "会议摘要";
            // 参会PPT
            case 116:
            case 5538134:
                return "参会PPT";
            // 肿瘤会议
            case 811:
                return "肿瘤会议";
            // 会议创新
            case 812:
                return "会议创新";
            // ASCO指南
            case 831:
                return "ASCO指南";
            // 医药咨讯
            case 833:
                return "医药咨讯";
            // 全球洞察
            case 834:
                return "全球洞察";
            // 政策资讯
            case 835:
                return "政策资讯";
            case 841:
                return "NMPA药品";
            case 842:
                return "FDA药品";
            // 综述撰写
            case 2144:
                return "综述撰写";

            case 861:
                return "客户洞察";
            case 862:
                return "药物洞察";
            case 863:
                return "营销物料";
            case 864:
                return "产品管线分析";

            // Unknown ids give an empty string, so callers can use the result without a null
            // check.
            default:
                return "";
        }
    }
}
