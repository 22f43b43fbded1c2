/*
 * Shows an AI-generated mind map inside a WebView page. It feeds the page text either from a saved
 * argument or from a streamed chat answer. loadData shows a progress view, configures the WebView
 * and loads the mind-map page; when the page finishes, it either renders the saved "content"
 * argument at once or sends a generation request through ChatSSEClient. Streamed chunks then
 * arrive as EventBus events in update, build up in contentBuilder and reach the page through
 * mHandler. isReturnCompletion is set when the stream ends or saved content is used, and it gates
 * image export, the full-screen view and getContent.
 */
package com.example.infoxmed_android.fragment.ai;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.blankj.utilcode.util.StringUtils;
import com.example.infoxmed_android.R;
import com.example.infoxmed_android.activity.home.ViewBigPictureActivity;
import com.example.infoxmed_android.base.BasesFragment;
import com.example.infoxmed_android.manager.chat.AIChatManager;
import com.example.infoxmed_android.manager.webview.JsCallAppManager;
import com.example.infoxmed_android.net.sse.ChatSSEClient;
import com.example.infoxmed_android.util.IntentUtils;
import com.example.infoxmed_android.util.PermissionUtils;
import com.example.infoxmed_android.weight.chat.loading.AiChatIntelligentProgressBarView;
import com.example.infoxmed_android.weight.dialog.PermissionsAimDescribeDialog;
import com.google.gson.Gson;
import com.hjq.toast.ToastUtils;
import com.yf.module_data.event.EventMessageBean;
import com.yf.module_data.home.ai.AiChartMessageBean;
import com.yf.module_data.home.ai.WSResponseBean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;

/**
 * 研究助手-思维导图Fragment
 */
public class ResearchAssistantViewMidMapFragment extends BasesFragment {
    private String mLinkId;//会话id
    private WebView mWebView;
    private AiChartMessageBean chatMessageBean;
    /**
     * Holds every streamed chunk received so far; each render sends the whole text, not only the
     * newest chunk.
     */
    private StringBuilder contentBuilder = new StringBuilder();
    private ChatSSEClient mSseClient;
    private AIChatManager mAiChatManager;
    private FrameLayout mFrameLayout;

    /**
     * Runs on the looper of the thread that creates the fragment. what 1 re-renders the
     * accumulated text and what 2 asks the page to export the map as an image; both are skipped
     * once onDestroy has nulled mWebView.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (mWebView != null) {
                switch (msg.what) {
                    case 1:
                        if (contentBuilder.length() > 0) {
                            // Gson turns the text into a quoted, escaped JSON string, so it is a
                            // valid JavaScript literal; for example, a line break becomes \n
                            // inside the quotes instead of breaking the call.
                            mWebView.loadUrl("javascript:$renderMarkmap(" + new Gson().toJson(contentBuilder.toString()) + ")");
                        }
                        break;
                    case 2:
                        mWebView.loadUrl("javascript:$createImgToBase64()");
                        break;
                }
            }
            return false;
        }
    });

    /**
     * 创建一个新的实例
     */
    public static ResearchAssistantViewMidMapFragment newInstance(String sId, String data) {
        Bundle args = new Bundle();
        args.putString("sId", sId);
        args.putString("content", data);
        ResearchAssistantViewMidMapFragment fragment = new ResearchAssistantViewMidMapFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public int getLayout() {
        return R.layout.layout_research_assistant_mid_map_original;
    }

    /**
     * 生成思维导图图片
     */
    public void mDownload() {
        if (!isReturnCompletion) {
            ToastUtils.show("生成中");
        } else {
            Message message = new Message();
            message.what = 2;
            mHandler.sendMessageDelayed(message, 0);
        }
    }

    /**
     * Opens ViewBigPictureActivity with the full text under "data"; does nothing when the
     * completed answer is empty.
     */
    public void mFullscreen() {
        if (!isReturnCompletion) {
            ToastUtils.show("生成中");
        } else {
            if (contentBuilder.length() > 0) {//如果返回数据大于0
                Bundle bundle = new Bundle();
                bundle.putString("data", contentBuilder.toString());
                IntentUtils.getIntents().Intent(getContext(), ViewBigPictureActivity.class, bundle);
            }
        }
    }


    @Override
    public void initViews(View view) {
        // Paired with the unregister in onDestroy, so events reach this fragment for its whole
        // life.
        EventBus.getDefault().register(this);
        mJsCallAppManager = new JsCallAppManager();
        mWebView = view.findViewById(R.id.webView);
        mFrameLayout = view.findViewById(R.id.frameLayout);
    }

    private JsCallAppManager mJsCallAppManager;

    @Override
    public void loadData() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        // The progress view stays in mFrameLayout until the first type-8 chunk or the saved
        // content arrives; then the layout is emptied and hidden.
        AiChatIntelligentProgressBarView aiChatIntelligentProgressBarView = new AiChatIntelligentProgressBarView(getContext());
        aiChatIntelligentProgressBarView.setLayoutParams(params);
        mFrameLayout.addView(aiChatIntelligentProgressBarView);
        mFrameLayout.setVisibility(View.VISIBLE);
        initializeWebView();
        String pageUrl = "";
        // Night mode is read from the uiMode bits, so the page is loaded with type=dark and draws
        // a dark map.
        if ((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
            pageUrl = "https://h5.assistant.example/app-vue-h5pages/#/markmap?type=" + "dark";
        } else {
            pageUrl = "https://h5.assistant.example/app-vue-h5pages/#/markmap";
        }
        mWebView.loadUrl(pageUrl);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Arguments come from newInstance. With no saved content, a request with the fixed
                // prompt is sent for session sId, and the answer comes back through update.
                if (StringUtils.isEmpty(getArguments().getString("content"))) {
                    mAiChatManager = new AIChatManager(getContext());
                    mSseClient = ChatSSEClient.getInstance();
                    mSseClient.sendMessage(mAiChatManager.getSendMessageData(getArguments().getString("sId"), 1, 110, "思维导图", 0, null));
                } else {
                    // Saved content counts as a finished answer, so export, full screen and
                    // getContent work right away.
                    isReturnCompletion = true;
                    contentBuilder.append(getArguments().getString("content"));
                    mWebView.loadUrl("javascript:$renderMarkmap(" + new Gson().toJson(contentBuilder.toString()) + ")");
                    if (mFrameLayout.getVisibility() == View.VISIBLE) {
                        mFrameLayout.removeAllViews();
                        mFrameLayout.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * False while an answer streams; set true on the [stop] marker or when saved content is shown.
     */
    private boolean isReturnCompletion = false;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void update(EventMessageBean messageEvent) throws JSONException {
        // Only id 1059 events that carry an AiChartMessageBean of message type 8 are rendered; id
        // 1063 events only store their message in mLinkId.
        if (messageEvent.getId() == 1059) {
            if (messageEvent.getObject() instanceof WSResponseBean) {
                return;
            }
            chatMessageBean = (AiChartMessageBean) messageEvent.getObject();
            if (chatMessageBean.getMessageType() == 8) {
                if (mFrameLayout.getVisibility() == View.VISIBLE) {
                    mFrameLayout.removeAllViews();
                    mFrameLayout.setVisibility(View.GONE);
                }
                String content = (String) chatMessageBean.getContent();
                // The chunk is appended before the stop check, so the [stop] marker itself lands
                // in the builder and is stripped below.
                contentBuilder.append(content);

                // Example: chunks "A", "B" and "[stop]" build "AB[stop]", which becomes "AB"; no
                // render is queued for the stop chunk, since the page already shows "AB".
                if (!StringUtils.isEmpty(content) && content.equals("[stop]")) {
                    isReturnCompletion = true;
                    String cleanedStr = contentBuilder.toString().replace("[stop]", "");
                    contentBuilder.setLength(0);
                    contentBuilder.append(cleanedStr);
                } else {
                    // Each non-stop chunk queues a full re-render of everything received so far.
                    Message message = new Message();
                    message.what = 1;
                    mHandler.sendMessageDelayed(message, 0);
                }
            }
        } else if (messageEvent.getId() == 1063) {
            mLinkId = messageEvent.getMessage();
        }
    }

    /**
     * Returns an empty string until the answer is complete, so callers never get a partial map.
     */
    public String getContent() {
        return isReturnCompletion ? contentBuilder.toString() : "";
    }

    /**
     * JavaScript and DOM storage are needed for the page functions that loadUrl calls,
     * $renderMarkmap and $createImgToBase64.
     */
    private void initializeWebView() {
        mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // 支持缩放策略,按照手机分辨率适配
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // 隐藏滚动条
        //去除WebView的横向滚动条
        mWebView.setHorizontalScrollBarEnabled(false);
        //去除WebView的纵向滚动条
        mWebView.setVerticalScrollBarEnabled(false);
        // Exposes JsBridge to the page as the global object info, so the page can call
        // info.jsCallApp(json).
        mWebView.addJavascriptInterface(new JsBridge(), "info");
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        // 设置缓存模式
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        mWebView.getSettings().setMinimumFontSize(0);
        mWebView.getSettings().setSupportZoom(false);
        mWebView.getSettings().setBuiltInZoomControls(false);
        mWebView.getSettings().setDisplayZoomControls(false);
    }


    /**
     * An inner class, so its callbacks reach the fragment's context, WebView and
     * mJsCallAppManager.
     */
    public class JsBridge {
        /**
         * 实现js通讯的方法类
         */
        @JavascriptInterface
        public void jsCallApp(String json) {
            // The page's JSON is handed to JsCallAppManager together with the WebView only when
            // write-storage permission is held; otherwise a dialog explains the need for album
            // access.
            PermissionUtils.checkPermission(getContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermissionUtils.PermissionCheckCallBack() {
                @Override
                public void onHasPermission() {
                    mJsCallAppManager.handleMessage(getContext(), json, mWebView);
                }

                @Override
                public void onUserHasAlreadyTurnedDown(String... permission) {
                    // After a plain refusal, the dialog's confirm action opens the app settings
                    // page.
                    PermissionsAimDescribeDialog dialog = new PermissionsAimDescribeDialog(getContext(), "访问相册", "用于保存图片、便于分享。");
                    dialog.setListener(new PermissionsAimDescribeDialog.onListener() {
                        @Override
                        public void OnListener() {
                            PermissionUtils.toAppSetting(getContext());
                        }
                    });
                    dialog.show();
                }

                @Override
                public void onUserHasAlreadyTurnedDownAndDontAsk(String... permission) {
                    // After a refusal with don't-ask, the dialog's confirm action requests the
                    // permission again with request code 1.
                    PermissionsAimDescribeDialog dialog = new PermissionsAimDescribeDialog(getContext(), "访问相册", "用于保存图片、便于分享。");
                    dialog.setListener(new PermissionsAimDescribeDialog.onListener() {
                        @Override
                        public void OnListener() {
                            PermissionUtils.requestPermission(getContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE, 1);
                        }
                    });
                    dialog.show();
                }

            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulling mWebView turns any pending handler message into a no-op.
        this.mAiChatManager = null;
        this.mWebView = null;
        EventBus.getDefault().unregister(this);
    }
}
