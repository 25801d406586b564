/*
 * Loads one web page into a WebView, with JavaScript and zoom on, under a title bar. The title and
 * address come from getPageTitle and getPageUrl; these read the title and url extras unless a
 * subclass overrides them, and initView calls each once. A loading dialog shows from the start of
 * a page load to its finish, links open inside the view, and Back steps through the page history
 * first. onDestroy dismisses the dialog and destroys the view.
 */
package com.zenrilin.qhny.ui.web;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrilin.qhny.R;
import com.zenrilin.qhny.base.BaseActivity;
import com.zenrilin.qhny.util.DialogUtil;

/**
 * Shows a page of the platform (the url extra) in a WebView under the title bar (the title extra).
 * The other web screens of this package only give another title and address.
 */
public class WebActivity extends BaseActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        initView();
    }

    /** 标题 */
    protected String getPageTitle() {
        // A subclass that overrides this can set a fixed title without passing a title extra.
        return getIntent().getStringExtra("title");
    }

    /** 页面地址 */
    protected String getPageUrl() {
        return getIntent().getStringExtra("url");
    }

    private void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText(getPageTitle());
        ((LinearLayout) findViewById(R.id.ll_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }
        });
        webView = (WebView) findViewById(R.id.wb_content);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false); //隐藏放大缩小按钮
        // A wide viewport together with overview mode fits the page to the screen width when it
        // first loads.
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportZoom(true);
        webSettings.setLoadWithOverviewMode(true);
        webView.setWebViewClient(new WebViewClient() {
            // 链接在本页内打开
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL in this same view and returning true keeps navigation inside
                // this WebView.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // No dialog is shown while the activity is finishing, and a second page start,
                // such as a redirect, does not open another dialog while one is already showing.
                if (!isFinishing() && !DialogUtil.isShowing()) {
                    DialogUtil.showDialog(WebActivity.this, true, "正在加载...");
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The dialog is dismissed after each finished page load.
                DialogUtil.dismissDialog();
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 证书校验失败时中止加载
                handler.cancel();
            }
        });
        webView.loadUrl(getPageUrl());
    }

    @Override
    public void onBackPressed() {
        // 先在页面内后退
        if (webView.canGoBack()) {
            // Back moves through the WebView history first; once there is no history left, it
            // closes the screen.
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before the WebView is destroyed, so it does not stay open after
        // the activity ends.
        DialogUtil.dismissDialog();
        webView.destroy();
        super.onDestroy();
    }
}
