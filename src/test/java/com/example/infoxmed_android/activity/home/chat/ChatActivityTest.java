/*
 * Drives ChatActivity against the backend BackendRule provides. It covers opening with or without
 * a session id and initial text, sending, pausing and refreshing the example card, plus the
 * EventBus events and streamed messages that add, replace or stop rows. Every screen goes through
 * open, which records its controller in opened so close can destroy it after the test; otherwise a
 * screen from an earlier step would still react to later events. State is read from the
 * ChatAdapter's message list (rows, last) and from bound row views (row). The main looper is idled
 * after every post or stream before anything is asserted.
 */
package com.example.infoxmed_android.activity.home.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.infoxmed_android.App;
import com.example.infoxmed_android.BackendRule;
import com.example.infoxmed_android.R;
import com.example.infoxmed_android.SsePeer;
import com.example.infoxmed_android.activity.home.DocumentPPTActivity;
import com.example.infoxmed_android.adapter.home.chat.ChatAdapter;
import com.example.infoxmed_android.bean.LiteratureBean;
import com.example.infoxmed_android.manager.chat.SSEClientManager;
import com.example.infoxmed_android.net.Urls;
import com.example.infoxmed_android.weight.view.FloatDotView;
import com.yf.module_data.event.EventMessageBean;
import com.yf.module_data.home.ai.ChartMessageBean;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** The function chat screen (ChatActivity) against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    @Rule
    public BackendRule backend = new BackendRule();

    /**
     * Controllers of every screen opened in the current test, in opening order. One test removes
     * index 0 itself after destroying that screen early.
     */
    private final List<ActivityController<ChatActivity>> opened = new ArrayList<>();

    /** Opens the screen and waits for the welcome row and the prompt-example card. */
    private ChatActivity open(int functionId, String sId, String chatContent) throws InterruptedException {
        // Null extras are put as well. The wait for two rows covers the welcome row at 0 and the
        // example card at 1, so a question sent next lands at position 2.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("functionId", functionId).putExtra("sId", sId).putExtra("chatContent", chatContent);
        opened.add(Robolectric.buildActivity(ChatActivity.class, intent).setup());
        ChatActivity a = opened.get(opened.size() - 1).get();
        BackendRule.waitFor(() -> rows(a).size() >= 2);
        return a;
    }

    @After
    public void close() {
        opened.forEach(c -> c.pause().stop().destroy()); // leaves the shared EventBus
        // App.isCanSend is a static lock shared across the app, and some tests leave it off;
        // resetting it keeps the next test from starting locked.
        App.isCanSend = true;
    }

    private static List<ChartMessageBean> rows(ChatActivity a) {
        // The list is fetched on every call, so waitFor conditions built on it see rows added in
        // the meantime.
        return ((ChatAdapter) ((RecyclerView) a.findViewById(R.id.recyclerviewChat)).getAdapter()).getChatMessageList();
    }

    private static ChartMessageBean last(ChatActivity a) {
        return rows(a).get(rows(a).size() - 1);
    }

    private static View row(ChatActivity a, int position) {
        // Without this idle, a row just added has no view holder yet,
        // findViewHolderForAdapterPosition returns null and the itemView access throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // a layout pass
        return ((RecyclerView) a.findViewById(R.id.recyclerviewChat)).findViewHolderForAdapterPosition(position).itemView;
    }

    private static void post(EventMessageBean event) {
        EventBus.getDefault().post(event);
        // Runs whatever handling the event posted to the main looper, so the caller's assertions
        // see its result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static EventMessageBean event(int id, Object object) {
        EventMessageBean event = new EventMessageBean(id);
        event.setObject(object);
        return event;
    }

    /** A streamed message through the app's own routing (event 1059 with a WSResponseBean). */
    private static void stream(String sessionId, int functionId, int messageType, String content) {
        // The link id is always "L-" plus the session id; the pause test relies on this when it
        // expects link L-S1 to be stopped.
        SSEClientManager.getInstance().handleNewMessage(SsePeer.json(sessionId, functionId, messageType, "L-" + sessionId, content));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(ChatActivity a, String text) {
        ((EditText) a.findViewById(R.id.et_content)).setText(text);
        // With blank text nothing is added; the typed-question test checks this with a single
        // space.
        a.findViewById(R.id.iv_send).performClick();
    }

    private static void waitAnswered(ChatActivity a) throws InterruptedException {
        // An answer counts as ended only when the last row is stopped and the input is open again.
        BackendRule.waitFor(() -> last(a).isStop() && a.isCanSend);
    }

    private static String text(ChartMessageBean bean) {
        // The cast assumes the row holds text.
        return (String) bean.getContent();
    }

    private static ChartMessageBean bean(String title, int messageType) {
        ChartMessageBean bean = new ChartMessageBean();
        bean.setTitle(title);
        bean.setMessageType(messageType);
        return bean;
    }

    private static List<LiteratureBean.DataBean> docs(int id) {
        LiteratureBean.DataBean doc = new LiteratureBean.DataBean();
        doc.setId(id);
        // Copied into an ArrayList so whoever receives it can change it; a singletonList cannot be
        // changed.
        return new ArrayList<>(Collections.singletonList(doc));
    }

    @Test
    public void opensWithExamplesAndSendsChatContentAtOnce() throws Exception {
        ChatActivity a = open(110, null, "q1");
        waitAnswered(a); // [DONE] opens the input again
        // Four rows: welcome, example card, q1 and its answer.
        assertEquals(4, rows(a).size());
        assertEquals("q1", text(rows(a).get(2)));
        assertTrue(((TextView) row(a, 3).findViewById(R.id.tv_chat_content)).getText().toString().startsWith("关于「q1」"));
        LinearLayout examples = row(a, 1).findViewById(R.id.lin_chat_questions);
        // The example card binds three questions.
        assertEquals(3, examples.getChildCount());

        TextView example = (TextView) examples.getChildAt(0); // a tapped example is sent too
        example.performClick();
        waitAnswered(a);
        assertEquals(example.getText().toString(), text(rows(a).get(4)));
        assertTrue(text(last(a)).startsWith("关于「" + example.getText()));

        // when the examples fail to load, the text is still sent
        Urls.BASEURL = BackendRule.CLOSED_URL;
        // With the examples failing to load there is no card row, so the sent text sits at
        // position 1 instead of 2.
        assertEquals("q7", text(rows(open(110, null, "q7")).get(1)));
    }

    @Test
    public void typedQuestionStreamsAndRefreshReplacesTheExamples() throws Exception {
        ChatActivity a = open(110, null, null);
        type(a, " "); // empty input is not sent
        // Kept for comparison: the refresh has finished once the card's content no longer equals
        // it.
        Object examples = rows(a).get(1).getContent();
        row(a, 1).findViewById(R.id.tv_chat_refresh).performClick();
        BackendRule.waitFor(() -> !examples.equals(rows(a).get(1).getContent()));
        // Refresh replaces the card in place instead of adding a row.
        assertEquals(2, rows(a).size());

        type(a, "q2");
        // Sending locks the input and clears the field at once, before any answer arrives.
        assertFalse(a.isCanSend);
        assertEquals("", ((EditText) a.findViewById(R.id.et_content)).getText().toString());
        waitAnswered(a);
        assertEquals(4, rows(a).size());
        assertEquals("q2", text(rows(a).get(2)));
    }

    @Test
    public void pauseStopsTheReplyAndMarksIt() throws Exception {
        ChatActivity a = open(110, null, null);
        type(a, "q3");
        a.findViewById(R.id.iv_send).performClick(); // now the pause button
        assertTrue(a.isCanSend);
        assertTrue(last(a).isStop());
        BackendRule.runFor(Duration.ofMillis(1500)); // the stand-in's answer would take about 1 s
        // Pause marks the pending row stopped immediately. Waiting past the answer's duration then
        // shows that no streamed text overwrote the termination marker and no row was added.
        assertEquals("[对话终止]", text(last(a)));
        assertEquals(4, rows(a).size());
    }

    @Test
    public void earlierSessionShowsItsHistory() throws Exception {
        ChatActivity first = open(110, null, "q4");
        waitAnswered(first);
        // Passing the first screen's session id loads that session's history instead of starting
        // anew. Exactly 4 rows means welcome, card, question and answer.
        ChatActivity a = open(110, first.mSessionId, null);
        BackendRule.waitFor(() -> rows(a).size() == 4);
        assertEquals(first.mSessionId, a.mSessionId);
        assertEquals("q4", text(rows(a).get(2)));
        assertEquals(text(rows(first).get(3)), text(last(a)));
        assertTrue(last(a).isStop());
        // The loaded answer is already stopped and has isNew 0.
        assertEquals(0, last(a).getIsNew());
    }

    @Test
    public void aScreenLeftWhileStreamingSendsNothingToTheNextOne() throws Exception {
        ChatActivity first = open(2144, null, "写一篇关于肠道菌群与抑郁症的综述");
        // The first screen is left while its answer is still streaming, once some text has
        // arrived. The next screen, for function 212, must keep its own welcome and card and have
        // no session id while the rest of that answer is delivered.
        BackendRule.waitFor(() -> !text(last(first)).isEmpty());
        first.findViewById(R.id.title_leftIcon).performClick(); // the back arrow
        // Removed from opened so close does not destroy it a second time.
        opened.remove(0).pause().stop().destroy();
        ChatActivity next = open(212, null, null);
        BackendRule.runFor(Duration.ofMillis(1500)); // the rest of the first answer would arrive meanwhile
        assertEquals(2, rows(next).size());
        assertEquals("您好，我是投稿选刊，请问有什么可以帮您？", text(rows(next).get(0)));
        row(next, 1); // the example card still binds
        assertNull(next.mSessionId);
    }

    @Test
    public void pptParametersPopupAddsTheOutline() throws Exception {
        ChatActivity a = open(116, null, null);
        // Event 1052 carries the documents as its object, plus outline text, year range and
        // language. Posting it opens the parameters popup, filled from these fields.
        EventMessageBean event = event(1052, docs(7));
        event.setMessage("outline");
        event.setStartTime(2020);
        event.setEndTime(2024);
        event.setLanguage("english");
        post(event);
        assertEquals("2020", ((EditText) a.findViewById(R.id.et_start_time)).getText().toString());
        assertTrue(a.findViewById(R.id.tv_language_english).isSelected());
        a.findViewById(R.id.tv_need_no).performClick();
        a.findViewById(R.id.tv_determine).performClick();
        // After confirming, the popup's views are gone from the activity, so the lookup returns
        // null.
        assertNull(a.findViewById(R.id.tv_determine));
        assertEquals(4, rows(a).size());
        ChartMessageBean outline = rows(a).get(2);
        // The outline row gets function type 13, the event's message as content, isNeed false from
        // choosing no, and an attachment map with the document ids, language and years.
        assertEquals(13, outline.getFunctionType());
        assertEquals("outline", text(outline));
        assertFalse(outline.isNeed());
        Map<?, ?> docList = (Map<?, ?>) outline.getAttachment();
        assertEquals(Collections.singletonList(7), docList.get("ids"));
        assertEquals("english", docList.get("language"));
        assertEquals(2024, docList.get("endTime"));
        assertFalse(a.isCanSend);

        post(event); // refused while a reply is pending
        assertNull(a.findViewById(R.id.tv_determine));
    }

    @Test
    public void titleRightOpensThePptDocuments() throws Exception {
        ChatActivity a = open(116, null, null);
        a.findViewById(R.id.title_right).performClick();
        // getNextStartedActivity consumes the recorded intent. Building DocumentPPTActivity from
        // it checks that its extras are enough to set that screen up.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(DocumentPPTActivity.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(DocumentPPTActivity.class, next).setup();
        // Function 319 hides the title-right button.
        assertEquals(View.GONE, open(319, null, null).findViewById(R.id.title_right).getVisibility());
    }

    @Test
    public void literatureSearchAddsTheOutlineAndStreamsTheAnswer() throws Exception {
        ChatActivity a = open(111, null, null);
        // Event 1074 carries the question in object1, the documents in object2 and a flag in
        // object3. The documents become ids in the attachment of row 2, and the question is then
        // answered by streaming.
        EventMessageBean event = event(1074, new ArrayList<>());
        event.setObject1("q5");
        event.setObject2(docs(9));
        event.setObject3(true);
        post(event);
        assertEquals(Collections.singletonList(9), ((Map<?, ?>) rows(a).get(2).getAttachment()).get("ids"));
        waitAnswered(a);
        assertEquals(4, rows(a).size());
        assertTrue(text(last(a)).startsWith("关于「q5」"));
    }

    /** refreshSseReply per message type (44, 45, 42); pause deletes the session's workflow task rows. */
    @Test
    public void pauseMarksWorkflowStatesAndDropsTheirTasks() throws Exception {
        ChatActivity a = open(5538134, "task-A", null);
        // Three work_flow_task rows for 5538134 are written straight into the app's database.
        // After the pause only task-B is left, as the dot's count of 1 shows, so both the open
        // session's row (task-A) and the paused stream's row (S1) are deleted.
        for (String id : new String[]{"task-A", "S1", "task-B"}) {
            App.getDatabase().getOpenHelper().getWritableDatabase().execSQL(
                    "INSERT INTO work_flow_task (id, functionId, status, createTime) VALUES (?, 5538134, 0, 0)", new Object[]{id});
        }
        FloatDotView dot = new FloatDotView(a);
        ((ViewGroup) a.findViewById(android.R.id.content)).addView(dot);

        stream("S1", 5538134, 44, "{}");
        a.findViewById(R.id.iv_send).performClick(); // pause: the server is told to stop link L-S1
        BackendRule.waitFor(() -> last(a).isStop());
        // The top hint depends on the message type that was paused: 44 here, 45 in the next step,
        // and 42 for function 319 below.
        assertEquals("正在思考中", last(a).getWorkFlowTopHint());
        TextView bottom = row(a, rows(a).size() - 1).findViewById(R.id.tv_chat_bottom_hint);
        assertEquals(View.VISIBLE, bottom.getVisibility());
        assertEquals("[对话终止]", bottom.getText().toString());
        BackendRule.waitFor(() -> "1".contentEquals(dot.getText())); // task-B is left

        stream("S1", 5538134, 45, "{}");
        a.findViewById(R.id.iv_send).performClick();
        BackendRule.waitFor(() -> last(a).isStop());
        assertEquals("正在生成PPT文档中", last(a).getWorkFlowTopHint());

        ChatActivity report = open(319, null, null);
        post(new EventMessageBean(1061)); // the reply placeholder, input locked
        // Type 42 takes the place of the placeholder row that 1061 added.
        stream("S2", 319, 42, "{}");
        report.findViewById(R.id.iv_send).performClick();
        BackendRule.waitFor(() -> last(report).isStop());
        assertEquals("报告生成中", last(report).getWorkFlowTopHint());
        assertEquals("[对话终止]", last(report).getWorkFlowBottomHint());
        // dismiss is static, so it is called here instead of being left to the activity's
        // destruction.
        FloatDotView.dismiss();
    }

    /** The PPT workflow of 5538134 and the app-wide App.isCanSend lock of event 1081. */
    @Test
    public void pptWorkflowAndTheAppWideLock() throws Exception {
        // This test depends on the app-wide lock starting open.
        App.isCanSend = true;
        ChatActivity a = open(5538134, null, null);
        // Event 1081 appends the given row and shuts both the app-wide lock and the screen's own.
        post(event(1081, bean("gen", 0)));
        assertEquals("gen", last(a).getTitle());
        assertFalse(App.isCanSend || a.isCanSend);

        stream("S3", 5538134, 44, "{}"); // thinking replaces the placeholder
        stream("S3", 5538134, 48, "{}"); // the outline is appended and input opens
        // Four rows: welcome, card, the 1081 row now replaced by thinking, and the appended
        // outline.
        assertEquals(4, rows(a).size());
        assertTrue(a.isCanSend);
        stream("S3", 5538134, 45, "{}"); // generating replaces it
        assertEquals(45, last(a).getMessageType());
        stream("S3", 5538134, 48, "{}");
        stream("S3", 5538134, 48, "{}"); // a new outline hides the editing of the one before
        // Type 45 replaced the last row, leaving 4, and each following 48 appended one, so the two
        // newest outlines sit at 4 and 5, making 6 rows.
        assertFalse(rows(a).get(4).isShowEditAndGenerate());
        assertTrue(last(a).isShowEditAndGenerate());

        post(event(1081, bean("again", 0))); // refused: the app-wide lock is on
        assertEquals(6, rows(a).size());
        // The content is a JSON string literal, so the row reads done without quotes.
        stream("S3", 5538134, 7, "\"done\""); // appended, stopped, both locks open
        assertEquals("done", text(last(a)));
        assertTrue(last(a).isStop() && App.isCanSend && a.isCanSend);

        post(event(1081, bean("again", 0)));
        assertFalse(App.isCanSend);
        a.findViewById(R.id.iv_send).performClick(); // pause opens the app-wide lock too
        assertTrue(App.isCanSend);
    }

    /** 1061 (placeholder), 1071 (replace the last two), 1076 (stop), 1070, 1077, and 319's 42 / 43. */
    @Test
    public void otherHandlers() throws Exception {
        // Function 319 opens with welcome and card, so the first 1061 makes 3 rows.
        ChatActivity a = open(319, null, null);
        post(new EventMessageBean(1061));
        assertFalse(a.isCanSend);
        post(new EventMessageBean(1061)); // refused while pending
        post(event(1070, bean("x", 0))); // refused while pending
        assertEquals(3, rows(a).size());
        post(event(1071, bean("redo", 0))); // no lock check
        // 1071 drops the last two of the 3 rows and adds the given one: 3 - 2 + 1 = 2.
        assertEquals(2, rows(a).size());
        assertEquals("redo", last(a).getTitle());
        post(new EventMessageBean(1076)); // stop without a link: the empty reply is marked
        assertTrue(a.isCanSend);
        assertEquals("[对话终止]", text(last(a)));

        ChartMessageBean own = bean("x", 1);
        post(event(1070, own));
        // With input open, 1070 appends the very bean it was given.
        assertSame(own, rows(a).get(2));
        ChartMessageBean working = bean("", 42);
        post(event(1077, working)); // in place
        assertSame(working, last(a));
        post(event(1077, bean("", 43))); // appended, input open
        assertEquals(5, rows(a).size());
        assertTrue(a.isCanSend);

        post(new EventMessageBean(1061));
        stream("S4", 319, 42, "{}"); // report in progress replaces the placeholder
        // 1061 adds a sixth row and 42 takes its place, so the count stays 6.
        assertEquals(6, rows(a).size());
        stream("S4", 319, 43, "{}"); // report done: appended, input open
        // The appended report-done row has function type 15.
        assertEquals(15, last(a).getFunctionType());
        assertTrue(a.isCanSend);
    }

    @Test
    public void streamErrorEndsTheReply() throws Exception {
        ChatActivity a = open(110, null, null);
        // With requests failing, the send ends with input reopened and the reply marked terminated
        // instead of left pending.
        Urls.BASEURL = BackendRule.CLOSED_URL;
        type(a, "q6");
        BackendRule.waitFor(() -> a.isCanSend);
        assertEquals("[对话终止]", text(last(a)));
    }
}
