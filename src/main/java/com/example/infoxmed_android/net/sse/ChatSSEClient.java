/*
 * Streams chat replies over Server-Sent Events through one shared client: a message or reconnect
 * request is posted with OkHttp on an io thread, each "data:" line of the response becomes an
 * SSEEvent, and events are handled on the main thread. Message payloads are queued and drained in
 * order to SSEClientManager, while the sessionId and messageType of the latest payload are kept
 * for resuming a broken stream. init must come first: it stores the application context that
 * connect passes to SystemUtil for the version header, and it registers the network listener.
 * After a network return or an ERROR event, checkAndTriggerReconnect resumes the stream only if
 * the shared flags allow it.
 */
package com.example.infoxmed_android.net.sse;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.StringUtils;
import com.example.infoxmed_android.manager.chat.SSEClientManager;
import com.example.infoxmed_android.net.Config;
import com.example.infoxmed_android.util.SystemUtil;
import com.google.gson.Gson;
import com.yf.module_base.util.sp.SpzUtils;
import com.yf.module_data.event.EventMessageBean;
import com.yf.module_data.home.ai.AiChartMessageBean;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.BufferedSource;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class ChatSSEClient {
    /**
     * The unit is minutes, so connecting may take up to two minutes, while reads and writes use
     * 100-second limits.
     */
    private static final int CONNECT_TIMEOUT = 2;

    // 使用ConcurrentLinkedQueue保证线程安全
    private final Queue<String> messageQueue = new ConcurrentLinkedQueue<>();
    /**
     * Runs the delayed reconnect checks and the queue drain, so the fields they touch are handled
     * on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final OkHttpClient client;
    /**
     * Disposing this runs the cancellable set in connect, which cancels the blocking OkHttp call;
     * disconnectInternal also nulls it, and checkAndTriggerReconnect accepts either a null or a
     * disposed value.
     */
    private volatile Disposable sseDisposable;
    private Context mContext; // 保存 Application Context 防止内存泄漏并根据网络变化重连
    private String sessionId; // 保存当前会话ID，用于断网重连
    /**
     * Starts true, so a reconnect is allowed before any callback arrives; onLost clears it and
     * onAvailable sets it again.
     */
    private boolean isNetworkAvailable = true; // 保存当前网络状态
    private static volatile ChatSSEClient instance; // 单例实例
    /**
     * Reconnect is allowed only while this equals 52; it is overwritten by every parsed MESSAGE
     * payload.
     */
    private int currentBizType = -1; // 当前记录的 messageType
    /**
     * Set by a [DONE] line and reset only in sendMessage, so a finished answer is never resumed.
     */
    private boolean isStreamFinished = false; // 标志位：当前流是否已正常结束（收到 [DONE]）

    /**
     * 获取单例实例
     */
    public static ChatSSEClient getInstance() {
        // Double-checked locking; the volatile field makes the second null test see a fully built
        // instance.
        if (instance == null) {
            synchronized (ChatSSEClient.class) {
                if (instance == null) {
                    instance = new ChatSSEClient();
                }
            }
        }
        return instance;
    }

    /**
     * 私有构造函数
     */
    private ChatSSEClient() {
        // With retryOnConnectionFailure(false), OkHttp does not retry silently, so a dropped
        // connection surfaces as an IOException that connect turns into an ERROR event.
        client = new OkHttpClient.Builder()
                .connectTimeout(CONNECT_TIMEOUT, TimeUnit.MINUTES)

                // 读写超时 100 秒
                .readTimeout(100, TimeUnit.SECONDS)
                .writeTimeout(100, TimeUnit.SECONDS)

                // 心跳机制：每隔 15 秒发送一次保活包
                .pingInterval(15, TimeUnit.SECONDS)
                .retryOnConnectionFailure(false)
                .build();
    }


    /**
     * 初始化客户端，传入上下文以获取网络服务
     */
    public void init(Context context) {
        // Only the first call stores the context and registers the callback; later calls ignore
        // their argument.
        if (mContext == null) {
            mContext = context.getApplicationContext();
            registerNetworkCallback();
        }
    }

    /**
     * 注册网络状态变化监听器
     */
    private void registerNetworkCallback() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkRequest req = new NetworkRequest.Builder()
                    .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)// 添加网络能力参数
                    .build();
            connectivityManager.registerNetworkCallback(
                    req,
                    new ConnectivityManager.NetworkCallback() {
                        @Override
                        public void onAvailable(Network network) {
                            super.onAvailable(network);
                            // The one-second delay lets the new network settle before
                            // checkAndTriggerReconnect runs on the main thread.
                            isNetworkAvailable = true;
                            // 网络恢复连接，检查是否需要断点重连
                            mainHandler.postDelayed(() -> checkAndTriggerReconnect(), 1000);
                        }

                        @Override
                        public void onLost(Network network) {
                            super.onLost(network);
                            // Only the flag changes here; a stream still being read fails on its
                            // own with an IOException and then arrives as an ERROR event.
                            isNetworkAvailable = false;
                            LogUtils.w("SSE","网络断开（失去连接）！");

                        }
                    }
            );
        }
    }


    /**
     * 订阅SSE连接
     * @param url The URL to connect to.
     */
    public Disposable subscribe(String url, RequestBody requestBody, OnSSEEvent onEvent, OnSSEError onError) {
        // The returned Disposable is not stored in sseDisposable, so disconnectInternal and
        // CancelLinks do not stop it, and its events bypass handleSSEEvent; onError receives
        // getMessage(), which may be null.
        return connect(url, requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onEvent::onEvent, throwable -> onError.onError(throwable.getMessage()));
    }

    public synchronized void sendMessage(AiChartMessageBean aiChartMessageBean) {
        // 1. 清理旧连接，确保无残留
        disconnectInternal();


        // Must be reset before the new stream starts, or a [DONE] from the previous answer would
        // block reconnects for this one.
        isStreamFinished = false; // 重置结束标志位

        // 构建请求参数
        Map<String, Object> params = new HashMap<>();
        // The message id is sent as the sessionId, and the reconnect request later posts back the
        // sessionId read from the streamed replies.
        params.put("sessionId", aiChartMessageBean.getMessageId());
        params.put("functionId", aiChartMessageBean.getFunctionId());
        params.put("messageType", aiChartMessageBean.getMessageType());
        params.put("ts", aiChartMessageBean.getTs());
        params.put("content", aiChartMessageBean.getContent());
        params.put("attachment", aiChartMessageBean.getAttachment());
        params.put("userId", aiChartMessageBean.getUserId());
        params.put("isNew", aiChartMessageBean.getIsNew());

        // Gson leaves out map entries whose value is null, so absent fields are omitted from the
        // JSON rather than sent as null.
        String jsonBody = new Gson().toJson(params);
        LogUtils.d("发送内容-------", jsonBody);
        RequestBody requestBody = RequestBody.create(jsonBody, MediaType.parse("application/json"));

        // 2. 建立新连接 (connect 内部会同步阻塞执行)
        Observable<SSEEvent> eventStream = connect(Config.getInstance().getNewSseUrl(), requestBody);
        // subscribeOn moves the blocking call.execute inside connect onto an io thread, and
        // observeOn delivers every event to handleSSEEvent on the main thread.
        sseDisposable = eventStream.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> {
                    handleSSEEvent(event); // 调用公共处理方法
                }, throwable -> {
                    // This path is taken for a non-2xx response; unlike an ERROR event it
                    // schedules no reconnect.
                    LogUtils.e("SSE", "连接流发生异常: " + throwable.getMessage());
                    // 断开当前连接
                    handleLinkDisconnect();
                });
    }

    /**
     * 内部方法：执行断点续传重连
     */
    private void reconnectSSE(String sessionId) {
        // 在执行重连前，首先确保释放掉旧的 Disposable
        disconnectInternal();
        // The reconnect request carries only the sessionId, with the same headers that connect
        // adds to every request.
        String reconnectUrl = Config.getInstance().getReconnectSseUrl();
        Map<String, Object> reconnectParams = new HashMap<>();
        reconnectParams.put("sessionId", sessionId);
        String reconnectBody = new Gson().toJson(reconnectParams);
        RequestBody requestBody = RequestBody.create(reconnectBody, MediaType.parse("application/json"));

        sseDisposable = connect(reconnectUrl, requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> {
                    handleSSEEvent(event);
                }, throwable -> {
                    LogUtils.e("SSE", "重连流遭遇异常: " + throwable.getMessage());
                    handleLinkDisconnect();
                });
    }

    // 统一的SSE事件处理方法
    private void handleSSEEvent(SSEEvent sseEvent) {
        // OPEN and SENT_SUCCESS fall through to default and are ignored.
        switch (sseEvent.getType()) {
            case CANCEL:
                // 收到后端取消信号，按正常结束处理，不触发重连
                EventBus.getDefault().post(new EventMessageBean(1068));
                break;
            case END_MESSAGE:
                isStreamFinished = true;
                // 收到结束标志，仅标记流已结束，不主动断开连接
                break;
            case ERROR:
                // 遇到流读取异常，断开当前连接，条件满足时尝试重连
                handleLinkDisconnect();
                // Example: with messageType 52 seen, a non-empty sessionId, the network up and no
                // [DONE], a dropped read disposes the stream here, and 1.5 s later reconnectSSE
                // posts the sessionId.
                if (isNetworkAvailable && !isStreamFinished) {
                    LogUtils.w("SSE", "【ERROR 触发重连】流未结束且网络可用，1.5秒后尝试安全重连...");
                    mainHandler.postDelayed(() -> checkAndTriggerReconnect(), 1500);
                }
                break;
            case CLOSED:
                // 连接关闭（不触发重连）
                handleLinkDisconnect();
                break;
            case LINKID:
                // 收到 linkId，通过 EventBus 通知
                EventMessageBean eventMessageBean = new EventMessageBean(1063);
                eventMessageBean.setMessage(sseEvent.getData());
                EventBus.getDefault().post(eventMessageBean);
                break;
            case MESSAGE:
                // Payloads are queued before processing, so replies keep their arrival order even
                // while a drain is pending.
                if (!StringUtils.isEmpty(sseEvent.getData())) {
                    messageQueue.offer(sseEvent.getData());
                    processNextMessage();
                }

                break;
            default:
                break;
        }
    }

    // 检查条件并触发断点重连
    private synchronized void checkAndTriggerReconnect() {
        // Reconnects only when the last parsed message had messageType 52, the network is up, and
        // a non-empty sessionId has been seen. Both values start unset (-1 and null), so there is
        // no reconnect before the first MESSAGE is processed. A finished stream, or one still
        // open, is left as it is.
        if (currentBizType == 52 && isNetworkAvailable && !TextUtils.isEmpty(sessionId)
                && !isStreamFinished && (sseDisposable == null || sseDisposable.isDisposed())) {
            // Runs under the same lock as sendMessage, so a reconnect cannot interleave with the
            // disposal and setup of a new send.
            LogUtils.d("SSE", "允许重连");
            reconnectSSE(sessionId);
        }
    }

    // 使用AtomicBoolean确保线程安全
    private final AtomicBoolean isProcessing = new AtomicBoolean(false);

    private void processNextMessage() {
        // 原子操作检查并设置标志位
        if (!isProcessing.compareAndSet(false, true)) {
            return;
        }

        // Posted rather than run inline, so the drain starts after the current handleSSEEvent call
        // returns.
        mainHandler.post(() -> {
            try {
                while (true) {
                    String message = messageQueue.poll();
                    if (message == null) break;
                    //解析 AI 消息，提取 sessionId 用于错误重连
                    JSONObject jsonObject = new JSONObject(message);
                    // optString gives "" when the key is missing, which blocks reconnects until a
                    // later payload supplies a sessionId; optInt likewise gives 0.
                    sessionId = jsonObject.optString("sessionId");
                    //解析 消息 消息类型，用于分离决定流程
                    int messageType = jsonObject.optInt("messageType");
                    currentBizType = messageType;
                    SSEClientManager.getInstance().handleMessage(message);
                }
            } catch (Exception e) {
                LogUtils.e("SSE","处理异常: "+e);
            }finally {
                isProcessing.set(false);
            }
        });
    }

    // 取消：终止当前连接并清空待处理消息，不触发重连
    public synchronized void CancelLinks(String linkId) {
        // Disposing cancels the call, clearing drops replies not yet delivered, and resetting the
        // flag lets the next MESSAGE start a fresh drain.
        disconnectInternal();
        messageQueue.clear();
        isProcessing.set(false);
    }

    /**
     * Connects to an SSE stream at the given URL.
     *
     * @param url         The URL to connect to.
     * @param requestBody The request body to post, or null.
     * @return An {@link Observable} that emits {@link SSEEvent} objects.
     */

    public Observable<SSEEvent> connect(String url, RequestBody requestBody) {
        // The body runs once per subscription and blocks its thread until the stream ends or is
        // cancelled.
        return Observable.create(emitter -> {

            // The token is read from storage on every connect, so a refreshed token applies to the
            // next request.
            Request.Builder requestBuilder = new Request.Builder()
                    .addHeader("ToKen", SpzUtils.getString("token"))
                    .addHeader("Content-Type", "application/json")
                    .addHeader("X-API-Version", SystemUtil.convertVersionStringToInt(SystemUtil.getVersionName(mContext)))
                    .addHeader("X-Device-Model", SystemUtil.getSystemModel())
                    .addHeader("X-Device-Channel", "app")
                    .url(url);

            // Without a body the request stays an OkHttp GET.
            if (requestBody != null) {
                requestBuilder.post(requestBody);
            }

            Request request = requestBuilder.build();
            Call call = client.newCall(request);

            // 当此 Observable 被解注册时，同步取消阻塞中的 OkHttp（Call），强行销毁读流
            emitter.setCancellable(() -> {
                try {
                    call.cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            try (Response response = call.execute()) { // 同步执行并开启外层资源自动关闭
                try (ResponseBody responseBody = response.body()) { // 开启内层资源自动关闭
                    if (response.isSuccessful() && responseBody != null) {
                        // OPEN comes first, and SENT_SUCCESS follows it only when a body was
                        // posted.
                        emitter.onNext(new SSEEvent(SSEEvent.EventType.OPEN, null, null));
                        if (requestBody != null && response.isSuccessful()) {
                            emitter.onNext(new SSEEvent(SSEEvent.EventType.SENT_SUCCESS, null, "Message sent successfully!"));
                        }

                        BufferedSource source = responseBody.source();

                        // 读循环：订阅解除后停止读取
                        while (!emitter.isDisposed()) {
                            // Blocks until a full line arrives; null means the server closed the
                            // stream, and a 100-second silence raises a timeout IOException.
                            String line = source.readUtf8Line();
                            if (line == null) {
                                break; // 正常到达流结尾退出
                            }

                            // Only "data:" lines produce events; other SSE fields such as "event:"
                            // or "id:" are skipped.
                            if (StringUtils.isEmpty(line)) {
                                // 空行代表SSE事件之间的分隔
                            } else if (line.startsWith("data:") && !StringUtils.isEmpty(line)) {
                                // Example: "data: [DONE]" becomes "[DONE]" after dropping the
                                // five-character prefix and trimming.
                                String data = line.substring(5).trim();

                                if (!StringUtils.isEmpty(data)) {
                                    // Example: {"linkId":"abc"} emits LINKID with "abc"; if
                                    // parsing fails or linkId is null, the line is dropped without
                                    // any event.
                                    if (data.contains("linkId") && !data.contains("content")) {
                                        try {
                                            JSONObject jsonObject = new JSONObject(data);
                                            if (jsonObject.has("linkId") && !jsonObject.isNull("linkId")) {
                                                String linkId = jsonObject.getString("linkId");
                                                emitter.onNext(new SSEEvent(SSEEvent.EventType.LINKID, null, linkId));
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } else if (data.equals("[DONE]")) {
                                        emitter.onNext(new SSEEvent(SSEEvent.EventType.END_MESSAGE));
                                    } else if (data.equals("[CANCEL]")) {
                                        emitter.onNext(new SSEEvent(SSEEvent.EventType.CANCEL));
                                    } else {
                                        emitter.onNext(new SSEEvent(SSEEvent.EventType.MESSAGE, data));
                                    }
                                }
                            }
                        }
                    } else {
                        // HTTP 请求不成功
                        emitter.onError(new IOException("Connection failed: " + response.message()));
                    }
                }
            } catch (IOException e) {
                // 网络 IOException 以 ERROR 事件发射而不是 onError；已解除订阅时不再发射
                if (!emitter.isDisposed()) {
                    // onComplete right after ERROR ends the stream, so no further events follow
                    // the error.
                    emitter.onNext(new SSEEvent(SSEEvent.EventType.ERROR, null, e.toString()));
                    emitter.onComplete();
                }
            }
        });
    }

    private synchronized void disconnectInternal() {
        // An already disposed value is left in place; only a live subscription is disposed and
        // cleared.
        if (sseDisposable != null && !sseDisposable.isDisposed()) {
            sseDisposable.dispose();
            sseDisposable = null;
        }
    }

    private synchronized void handleLinkDisconnect() {
        // The reference is kept, so checkAndTriggerReconnect still sees a disposed stream and may
        // resume it.
        if (sseDisposable != null && !sseDisposable.isDisposed()) {
            sseDisposable.dispose();
        }
    }



    /**
     * Receives each event from subscribe on the main thread.
     */
    public interface OnSSEEvent {
        void onEvent(SSEEvent event);
    }

    /**
     * Receives the error message from subscribe, which may be null.
     */
    public interface OnSSEError {
        void onError(String message);
    }
}
