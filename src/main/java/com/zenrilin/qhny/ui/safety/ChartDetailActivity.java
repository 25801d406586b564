/*
 * Shows one device's chart in a WebView, taking the analog or switch chart URL from
 * PreferenceManager according to the boolean "type" extra. The chart loads straight away for the
 * device and unit named in the Intent, with no time range. A RightSideParent view in the right
 * drawer lets the user pick a range. openMenu seeds it with the current range, and its
 * confirmCallBack closes the drawer, stores the range and reloads through showChart. The Activity
 * is also registered with AppManager on creation.
 */
package com.zenrilin.qhny.ui.safety;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrilin.qhny.R;
import com.zenrilin.qhny.base.BaseActivity;
import com.zenrilin.qhny.search.RightSideParent;
import com.zenrilin.qhny.util.AppManager;
import com.zenrilin.qhny.util.DialogUtil;
import com.zenrilin.qhny.util.PreferenceManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ChartDetailActivity extends BaseActivity implements RightSideParent.CloseMenuCallBack {

    private WebView webView;
    private DrawerLayout drawer_search;
    private RightSideParent rightSideParent;
    private String deviceId = "", unitId = "";
    /**
     * startTime and endTime begin as the default range and are replaced by whatever the drawer
     * confirms. URL is chosen once, in initView.
     */
    private String startTime, endTime, URL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chart_detail);
        AppManager.getAppManager().addActivity(this);
        initView();
    }

    private void initView() {
        // The defaults are set here, before the drawer can open, because openMenu passes them to
        // RightSideParent. For example, opened on the 15th, they are the 14th 00:00 and the 16th
        // 00:00.
        startTime = getBeginTime();
        endTime = getEndTime();

        deviceId = getIntent().getStringExtra("deviceId");
        unitId = getIntent().getStringExtra("unitId");
        boolean type = getIntent().getBooleanExtra("type", false);

        // A true type selects the analog chart URL; false or a missing extra selects the switch
        // chart URL.
        if (type) {
            URL = PreferenceManager.getInstance().getAnalogChart();
        } else {
            URL = PreferenceManager.getInstance().getSwitchChart();
        }

        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("图表详情");
        LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        ImageView iv_filter = (ImageView) findViewById(R.id.iv_filter);
        iv_filter.setVisibility(View.VISIBLE);
        iv_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMenu();
            }
        });

        drawer_search = (DrawerLayout) findViewById(R.id.drawer_search);
        LinearLayout filter_content = (LinearLayout) findViewById(R.id.filter_content);
        // The drawer is locked against swipes, so it opens only through openMenu and closes
        // through closeMenu.
        drawer_search.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
        rightSideParent = new RightSideParent(this);
        filter_content.addView(rightSideParent);
        rightSideParent.setCloseMenuCallBack(this);

        webView = (WebView) findViewById(R.id.webView_chart);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setBackgroundColor(0);//设置webview透明
        webView.getSettings().setBuiltInZoomControls(true); // 显示放大缩小 controler
        webView.getSettings().setDisplayZoomControls(false); // 隐藏原生的缩放控件
        webView.getSettings().setUseWideViewPort(true); // 使用宽视口
        webView.getSettings().setSupportZoom(true); // 支持缩放
        webView.getSettings().setLoadWithOverviewMode(true);   //自适应屏幕
        webView.getSettings().setLayoutAlgorithm(
                WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        // The first load carries only IsCall, unitId and deviceId, so the initial chart does not
        // use the default range held in startTime and endTime.
        String url = URL + "?IsCall=true&unitId=" + unitId + "&deviceId=" + deviceId;
        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient() {
            /**
             * 证书校验失败时取消加载
             */
            @Override
            public void onReceivedSslError(WebView view,
                                           final SslErrorHandler handler, SslError error) {
                if (handler != null) {
                    handler.cancel();
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (!DialogUtil.isShowing()) {
                    DialogUtil.showDialog(ChartDetailActivity.this, true, "正在加载...");
                }
            }

            // Keeps every navigation inside this WebView, returning true after loading the link
            // itself.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                DialogUtil.dismissDialog();
            }

            // Resends form data on reload without prompting, whereas the default client would not
            // resend it.
            @Override
            public void onFormResubmission(WebView view, Message dontResend, Message resend) {
                resend.sendToTarget();
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return super.shouldInterceptRequest(view, request);
            }
        });
    }

    /**
     * 关闭菜单
     */
    public void closeMenu() {
        drawer_search.closeDrawer(Gravity.END);
    }

    /**
     * 打开菜单
     */
    public void openMenu() {
        // Passes the last confirmed range, or the defaults, to RightSideParent each time the
        // drawer opens.
        rightSideParent.setTime(startTime, endTime);
        drawer_search.openDrawer(Gravity.END);
    }

    @Override
    public void closeMean() {
        // Callback from RightSideParent that delegates to closeMenu, so the drawer closes from the
        // END side.
        closeMenu();
    }

    @Override
    public void confirmCallBack(String startTime, String endTime) {
        // Called by RightSideParent with the chosen range. Empty strings make showChart drop the
        // time parameters.
        closeMean();
        this.startTime = startTime;
        this.endTime = endTime;
        showChart();
    }

    private void showChart() {
        String url;
        // Time parameters are appended after deviceId only when both are non-empty. If either one
        // is empty, the URL matches the one from the initial load.
        if (!startTime.equals("") && !endTime.equals("")) {
            url = URL
                    + "?IsCall=true&unitId="
                    + unitId + "&deviceId=" + deviceId
                    + "&beginTime=" + startTime
                    + "&endTime=" + endTime;
        } else {
            url = URL
                    + "?IsCall=true&unitId="
                    + unitId + "&deviceId=" + deviceId;
        }
        webView.loadUrl(url);
    }

    /**
     * Returns midnight at the start of tomorrow. The lenient Calendar turns day + 1 past the end
     * of the month into the first of the next month.
     */
    private String getEndTime() {
        SimpleDateFormat bartDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Calendar date = Calendar.getInstance();
        int day = date.get(Calendar.DAY_OF_MONTH);
        Calendar calendar = Calendar.getInstance();
        calendar.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH),
                day + 1, 0, 0, 0);
        return bartDateFormat.format(calendar.getTime());
    }

    /**
     * Returns midnight at the start of yesterday, but on the 1st it keeps today's midnight, so the
     * range never begins in the previous month.
     */
    private String getBeginTime() {
        SimpleDateFormat bartDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Calendar date = Calendar.getInstance();
        int day = date.get(Calendar.DAY_OF_MONTH);
        Calendar calendar = Calendar.getInstance();
        if (day == 1) {
            calendar.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH), day, 0, 0, 0);
        } else {
            calendar.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH), day - 1, 0, 0, 0);
        }
        return bartDateFormat.format(calendar.getTime());
    }

    @Override
    protected void onDestroy() {
        // Dismisses the loading dialog first, since destroying the WebView mid-load could
        // otherwise leave it open, then stops and frees the WebView.
        DialogUtil.dismissDialog();
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
        }
        super.onDestroy();
    }
}
