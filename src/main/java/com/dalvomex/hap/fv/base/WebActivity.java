/*
 * Web screen built on FrameActivity's step order. initView finds the WebView and title and enables
 * JavaScript and DOM storage. initListener keeps navigation inside the WebView and copies every
 * title the page reports into the title bar. initData then loads the intent's url.
 */
package com.dalvomex.hap.fv.base;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dalvomex.hap.fv.R;

/**
 * Shows the web page of the extra "url", titled with the page's own title.
 */
public class WebActivity extends FrameActivity {

    private WebView webView;
    private TextView title;

    @Override
    protected int getLayoutId() {
        return R.layout.web_activity;
    }

    @Override
    protected void initView() {
        webView = (WebView) findViewById(R.id.webView);
        title = (TextView) findViewById(R.id.base_title);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
    }

    @Override
    protected void initListener() {
        // With a plain WebViewClient set, clicked links load inside this WebView instead of being
        // handed to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String t) {
                // Called again for each page loaded, so the title follows navigation inside the
                // WebView.
                title.setText(t);
            }
        });
    }

    @Override
    protected void initData() {
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    protected void processClick(View v) {
    }
}
