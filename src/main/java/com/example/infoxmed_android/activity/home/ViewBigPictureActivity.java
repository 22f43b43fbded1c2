/*
 * Loads a markmap web page and renders the markdown from the "data" extra through the page's
 * render function once loading has finished. The dark variant of the page is chosen when the
 * system is in night mode. When the extra is missing or empty, the page loads but nothing is
 * rendered into it.
 */
package com.example.infoxmed_android.activity.home;

import android.content.res.Configuration;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.example.infoxmed_android.R;
import com.google.gson.Gson;

/**
 * 思维导图全屏查看：用同一个 markmap 页面渲染 extra "data" 中的 markdown。
 */
public class ViewBigPictureActivity extends AppCompatActivity {

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_big_picture);
        String data = getIntent().getStringExtra("data");
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        mWebView = findViewById(R.id.webView);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (data != null && !data.isEmpty()) {
                    // Gson turns the markdown into a quoted and escaped JavaScript string literal,
                    // so quotes and line breaks in it cannot break the injected call.
                    view.loadUrl("javascript:$renderMarkmap(" + new Gson().toJson(data) + ")");
                }
            }
        });
        // Masks the night bits of uiMode; only an explicit night-yes selects the dark page, and an
        // undefined night mode counts as light.
        boolean night = (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        mWebView.loadUrl("https://h5.assistant.example/app-vue-h5pages/#/markmap" + (night ? "?type=dark" : ""));
    }

    @Override
    protected void onDestroy() {
        mWebView.destroy();
        super.onDestroy();
    }
}
