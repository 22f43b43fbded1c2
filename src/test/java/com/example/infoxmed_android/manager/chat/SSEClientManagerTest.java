/*
 * Feeds raw stream messages into the SSEClientManager singleton and checks, through the EventBus
 * events that EventRecorder collects, which event id each function id and message type becomes and
 * which bean fields that event carries. The second test skips the routing: it parses the same JSON
 * with Gson into a WSResponseBean and hands it to createChatMessageBean, to check how content and
 * functionType follow from the message type. Every message is built by SsePeer.json with message
 * id S1 and link id L1, and the routed answer bean must carry both through.
 */
package com.example.infoxmed_android.manager.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.example.infoxmed_android.EventRecorder;
import com.example.infoxmed_android.SsePeer;
import com.google.gson.Gson;
import com.yf.module_data.event.EventMessageBean;
import com.yf.module_data.home.ai.AiChartMessageBean;
import com.yf.module_data.home.ai.WSResponseBean;
import com.yf.module_data.home.ai.WSResponseJournalBean;
import com.yf.module_data.home.ai.WSResponseNationalBean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

/** SSEClientManager: which event a stream message becomes, and how its content is read by type. */
@RunWith(RobolectricTestRunner.class)
public class SSEClientManagerTest {
    /** Collects what SSEClientManager posts. */
    @Rule
    public EventRecorder events = new EventRecorder();

    @Test
    public void handleMessageRoutesByFunctionId() {
        SSEClientManager manager = SSEClientManager.getInstance();
        // An empty message and a function 312 message of type 2 both post nothing, so the recorder
        // is still empty after them.
        manager.handleMessage("");
        manager.handleMessage(message(312, 2, "[]")); // 312 posts its type-8 messages only
        assertTrue(events.posted.isEmpty());

        // Each of the five messages below posts exactly one event, so index i in posted belongs to
        // the i-th message.
        manager.handleMessage(message(312, 8, "\"统计结果\""));
        manager.handleMessage(message(2111, 3, "[{\"x\":1}]"));
        manager.handleMessage(message(2112, 8, "\"润色\""));
        manager.handleMessage(message(10, 8, "\"资讯\""));
        manager.handleMessage(message(110, 8, "\"回答\""));
        assertEquals(5, events.posted.size());

        EventMessageBean statistics = events.posted.get(0);
        assertEquals(1059, statistics.getId());
        assertEquals("统计结果", ((AiChartMessageBean) statistics.getObject()).getContent());
        assertEquals("科研统计与分析", ((AiChartMessageBean) statistics.getObject()).getTitle());

        EventMessageBean raw = events.posted.get(1); // 2111 / 2112: the raw bean, content as read
        assertEquals(2111, raw.getId());
        // For 2111 and 2112 the event id is the function id itself and getMessages holds 1044. The
        // content stays as Gson read it without a target type, here a List of Map.
        assertEquals(1044, raw.getMessages());
        Object rawContent = ((WSResponseBean) raw.getObject()).getContent();
        assertTrue(((List<?>) rawContent).get(0) instanceof Map);
        assertEquals(2112, events.posted.get(2).getId());
        assertEquals(1044, events.posted.get(2).getMessages());
        assertTrue(events.posted.get(2).getObject() instanceof WSResponseBean);

        // Function 10 goes out under id 1093, and its bean keeps functionId 10.
        assertEquals(1093, events.posted.get(3).getId());
        assertEquals(10, ((AiChartMessageBean) events.posted.get(3).getObject()).getFunctionId());

        EventMessageBean answer = events.posted.get(4);
        // Function 110 comes back under 1059, like 312. Message id, link id and type are copied
        // from the JSON, type 8 gives functionType 0, and the head URL is the one AIChatManager
        // gives for 110.
        assertEquals(1059, answer.getId());
        AiChartMessageBean bean = (AiChartMessageBean) answer.getObject();
        assertEquals("S1", bean.getMessageId());
        assertEquals("L1", bean.getLinkId());
        assertEquals(8, bean.getMessageType());
        assertEquals(0, bean.getFunctionType());
        assertEquals("回答", bean.getContent());
        assertEquals("科研智能体", bean.getTitle());
        assertEquals(AIChatManager.getHeadUrl(110), bean.getHeadUrl());
    }

    /** (39, 50, 57 and 1001 are read in AiFragmentEvidenceTest and ZTViewHolderTest.) */
    @Test
    public void contentIsReadByMessageType() {
        AiChartMessageBean journals = parse(3, "[{\"x\":1},{\"x\":2}]"); // a list, re-read as typed beans
        // Type 3 gives functionType 5, and both list entries come back as WSResponseJournalBean.
        assertEquals(5, journals.getFunctionType());
        assertEquals(2, ((List<?>) journals.getContent()).size());
        assertTrue(((List<?>) journals.getContent()).get(0) instanceof WSResponseJournalBean);

        AiChartMessageBean national = parse(6, "{\"x\":1}"); // one object
        // Type 6 gives functionType 4, and its single object becomes a WSResponseNationalBean.
        assertEquals(4, national.getFunctionType());
        assertTrue(national.getContent() instanceof WSResponseNationalBean);

        AiChartMessageBean unknown = parse(24, "\"病例\""); // a type not listed: no content
        assertNull(unknown.getContent());
        // Type 24 leaves the content null and the functionType at 0.
        assertEquals(0, unknown.getFunctionType());
    }

    private static String message(int functionId, int messageType, String contentJson) {
        return SsePeer.json("S1", functionId, messageType, "L1", contentJson);
    }

    private static AiChartMessageBean parse(int messageType, String contentJson) {
        // Parsing with Gson here lets createChatMessageBean be checked on its own, without the
        // event routing of handleMessage.
        WSResponseBean raw = new Gson().fromJson(message(110, messageType, contentJson), WSResponseBean.class);
        return SSEClientManager.createChatMessageBean(raw);
    }
}
