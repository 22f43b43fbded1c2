/*
 * STAND-IN: this is a plain stand-in for the maker's backend server (an AI service that can't be had
 * here), NOT the real server. It runs in-process on the loopback address for tests and the start
 * example, and answers from what it is sent and what it stored: sessions, messages and uploaded files
 * (sign-ins, user actions, exercise records and collections are answered, not kept). Its "AI" answers
 * are plain text derived from the question. Point the app at it with
 * Urls.BASEURL = "http://127.0.0.1:" + port + "/".
 */
package com.example.infoxmed_android.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class BackendStub {

    /** Pause between two streamed chunks, so that a stop call can land mid-stream. */
    private static final long CHUNK_PAUSE_MS = 80;

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final AtomicInteger ids = new AtomicInteger(1);
    private HttpServer server;
    private ExecutorService executor;

    static class Session {
        String sessionId;
        int functionId;
        String title;
        long lastChatTime;
        final List<Map<String, Object>> messages = new ArrayList<>();
    }

    private final Map<String, Session> sessions = new LinkedHashMap<>();
    private final Set<String> cancelledLinks = ConcurrentHashMap.newKeySet();
    private final Set<String> endedLinks = ConcurrentHashMap.newKeySet();
    private final Set<String> activity38Seen = new HashSet<>();          // tokens already told 38
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<Integer, Integer> promptRotation = new HashMap<>();
    /** The data files' items, read once; the requests only read them. */
    private final List<JsonElement> literature = resourceArray("/stub/literature.json");
    private final List<JsonElement> questionBank = resourceArray("/stub/question_bank.json");

    /** Binds 127.0.0.1 on a free port and starts serving; returns that port. */
    public int start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
        try {
            if (path.startsWith("files/")) {
                byte[] data = files.get(path.substring("files/".length()));
                if (data == null) {
                    ex.sendResponseHeaders(404, -1);
                } else {
                    ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
                    ex.sendResponseHeaders(200, data.length);
                    ex.getResponseBody().write(data);
                }
                return;
            }
            byte[] raw = ex.getRequestBody().readAllBytes();
            if (path.equals("file/upload")) {
                reply(ex, ok(upload(ex, raw)));
                return;
            }
            String text = new String(raw, StandardCharsets.UTF_8);
            JsonObject body = text.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
            String token = ex.getRequestHeaders().getFirst("ToKen");
            token = token == null ? "" : token;
            switch (path) {
                case "infoxmed20/sse/chat": chat(ex, body); return;
                case "infoxmed20/sse/reconnect": reconnect(ex, body); return;
                case "infoxmed20/stopSseReply":
                    if (endedLinks.contains(str(body, "linkId"))) {
                        ex.sendResponseHeaders(409, -1); // that answer has already ended
                        return;
                    }
                    cancelledLinks.add(str(body, "linkId"));
                    reply(ex, ok(null));
                    return;
                case "infoxmed20/getChatHistoryList4": reply(ex, ok(history(body))); return;
                case "infoxmed20/getChatDetail": reply(ex, ok(detail(str(body, "sessionId")))); return;
                case "infoxmed20/getPromptExamples": reply(ex, ok(promptExamples(body))); return;
                case "user/activity38": {
                    boolean first;
                    synchronized (this) { first = activity38Seen.add(token); }
                    reply(ex, result(first ? 38 : 0, "ok", null));
                    return;
                }
                case "user/login": {
                    String newToken = "token-" + ids.getAndIncrement() + "-" + System.nanoTime();
                    reply(ex, ok(Collections.singletonMap("token", newToken)));
                    return;
                }
                case "user/addUA": reply(ex, ok(null)); return;
                case "literature/list": reply(ex, ok(page(literature, body))); return;
                case "tiku/keyPointExercise": reply(ex, ok(exercises(body))); return;
                case "tiku/uploadExerciseRecord": reply(ex, ok(null)); return;
                case "system/addCollect":
                case "system/removeCollect": reply(ex, ok(null)); return;
                default:
                    reply(ex, result(404, "unknown path " + path, null));
            }
        } catch (IOException e) {
            // the client went away (for example a cancelled stream)
        } finally {
            ex.close();
        }
    }

    // ---------------------------------------------------------------- SSE

    private void chat(HttpExchange ex, JsonObject body) throws IOException {
        String sessionId = str(body, "sessionId");
        int functionId = num(body, "functionId");
        String question = contentText(body.get("content"));
        String linkId = "link-" + ids.getAndIncrement();
        Session s;
        List<String> chunks = new ArrayList<>();
        Map<String, Object> answer = null;
        synchronized (this) {
            s = sessionId.isEmpty() ? null : sessions.get(sessionId);
            boolean research = functionId == 110 && ("思维导图".equals(question) || "查找原文".equals(question));
            if (research) {
                List<String> questions = new ArrayList<>();
                if (s != null) {
                    for (Map<String, Object> m : s.messages) {
                        if (Integer.valueOf(1).equals(m.get("messageType"))) questions.add((String) m.get("content"));
                    }
                }
                if ("思维导图".equals(question)) {
                    chunks.add("# 研究主题\n");
                    for (String q : questions) chunks.add("## " + q + "\n- 背景与问题\n- 方法与证据\n- 结论与展望\n");
                } else {
                    List<Map<String, String>> papers = new ArrayList<>();
                    for (int i = 0; i < questions.size(); i++) {
                        Map<String, String> p = new LinkedHashMap<>();
                        p.put("title", "关于「" + questions.get(i) + "」的研究进展");
                        p.put("link", "https://paper.example/detail?id=" + (1000 + i + 1));
                        papers.add(p);
                    }
                    chunks.add(gson.toJson(Collections.singletonMap("papers", papers)));
                }
                if (sessionId.isEmpty()) sessionId = "session-" + ids.getAndIncrement();
            } else {
                if (s == null) {
                    s = new Session();
                    s.sessionId = sessionId.isEmpty() ? "session-" + ids.getAndIncrement() : sessionId;
                    s.functionId = functionId;
                    s.title = question;
                    sessions.put(s.sessionId, s);
                }
                sessionId = s.sessionId;
                s.lastChatTime = System.currentTimeMillis();
                s.messages.add(message(s.sessionId, s.functionId, 1, question, linkId));
                answer = message(s.sessionId, s.functionId, 8, "", linkId);
                s.messages.add(answer);
                String text = "关于「" + question + "」：这是后端替身给出的示例回答。首先，明确问题的范围与关键概念；"
                        + "其次，检索并比较相关资料中的证据；最后，归纳要点并给出结论与建议。";
                for (int i = 0; i < text.length(); i += 16) chunks.add(text.substring(i, Math.min(text.length(), i + 16)));
            }
        }
        OutputStream out = startStream(ex);
        send(out, gson.toJson(Collections.singletonMap("linkId", linkId)));
        for (String chunk : chunks) {
            sleep();
            if (cancelledLinks.remove(linkId)) {
                endedLinks.add(linkId);
                send(out, "[CANCEL]");
                return;
            }
            send(out, gson.toJson(message(sessionId, functionId, 8, chunk, linkId)));
            if (answer != null) {
                synchronized (this) { answer.put("content", answer.get("content") + chunk); }
            }
        }
        sleep();
        endedLinks.add(linkId);
        if (cancelledLinks.remove(linkId)) {
            send(out, "[CANCEL]");
            return;
        }
        send(out, gson.toJson(message(sessionId, functionId, 8, "[stop]", linkId)));
        send(out, "[DONE]");
    }

    private void reconnect(HttpExchange ex, JsonObject body) throws IOException {
        String sessionId = str(body, "sessionId");
        Map<String, Object> last = null;
        int functionId = 0;
        synchronized (this) {
            Session s = sessions.get(sessionId);
            if (s != null) {
                functionId = s.functionId;
                for (Map<String, Object> m : s.messages) {
                    if (Integer.valueOf(8).equals(m.get("messageType"))) last = m;
                }
            }
        }
        OutputStream out = startStream(ex);
        String linkId = last != null ? (String) last.get("linkId") : "link-" + ids.getAndIncrement();
        send(out, gson.toJson(Collections.singletonMap("linkId", linkId)));
        if (last != null) {
            String content;
            synchronized (this) { content = (String) last.get("content"); }
            send(out, gson.toJson(message(sessionId, functionId, 8, content, linkId)));
        }
        send(out, gson.toJson(message(sessionId, functionId, 8, "[stop]", linkId)));
        send(out, "[DONE]");
    }

    private OutputStream startStream(HttpExchange ex) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "text/event-stream");
        ex.getResponseHeaders().set("Cache-Control", "no-cache");
        ex.sendResponseHeaders(200, 0);
        return ex.getResponseBody();
    }

    private void send(OutputStream out, String data) throws IOException {
        out.write(("data: " + data + "\n\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    /** One message, as streamed (type 8) and as stored in a session (1 = question, 8 = answer). */
    private Map<String, Object> message(String sessionId, int functionId, int type, String content, String linkId) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("sessionId", sessionId);
        m.put("functionId", functionId);
        m.put("messageType", type);
        m.put("content", content);
        m.put("linkId", linkId);
        m.put("ts", System.currentTimeMillis());
        return m;
    }

    // ---------------------------------------------------------------- JSON endpoints

    private synchronized List<Map<String, Object>> history(JsonObject body) {
        String timeType = str(body, "timeType");
        long from = 0;
        if ("today".equals(timeType)) {
            Calendar c = Calendar.getInstance();
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            from = c.getTimeInMillis();
        } else if ("7".equals(timeType) || "30".equals(timeType)) {
            from = System.currentTimeMillis() - Long.parseLong(timeType) * 24L * 3600_000L;
        }
        boolean byFunction = body.has("functionId");
        int functionId = num(body, "functionId");
        List<Session> list = new ArrayList<>();
        for (Session s : sessions.values()) {
            if (byFunction && s.functionId != functionId) continue;
            if (s.lastChatTime >= from) list.add(s);
        }
        list.sort((a, b) -> Long.compare(b.lastChatTime, a.lastChatTime));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Session s : list) {
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("sessionId", s.sessionId);
            r.put("sessionTitle", s.title);
            r.put("lastChatTime", s.lastChatTime);
            r.put("functionId", s.functionId);
            rows.add(r);
        }
        return page(rows, body);
    }

    private synchronized List<Map<String, Object>> detail(String sessionId) {
        Session s = sessions.get(sessionId);
        List<Map<String, Object>> copy = new ArrayList<>();
        if (s != null) for (Map<String, Object> m : s.messages) copy.add(new LinkedHashMap<>(m));
        return copy;
    }

    private synchronized List<String> promptExamples(JsonObject body) {
        int functionId = num(body, "functionId");
        String[] pool;
        switch (functionId) {
            case 110: pool = new String[]{"帮我梳理肺癌免疫治疗的研究热点", "如何设计一项随机对照试验", "总结糖尿病肾病的最新研究进展", "为我的课题拟定研究框架", "比较两种统计方法的适用场景"}; break;
            case 8: pool = new String[]{"阿司匹林的适应症有哪些", "二甲双胍的常见不良反应", "华法林与哪些药物相互作用", "头孢类药物的使用注意事项"}; break;
            case 6: pool = new String[]{"查找高血压相关指南", "检索近五年的乳腺癌文献", "哪些数据库收录了临床试验", "推荐阿尔茨海默病的综述"}; break;
            default: pool = new String[]{"高血压患者的日常注意事项", "感冒和流感有什么区别", "如何科学减重", "失眠应该怎么调理", "体检报告怎么看"}; break;
        }
        int pageSize = body.has("pageSize") ? num(body, "pageSize") : 3;
        int start = promptRotation.getOrDefault(functionId, 0);
        promptRotation.put(functionId, (start + pageSize) % pool.length);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < Math.min(pageSize, pool.length); i++) out.add(pool[(start + i) % pool.length]);
        return out;
    }

    private List<JsonElement> exercises(JsonObject body) {
        List<JsonElement> matched = new ArrayList<>();
        int category = num(body, "categoryId");
        for (JsonElement q : questionBank) {
            if (q.getAsJsonObject().get("category_id").getAsInt() == category) matched.add(q);
        }
        return page(matched, body);
    }

    private Map<String, String> upload(HttpExchange ex, byte[] raw) {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        String all = new String(raw, StandardCharsets.ISO_8859_1); // byte-for-byte
        Map<String, String> result = new LinkedHashMap<>();
        for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) continue;
            String headers = part.substring(0, headerEnd);
            if (!headers.contains("name=\"file\"")) continue;
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            String original = m.find() ? m.group(1) : "file";
            String content = part.substring(headerEnd + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            String name = ids.getAndIncrement() + "_" + original.replaceAll("[^A-Za-z0-9._-]", "_");
            files.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
            result.put("url", "http://" + ex.getRequestHeaders().getFirst("Host") + "/files/" + name);
            result.put("name", name);
        }
        return result;
    }

    // ---------------------------------------------------------------- helpers

    private static <T> List<T> page(List<T> all, JsonObject body) {
        int pageNum = body.has("pageNum") ? Math.max(1, num(body, "pageNum")) : 1;
        int pageSize = body.has("pageSize") ? num(body, "pageSize") : all.size();
        int from = Math.min(all.size(), (pageNum - 1) * pageSize);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + pageSize)));
    }

    private List<JsonElement> resourceArray(String name) {
        List<JsonElement> list = new ArrayList<>();
        try (InputStream in = BackendStub.class.getResourceAsStream(name)) {
            JsonArray arr = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonArray("items");
            for (JsonElement e : arr) list.add(e);
        } catch (IOException e) {
            throw new IllegalStateException(name, e);
        }
        return list;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static int num(JsonObject o, String key) {
        String s = str(o, key);
        return s.isEmpty() ? 0 : (int) Double.parseDouble(s);
    }

    private static String contentText(JsonElement e) {
        if (e == null || e.isJsonNull()) return "";
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static Map<String, Object> ok(Object data) {
        return result(0, "ok", data);
    }

    /** The {code, msg, data} answer; this Gson leaves a null data out (it does not serialize nulls). */
    private static Map<String, Object> result(int code, String msg, Object data) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("code", code);
        r.put("msg", msg);
        r.put("data", data);
        return r;
    }

    private void reply(HttpExchange ex, Object body) throws IOException {
        byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    private static void sleep() {
        try {
            Thread.sleep(CHUNK_PAUSE_MS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
