/*
 * Exercises AiFragment's agent chat inside the start screen inherited from StartScreenCase
 * (activity, send, click, idle and chat), with answers streamed by the BackendRule backend. The
 * tests cover streaming into the last bubble, pausing, cancellation from the server, switching
 * agents, function jump messages and two helpers that need no screen. The private helpers read the
 * chat adapter's message list, where last() is the reply being streamed. BackendRule.waitFor polls
 * a condition while the stream runs, and runFor lets time pass to show that nothing more arrives.
 */
package com.example.infoxmed_android.fragment.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.infoxmed_android.BackendRule;
import com.example.infoxmed_android.EventRecorder;
import com.example.infoxmed_android.R;
import com.example.infoxmed_android.SsePeer;
import com.example.infoxmed_android.activity.home.chat.ChatActivity;
import com.example.infoxmed_android.bean.EntityRecognitionBean;
import com.example.infoxmed_android.bean.home.ai.HistoryUsageAssistantBean;
import com.example.infoxmed_android.callback.NetworkCallback;
import com.example.infoxmed_android.net.OkHttpUtil;
import com.yf.module_data.home.ai.AiChartMessageBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** The agent chat of the start screen: ask, stop, switch agents; and AiFragment's own rules. */
@RunWith(RobolectricTestRunner.class)
public class AiFragmentChatTest extends StartScreenCase {
    /**
     * After a pause or a cancel, the reply must end with this tag, and exactly once.
     */
    private static final String END_TAG = "[对话终止]";
    /** Long enough that the stand-in's answer takes several chunks. */
    private static final String QUESTION = "非小细胞肺癌患者术后辅助靶向治疗与免疫治疗的疗效比较";

    @Override
    @Before
    public void setUp() {
        // super builds the start screen, and the extra idle flushes pending main-looper work
        // before each test touches the views.
        super.setUp();
        idle();
    }

    @Test
    public void questionStreamsIntoLastBubbleAndStopUnlocksInput() throws Exception {
        send("   ");
        // A whitespace-only input is rejected, so the list keeps only the welcome bubble.
        assertEquals(1, messages().size()); // blank input is not sent: still the welcome bubble

        send(QUESTION);
        assertEquals(2, messages().size()); // the question and the empty reply the stream fills
        assertEquals(QUESTION, messages().get(0).getContent());
        // isStop on the last bubble marks the end of the stream, and waitFor polls until the
        // backend has sent everything.
        BackendRule.waitFor(() -> last().isStop());
        assertEquals(2, messages().size());
        // lastText() is the failure message, so a wrong answer is printed in full.
        assertTrue(lastText(), lastText().startsWith("关于「" + QUESTION + "」") && lastText().endsWith("结论与建议。"));
        RecyclerView list = activity.findViewById(R.id.recyclerviewChat);
        // Row 1's tv_answer must show the same final text that the bean holds.
        assertEquals(lastText(), ((TextView) list.getChildAt(1).findViewById(R.id.tv_answer)).getText().toString());

        send("下一个问题"); // [stop] unlocked the input
        // Four messages: the first question and its reply, then the new question and its empty
        // reply.
        assertEquals(4, messages().size());
        BackendRule.waitFor(() -> last().isStop());
    }

    // The pause button
    @Test
    public void pauseStopsTheAnswerOnTheServerAndEndsItWithEndTag() throws Exception {
        send(QUESTION);
        BackendRule.waitFor(() -> !lastText().isEmpty());
        // While the answer is streaming, iv_send acts as the pause button rather than sending.
        click(R.id.iv_send); // while the answer streams, the send button pauses
        BackendRule.waitFor(() -> lastText().endsWith(END_TAG));
        String stopped = lastText();
        assertFalse(stopped, stopped.contains("结论与建议"));
        // indexOf equal to lastIndexOf means END_TAG was appended only once, even if both the
        // pause and the stream end added it.
        assertEquals(stopped.indexOf(END_TAG), stopped.lastIndexOf(END_TAG));
        // The backend gets 600 ms more, and the text must stay as it was at the stop.
        BackendRule.runFor(Duration.ofMillis(600));
        assertEquals(stopped, lastText()); // nothing streams in after the stop

        send("下一个问题");
        assertEquals(4, messages().size());
        BackendRule.waitFor(() -> last().isStop());
    }

    // The server ends the link with [CANCEL] (event 1068)
    @Test
    public void cancelFromServerEndsTheAnswerAndUnlocksInput() throws Exception {
        // The message of event 1063 holds the link id that stopSseReply needs to end this stream.
        EventRecorder events = new EventRecorder(); // for the link id ChatSSEClient announces (event 1063)
        events.register();
        try {
            send(QUESTION);
            BackendRule.waitFor(() -> !lastText().isEmpty());
            // stopped elsewhere (as from another device): the stream gets [CANCEL]
            OkHttpUtil.stopSseReply(events.withId(1063).get(0).getMessage(), null, 110, new NetworkCallback() {
                @Override
                public void onSuccess(Object o) {
                }

                @Override
                public void onError(Exception e) {
                }
            });
            BackendRule.waitFor(() -> lastText().endsWith(END_TAG));
            assertTrue(last().isStop());
            send("下一个问题");
            assertEquals(4, messages().size());
            BackendRule.waitFor(() -> last().isStop());
        } finally {
            events.unregister();
        }
    }

    @Test
    public void titleBarSwitchesAgentStartsNewChatAndRefusesWhileStreaming() throws Exception {
        click(R.id.tv_title_switch); // normal / advanced, before the first question
        // The first toggle sets the welcome bubble's content to 2, and its tv_mode shows the
        // normal-mode string. The second toggle changes it to advanced.
        assertEquals(2, messages().get(0).getContent());
        assertEquals(activity.getString(R.string.chat_mode_normal), rowText(0, R.id.tv_mode));
        click(R.id.tv_title_switch);
        assertEquals(activity.getString(R.string.chat_mode_advanced), rowText(0, R.id.tv_mode));

        // Picking an agent resets the chat to a single welcome bubble that carries the new agent's
        // functionId.
        pickAgent(1); // 智能问答 (8)
        assertEquals(activity.getString(R.string.ai_chart_intelligent_question_answering), titleText());
        assertEquals(8, fragment().getCurrentConversationType());
        assertEquals(1, messages().size());
        assertEquals(8, messages().get(0).getFunctionId());

        send("问题一");
        BackendRule.waitFor(() -> !lastText().isEmpty()); // agent 8's answer streams in
        // While agent 8 is streaming, neither the agent pick nor a new chat changes anything. A
        // toast appears, the type stays 8 and the two messages remain.
        pickAgent(0);
        click(R.id.iv_title_new_chat);
        assertEquals("生成中不能切换", ShadowToast.getTextOfLatestToast());
        assertEquals(8, fragment().getCurrentConversationType());
        assertEquals(2, messages().size());

        BackendRule.waitFor(() -> last().isStop());
        // Once the stream has stopped, a new chat resets to one welcome bubble of the current
        // agent. A second tap on an already new chat only shows a toast.
        click(R.id.iv_title_new_chat);
        assertEquals(1, messages().size());
        assertEquals(8, messages().get(0).getFunctionId());
        click(R.id.iv_title_new_chat);
        assertEquals("当前已是新对话", ShadowToast.getTextOfLatestToast());

        send("问题二");
        BackendRule.waitFor(() -> last().isStop());
        click(R.id.iv_title_left); // the drawer: the new chat is a session of its own
        RecyclerView history = activity.findViewById(R.id.historyRecyclerView);
        // The drawer's history list fills asynchronously. Two entries show that the chat before
        // and the one after the new chat are separate sessions.
        BackendRule.waitFor(() -> history.getAdapter().getItemCount() == 2);
    }

    // Every agent starts from its own welcome bubble, whichever way it is picked
    @Test
    public void switchedAgentShowsItsOwnWelcomeBubble() throws Exception {
        send(QUESTION);
        BackendRule.waitFor(() -> last().isStop());
        // After a finished answer, the title-bar pick at index 4 resets to a welcome bubble with
        // functionId 6. The mode toggle then works on that bubble.
        pickAgent(4); // 循证智能体 (6), from the title bar
        assertEquals(activity.getString(R.string.ai_chart_confirming_agent), titleText());
        assertEquals(1, messages().size());
        assertEquals(6, messages().get(0).getFunctionId());
        click(R.id.tv_title_switch);
        assertEquals(2, messages().get(0).getContent());

        RecyclerView agents = activity.findViewById(R.id.assistantRecyclerView);
        // Position 2 of the input bar's agent list switches to type 3, and idle lets the switch
        // apply before the checks.
        agents.findViewHolderForAdapterPosition(2).itemView.performClick(); // 文库助手 (3), from the input bar
        idle();
        assertEquals(3, fragment().getCurrentConversationType());
        assertEquals(3, messages().get(0).getFunctionId());
    }

    // A function jump message (type 39) opens its screen once, however often the list rebinds
    @Test
    public void functionJumpMessageOpensItsChatScreenOnce() throws Exception {
        try (SsePeer peer = new SsePeer()) {
            // The peer sends a link-id frame, one type 39 message for TZ_PPT and then [DONE].
            // try-with-resources closes it after the test.
            peer.script("{\"linkId\":\"L-1\"}",
                    SsePeer.json("s-1", 110, 39, "L-1", "{\"function\":\"TZ_PPT\",\"userInput\":\"肺癌进展\"}"),
                    "[DONE]");
            send("做一份肺癌进展的PPT");
            // peek leaves the intent queued, so the get below still counts it.
            BackendRule.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
            // Three rebinds must not start the screen again. Exactly one intent is queued, and the
            // next read is null.
            for (int i = 0; i < 3; i++) { // what AiFragment's scroll listener does on every scroll
                chat().notifyDataSetChanged();
                idle();
            }
            assertEquals(ChatActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            assertNull(shadowOf(activity).getNextStartedActivity());
            RecyclerView list = activity.findViewById(R.id.recyclerviewChat);
            // Position 1 is the reply bubble holding the jump. Tapping it opens the screen again,
            // with TZ_PPT's functionId 116.
            list.findViewHolderForAdapterPosition(1).itemView.performClick(); // a tap still opens it
            assertEquals(116, shadowOf(activity).getNextStartedActivity().getIntExtra("functionId", 0));
        }
    }

    @Test
    public void historyUsageMovesToFrontDropsSameFunctionAndKeepsFour() throws Exception {
        // A bare AiFragment is enough here, because the usage list is only changed and then read
        // by reflection.
        AiFragment fragment = new AiFragment();
        HistoryUsageAssistantBean a = usage(1, "A"), b = usage(2, "B"), c = usage(3, "C"), d = usage(4, "D");
        HistoryUsageAssistantBean e = usage(5, "E"), b2 = usage(2, "B2");
        // Inserting d, c, b, a yields a, b, c, d. Then b2 shares functionId 2 with b, so b is
        // dropped and b2 goes in front. Then e goes in front and d falls off as the fifth.
        // Finally, null leaves the size at 4.
        fragment.insertHistoryUsageBeans(Arrays.asList(d, c, b, a));
        assertEquals(Arrays.asList(a, b, c, d), usageList(fragment));
        fragment.insertHistoryUsageBean(b2);
        assertEquals(Arrays.asList(b2, a, c, d), usageList(fragment));
        fragment.insertHistoryUsageBean(e);
        assertEquals(Arrays.asList(e, b2, a, c), usageList(fragment));
        fragment.insertHistoryUsageBean(null);
        assertEquals(4, usageList(fragment).size());
    }

    @Test
    public void buildMarkedContentMarksEveryDiseaseAndDrugName() {
        EntityRecognitionBean entity = new EntityRecognitionBean();
        EntityRecognitionBean.DiseasesBean disease = new EntityRecognitionBean.DiseasesBean();
        disease.setId("11");
        disease.setDisease_name("肺癌");
        EntityRecognitionBean.DiseasesBean unnamed = new EntityRecognitionBean.DiseasesBean();
        EntityRecognitionBean.DrugsBean drug = new EntityRecognitionBean.DrugsBean();
        drug.setId("7");
        drug.setMed_name("吉非替尼");
        EntityRecognitionBean.DrugsBean absent = new EntityRecognitionBean.DrugsBean();
        absent.setId("8");
        absent.setMed_name("奥希替尼");
        // The unnamed disease and the drug that is absent from the text must leave the content as
        // it is. Each occurrence of 肺癌 gains [^疾病11] and 吉非替尼 gains [^药品7].
        entity.setDiseases(Arrays.asList(unnamed, disease));
        entity.setDrugs(Arrays.asList(drug, absent));

        assertEquals("肺癌[^疾病11]可用吉非替尼[^药品7]；肺癌[^疾病11]复发",
                AiFragment.buildMarkedContent("肺癌可用吉非替尼；肺癌复发", entity));
        // A null entity or an empty entity returns the text unchanged, and null text returns null.
        assertEquals("肺癌", AiFragment.buildMarkedContent("肺癌", null));
        assertNull(AiFragment.buildMarkedContent(null, entity));
        assertEquals("肺癌", AiFragment.buildMarkedContent("肺癌", new EntityRecognitionBean()));
    }

    private static HistoryUsageAssistantBean usage(int functionId, String title) {
        HistoryUsageAssistantBean bean = new HistoryUsageAssistantBean();
        bean.setFunctionId(functionId);
        bean.setTitle(title);
        return bean;
    }

    @SuppressWarnings("unchecked")
    private static List<HistoryUsageAssistantBean> usageList(AiFragment fragment) throws Exception {
        // historyUsageAssistantBeanList is a private field, so it is read by reflection.
        Field field = AiFragment.class.getDeclaredField("historyUsageAssistantBeanList");
        field.setAccessible(true);
        return (List<HistoryUsageAssistantBean>) field.get(fragment);
    }

    private AiFragment fragment() {
        return (AiFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    private List<AiChartMessageBean> messages() {
        return chat().getChatMessageList();
    }

    private AiChartMessageBean last() {
        return messages().get(messages().size() - 1);
    }

    private String lastText() {
        Object content = last().getContent();
        // Null content counts as empty, so waitFor conditions can call isEmpty or endsWith before
        // the first chunk arrives.
        return content == null ? "" : String.valueOf(content);
    }

    private String rowText(int position, int viewId) {
        RecyclerView list = activity.findViewById(R.id.recyclerviewChat);
        return ((TextView) list.getChildAt(position).findViewById(viewId)).getText().toString();
    }

    private String titleText() {
        return ((TextView) activity.findViewById(R.id.tv_title_text)).getText().toString();
    }

    /** Opens the agent list of the title bar and taps the agent at index (110, 8, 3, 2, 6). */
    private void pickAgent(int index) {
        click(R.id.tv_title_text);
        ((LinearLayout) activity.findViewById(R.id.lin_agent_list)).getChildAt(index).performClick();
        idle();
    }
}
