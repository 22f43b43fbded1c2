/*
 * Shows one literature record: the id extra goes into the header label and is appended to the
 * fixed detail address, which loads in a JavaScript-enabled WebView. The WebView is destroyed in
 * onDestroy before the superclass call.
 */
package com.example.infoxmed_android.activity.home;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.example.infoxmed_android.R;

/**
 * 文献详情：显示文献 id，并在 WebView 中打开该文献的详情页。
 */
public class DocumentDetailsActivity extends AppCompatActivity {

    public static final String DETAIL_URL = "https://paper.example/detail?id=";

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document_details);
        // A missing extra gives null, which string concatenation turns into the text "null" in
        // both the label and the loaded address.
        String id = getIntent().getStringExtra("id");
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        TextView tvTitle = findViewById(R.id.tv_title);
        TextView tvDocumentId = findViewById(R.id.tv_document_id);
        tvTitle.setText("文献详情");
        tvDocumentId.setText("文献 ID：" + id);
        mWebView = findViewById(R.id.webView);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing the
        // link to another app.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(DETAIL_URL + id);
    }

    @Override
    protected void onDestroy() {
        mWebView.destroy();
        super.onDestroy();
    }
}
