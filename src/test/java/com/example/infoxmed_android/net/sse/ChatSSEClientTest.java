package com.example.infoxmed_android.net.sse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.example.infoxmed_android.BackendRule;
import com.example.infoxmed_android.EventRecorder;
import com.example.infoxmed_android.net.Urls;
import com.google.gson.Gson;
import com.yf.module_data.home.ai.AiChartMessageBean;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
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
        instance.set(null, null);
        client = ChatSSEClient.getInstance();
        client.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void sendStreamsLinkIdThenTheAnswerOfThatLinkUpToStop() throws Exception {
        client.sendMessage(question("心衰怎么治疗"));
        BackendRule.waitFor(() -> contents().contains("[stop]"));

        assertEquals(1063, events.posted.get(0).getId());
        String linkId = events.posted.get(0).getMessage();
        List<AiChartMessageBean> answer = answers();
        for (AiChartMessageBean bean : answer) {
            assertEquals(linkId, bean.getLinkId());
            assertEquals(110, bean.getFunctionId());
            assertEquals(answer.get(0).getMessageId(), bean.getMessageId());
        }
        assertFalse(answer.get(0).getMessageId().isEmpty());
        assertEquals("[stop]", answer.get(answer.size() - 1).getContent());
    }

    @Test
    public void cancelLinksDropsTheRestOfTheStream() throws Exception {
        client.sendMessage(question("糖尿病的诊断"));
        BackendRule.waitFor(() -> events.ids().contains(1059));
        client.CancelLinks(events.posted.get(0).getMessage());
        int seen = events.posted.size();
        settle();
        assertEquals(seen, events.posted.size());
    }

    @Test
    public void anErrorReconnectsOnlyAfterType52WhileTheNetworkIsUp() throws Exception {
        try (SsePeer peer = new SsePeer()) {
            streamThenBreak(peer, SsePeer.msg(52, "第一段"));
            BackendRule.waitFor(() -> peer.reconnects().size() == 1);
            assertEquals("{\"sessionId\":\"s-1\"}", peer.reconnects().get(0));
            BackendRule.waitFor(() -> contents().contains("续传"));

            streamThenBreak(peer, SsePeer.msg(8, "普通回答"));
            settle();
            streamThenBreak(peer, SsePeer.msg(52, "完整回答"), "[DONE]");
            settle();
            assertEquals(1, peer.reconnects().size());

            ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            List<ConnectivityManager.NetworkCallback> callbacks = new ArrayList<>(shadowOf(cm).getNetworkCallbacks());
            assertFalse(callbacks.isEmpty());
            peer.script(SsePeer.msg(52, "断网前"), SsePeer.CUT);
            int before = answers().size();
            client.sendMessage(question("断网"));
            BackendRule.waitFor(() -> answers().size() > before);
            callbacks.forEach(c -> c.onLost(null));
            peer.resume();
            settle();
            assertEquals(1, peer.reconnects().size());
            callbacks.forEach(c -> c.onAvailable(null));
            BackendRule.waitFor(() -> peer.reconnects().size() == 2);
        }
    }

    /** Streams the lines, waits until the app has read them, then breaks the connection. */
    private void streamThenBreak(SsePeer peer, String... lines) throws Exception {
        List<String> script = new ArrayList<>(Arrays.asList(lines));
        script.add(SsePeer.CUT);
        peer.script(script.toArray(new String[0]));
        int before = answers().size();
        client.sendMessage(question("问题"));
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
        return events.withId(1059).stream()
                .map(e -> (AiChartMessageBean) e.getObject()).collect(Collectors.toList());
    }

    private List<Object> contents() {
        return answers().stream().map(AiChartMessageBean::getContent).collect(Collectors.toList());
    }

    /**
     * A scripted SSE peer for what the backend stand-in never sends (message types other than 8, a
     * broken connection). Each sse/chat request gets the next script: data lines, where PAUSE waits
     * for resume() and CUT waits for resume() and then drops the connection before the announced
     * length (a network failure). sse/reconnect answers one type-52 message "续传"; other paths
     * answer {"code":0}. It sets Urls.BASEURL to itself.
     */
    public static class SsePeer implements Closeable {
        public static final String PAUSE = "PAUSE";
        public static final String CUT = "CUT";
        private final ServerSocket server = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
        private final BlockingQueue<List<String>> scripts = new LinkedBlockingQueue<>();
        private final List<String> reconnects = new CopyOnWriteArrayList<>();
        private final Semaphore resume = new Semaphore(0);

        public SsePeer() throws IOException {
            Urls.BASEURL = "http://127.0.0.1:" + server.getLocalPort() + "/";
            Thread thread = new Thread(this::serve, "sse-peer");
            thread.setDaemon(true);
            thread.start();
        }

        /** A stream message of session s-1, function 110, link L-1. */
        public static String msg(int messageType, String content) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("sessionId", "s-1");
            m.put("functionId", 110);
            m.put("messageType", messageType);
            m.put("content", content);
            m.put("linkId", "L-1");
            return new Gson().toJson(m);
        }

        public void script(String... lines) {
            scripts.add(Arrays.asList(lines));
        }

        public void resume() {
            resume.release();
        }

        /** Bodies of the reconnect requests received. */
        public List<String> reconnects() {
            return reconnects;
        }

        private void serve() {
            while (!server.isClosed()) {
                try (Socket socket = server.accept()) {
                    InputStream in = socket.getInputStream();
                    String path = line(in).split(" ")[1];
                    int length = 0;
                    for (String h = line(in); !h.isEmpty(); h = line(in)) {
                        if (h.toLowerCase().startsWith("content-length:")) {
                            length = Integer.parseInt(h.substring(15).trim());
                        }
                    }
                    byte[] body = new byte[length];
                    for (int n = 0; n < length; ) {
                        n += in.read(body, n, length - n);
                    }
                    List<String> lines;
                    if (path.endsWith("sse/chat")) {
                        lines = scripts.take();
                    } else if (path.endsWith("sse/reconnect")) {
                        reconnects.add(new String(body, StandardCharsets.UTF_8));
                        lines = Arrays.asList(msg(52, "续传"), "[DONE]");
                    } else {
                        lines = null;
                    }
                    OutputStream out = socket.getOutputStream();
                    String head = "HTTP/1.1 200 OK\r\nConnection: close\r\nContent-Type: text/event-stream\r\n";
                    if (lines == null) {
                        byte[] ok = "{\"code\":0,\"msg\":\"ok\"}".getBytes(StandardCharsets.UTF_8);
                        out.write((head + "Content-Length: " + ok.length + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                        out.write(ok);
                        continue;
                    }
                    boolean cut = lines.contains(CUT);
                    out.write((head + (cut ? "Content-Length: 100000\r\n" : "") + "\r\n")
                            .getBytes(StandardCharsets.UTF_8));
                    for (String data : lines) {
                        out.flush();
                        if (data.equals(PAUSE) || data.equals(CUT)) {
                            resume.acquire();
                        } else {
                            out.write(("data: " + data + "\n\n").getBytes(StandardCharsets.UTF_8));
                        }
                    }
                    out.flush();
                } catch (IOException | InterruptedException e) {
                    // closed, or the client went away
                }
            }
        }

        private static String line(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int b = in.read(); b != '\n' && b != -1; b = in.read()) {
                if (b != '\r') {
                    out.write(b);
                }
            }
            return out.toString("UTF-8");
        }

        @Override
        public void close() throws IOException {
            server.close();
            resume.release(100);
        }
    }
}
