/*
 * Serves scripted HTTP responses on a loopback port for the app under test. The constructor binds
 * a free port, points the app at it and starts one daemon thread that answers connections one at a
 * time, so a response held at PAUSE delays every later request. A test queues a script with
 * script() before the app sends its chat request, calls resume() to pass each PAUSE or CUT, and
 * closes the peer at the end.
 */
package com.example.infoxmed_android;

import com.example.infoxmed_android.net.Urls;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;

/**
 * A scripted SSE peer for what the backend stand-in never sends (message types other than 8, a
 * broken connection). Each sse/chat request gets the next script: data lines, where PAUSE waits
 * for resume() and CUT waits for resume() and then drops the connection before the announced
 * length (a network failure). sse/reconnect answers one type-52 message "续传"; other paths
 * answer {"code":0}. It sets Urls.BASEURL to itself.
 */
public class SsePeer implements Closeable {
    public static final String PAUSE = "PAUSE";
    public static final String CUT = "CUT";
    /**
     * Port 0 lets the system pick a free port; 10 is the backlog of waiting connections.
     */
    private final ServerSocket server = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
    /**
     * Scripts are used in queue order, one per sse/chat request.
     */
    private final BlockingQueue<List<String>> scripts = new LinkedBlockingQueue<>();
    private final List<String> reconnects = new CopyOnWriteArrayList<>();
    /**
     * Starts at 0, so the first PAUSE or CUT waits. resume() calls made early are kept and let
     * later marks pass at once.
     */
    private final Semaphore resume = new Semaphore(0);

    public SsePeer() throws IOException {
        Urls.BASEURL = "http://127.0.0.1:" + server.getLocalPort() + "/";
        Thread thread = new Thread(this::serve, "sse-peer");
        thread.setDaemon(true);
        thread.start();
    }

    /** A stream message of session s-1, function 110, link L-1. */
    public static String msg(int messageType, String content) {
        // LinkedHashMap keeps the key order in the JSON: msg(8, "hi") gives
        // {"sessionId":"s-1","functionId":110,"messageType":8,"content":"hi","linkId":"L-1"}, with
        // Gson escaping the content.
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("sessionId", "s-1");
        m.put("functionId", 110);
        m.put("messageType", messageType);
        m.put("content", content);
        m.put("linkId", "L-1");
        return new Gson().toJson(m);
    }

    /** A stream message whose content is given as JSON (a quoted string, a list or an object). */
    public static String json(String sessionId, int functionId, int messageType, String linkId, String content) {
        // Nothing is escaped or quoted here, so string content must arrive already quoted, for
        // example "\"hi\"".
        return "{\"sessionId\":\"" + sessionId + "\",\"functionId\":" + functionId + ",\"messageType\":" + messageType
                + ",\"linkId\":\"" + linkId + "\",\"content\":" + content + "}";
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
                // The path is the second token of the request line: "POST /api/sse/chat HTTP/1.1"
                // gives "/api/sse/chat".
                String path = line(in).split(" ")[1];
                int length = 0;
                for (String h = line(in); !h.isEmpty(); h = line(in)) {
                    if (h.toLowerCase().startsWith("content-length:")) {
                        // 15 is the length of "content-length:", so what follows is the number.
                        length = Integer.parseInt(h.substring(15).trim());
                    }
                }
                byte[] body = new byte[length];
                // A single read may return fewer bytes, so it repeats until the whole body is in.
                for (int n = 0; n < length; ) {
                    n += in.read(body, n, length - n);
                }
                List<String> lines;
                if (path.endsWith("sse/chat")) {
                    // With no script queued, the thread waits here until one is.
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
                    // The try block still closes the socket, ending this exchange.
                    continue;
                }
                boolean cut = lines.contains(CUT);
                // Without CUT no length is sent, and the stream ends when the socket closes. With
                // CUT the announced 100000 bytes are never reached, so the client sees a body cut
                // short.
                out.write((head + (cut ? "Content-Length: 100000\r\n" : "") + "\r\n")
                        .getBytes(StandardCharsets.UTF_8));
                for (String data : lines) {
                    // Flushing before each mark pushes the lines written so far to the client
                    // before the thread waits.
                    out.flush();
                    if (data.equals(PAUSE) || data.equals(CUT)) {
                        resume.acquire();
                    } else {
                        // Each line becomes one SSE event: "data: ", the line, then a blank line.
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
        // Stops at a newline or at the end of the stream and drops carriage returns, so CRLF lines
        // come back bare. An end of stream gives an empty line, which also ends the header loop.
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
        // The permits free a thread held at a PAUSE or CUT so it can finish; the loop then sees
        // the closed socket and ends.
        resume.release(100);
    }
}
