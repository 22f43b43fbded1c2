/*
 * Drives the ChatSSEClient singleton against the server that BackendRule runs, or against a
 * scripted SsePeer, and reads what the client posts through EventRecorder. For each question sent
 * with sendMessage, the client first posts an event with id 1063 that carries the link id, then
 * posts answer beans under id 1059 until one has the content [stop]. The tests check that one
 * answer's beans share a link id and a message id, and that CancelLinks stops further posts. They
 * also check when a broken stream is resumed: only after a type 52 message, about 1.5 s later,
 * and, while the network is reported lost, only once the ConnectivityManager callback reports it
 * available again.
 */
package com.example.infoxmed_android.net.sse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.example.infoxmed_android.BackendRule;
import com.example.infoxmed_android.EventRecorder;
import com.example.infoxmed_android.SsePeer;
import com.yf.module_data.home.ai.AiChartMessageBean;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class ChatSSEClientTest {
    @Rule
    public BackendRule backend = new BackendRule();
    @Rule
    public EventRecorder events = new EventRecorder();

    private ChatSSEClient client;

    @Before
    public void setUp() throws Exception {
        // The client is a process singleton whose init() takes effect once; Robolectric makes a new
        // Application (and ConnectivityManager) per test, so each test starts a fresh client.
        Field instance = ChatSSEClient.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Reflection is needed because the field is private; renaming that field makes this setUp
        // throw NoSuchFieldException.
        instance.set(null, null);
        client = ChatSSEClient.getInstance();
        client.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void sendStreamsLinkIdThenTheAnswerOfThatLinkUpToStop() throws Exception {
        client.sendMessage(question("心衰怎么治疗"));
        BackendRule.waitFor(() -> contents().contains("[stop]"));

        // The first event posted has id 1063, and its message is the link id that every answer
        // bean must then carry.
        assertEquals(1063, events.posted.get(0).getId());
        String linkId = events.posted.get(0).getMessage();
        List<AiChartMessageBean> answer = answers();
        for (AiChartMessageBean bean : answer) {
            assertEquals(linkId, bean.getLinkId());
            assertEquals(110, bean.getFunctionId());
            // Every chunk of one answer shares one message id, the one the first chunk carries.
            assertEquals(answer.get(0).getMessageId(), bean.getMessageId());
        }
        assertFalse(answer.get(0).getMessageId().isEmpty());
        assertEquals("[stop]", answer.get(answer.size() - 1).getContent());
    }

    @Test
    public void cancelLinksDropsTheRestOfTheStream() throws Exception {
        client.sendMessage(question("糖尿病的诊断"));
        BackendRule.waitFor(() -> events.ids().contains(1059));
        // The cancel comes right after the first answer event; the count taken at once must not
        // grow during a second of looper time, so no later chunk of that link is posted.
        client.CancelLinks(events.posted.get(0).getMessage());
        int seen = events.posted.size();
        settle();
        assertEquals(seen, events.posted.size());
    }

    @Test
    public void anErrorReconnectsOnlyAfterType52WhileTheNetworkIsUp() throws Exception {
        try (SsePeer peer = new SsePeer()) {
            streamThenBreak(peer, SsePeer.msg(52, "第一段"));
            settle();
            assertEquals(0, peer.reconnects().size()); // not at once: 1.5 s after the error
            BackendRule.waitFor(() -> peer.reconnects().size() == 1);
            // The first break came after a type 52 message, the one case that asks to resume, and
            // the resume request body carries the session id s-1 as JSON.
            assertEquals("{\"sessionId\":\"s-1\"}", peer.reconnects().get(0));
            BackendRule.waitFor(() -> contents().contains("续传"));

            // A break after a type 8 message, and one after a type 52 message that was followed by
            // [DONE], both ask for nothing, so the reconnect count stays at 1.
            streamThenBreak(peer, SsePeer.msg(8, "普通回答"));
            settle();
            streamThenBreak(peer, SsePeer.msg(52, "完整回答"), "[DONE]");
            settle();
            assertEquals(1, peer.reconnects().size());

            ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // The callbacks the client registered with ConnectivityManager are copied out, so the
            // test can report the network lost and back by calling them itself.
            List<ConnectivityManager.NetworkCallback> callbacks = new ArrayList<>(shadowOf(cm).getNetworkCallbacks());
            assertFalse(callbacks.isEmpty());
            peer.script(SsePeer.msg(52, "断网前"), SsePeer.CUT);
            int before = answers().size();
            client.sendMessage(question("断网"));
            BackendRule.waitFor(() -> answers().size() > before);
            // The stream is cut only after onLost has run, so this type 52 break happens with the
            // network down, and no resume is asked for until onAvailable.
            callbacks.forEach(c -> c.onLost(null));
            peer.resume();
            settle();
            assertEquals(1, peer.reconnects().size());
            callbacks.forEach(c -> c.onAvailable(null));
            // onAvailable then asks to resume, which is the second reconnect.
            BackendRule.waitFor(() -> peer.reconnects().size() == 2);

            // a network change after the resumed answer has finished asks for nothing
            BackendRule.waitFor(() -> contents().stream().filter("续传"::equals).count() == 2);
            callbacks.forEach(c -> c.onAvailable(null));
            settle();
            // Two settles give the callback two seconds, longer than the 1.5 s delay the first
            // reconnect took.
            settle();
            assertEquals(2, peer.reconnects().size());
        }
    }

    /** Streams the lines, waits until the app has read them, then breaks the connection. */
    private void streamThenBreak(SsePeer peer, String... lines) throws Exception {
        List<String> script = new ArrayList<>(Arrays.asList(lines));
        script.add(SsePeer.CUT);
        peer.script(script.toArray(new String[0]));
        int before = answers().size();
        client.sendMessage(question("问题"));
        // Waiting for one new answer bean makes sure the client has read the scripted line before
        // the connection is broken.
        BackendRule.waitFor(() -> answers().size() > before);
        settle();
        peer.resume();
    }

    /** Lets the streams run for a second with the main looper turning. */
    private static void settle() throws InterruptedException {
        BackendRule.runFor(Duration.ofSeconds(1));
    }

    private static AiChartMessageBean question(String text) {
        AiChartMessageBean bean = new AiChartMessageBean();
        bean.setFunctionId(110);
        bean.setMessageType(1);
        bean.setContent(text);
        bean.setIsNew(1);
        return bean;
    }

    private List<AiChartMessageBean> answers() {
        // Answer beans are the objects of the events with id 1059, in the order they were posted.
        return events.withId(1059).stream()
                .map(e -> (AiChartMessageBean) e.getObject()).collect(Collectors.toList());
    }

    private List<Object> contents() {
        return answers().stream().map(AiChartMessageBean::getContent).collect(Collectors.toList());
    }
}
