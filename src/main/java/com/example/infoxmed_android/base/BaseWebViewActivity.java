/*
 * In-app browser: initView hides the title bar when asked and wires the back icon to finish, and
 * initData turns on JavaScript and DOM storage, loads the "url" extra and copies each page title
 * into the title bar. Back presses walk the WebView history first, and the WebView is destroyed
 * with the activity.
 */
package com.example.infoxmed_android.base;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.example.infoxmed_android.R;
import com.example.infoxmed_android.util.TitleBuilder;

/**
 * Shows the page of the "url" extra. The extra "isShowTitleBar" = 2 hides the title bar.
 */
public class BaseWebViewActivity extends BaseActivity {

    private WebView mWebView;
    private TitleBuilder mTitleBuilder;

    @Override
    public int intiLayout() {
        return R.layout.activity_base_web_view;
    }

    @Override
    public void initView() {
        // The default of 1 shows the bar when the extra is missing; any value but 2 keeps it
        // visible.
        if (getIntent().getIntExtra("isShowTitleBar", 1) == 2) {
            findViewById(R.id.title_bar).setVisibility(View.GONE);
        }
        mTitleBuilder = new TitleBuilder(this).setLeftIcoListening(v -> finish());
        mWebView = findViewById(R.id.webView);
    }

    @Override
    public void initData() {
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // 页面内跳转仍在本 WebView 中打开
        mWebView.setWebViewClient(new WebViewClient());
        // mTitleBuilder is set in initView, which BaseActivity runs before initData, so this
        // callback can use it.
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                mTitleBuilder.setTitleText(title);
            }
        });
        mWebView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Frees the WebView's resources; the view must not be used after this call.
        mWebView.destroy();
        super.onDestroy();
    }
}
