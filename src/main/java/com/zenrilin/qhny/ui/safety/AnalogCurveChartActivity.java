/*
 * Shows an analog-value chart page in a WebView, with a right-hand drawer holding FilterFragment
 * for choosing a time range and a device label. initView reads the unit id from the Intent and the
 * chart base URL from PreferenceManager, gives FilterFragment a default range from yesterday to
 * tomorrow, and configures the WebView. Nothing loads until FilterFragment calls confirmCallBack,
 * which stores the chosen range and label and calls showChart to build the query URL. A loading
 * dialog is shown when a page starts and dismissed when it finishes or in onDestroy.
 */
package com.zenrilin.qhny.ui.safety;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrilin.qhny.R;
import com.zenrilin.qhny.base.BaseActivity;
import com.zenrilin.qhny.filter.FilterFragment;
import com.zenrilin.qhny.util.DialogUtil;
import com.zenrilin.qhny.util.PreferenceManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class AnalogCurveChartActivity extends BaseActivity implements FilterFragment.CloseMenuCallBack {

    private WebView webView;
    /**
     * startTime and endTime stay null until confirmCallBack sets them, and showChart depends on
     * that call order. type is the fixed "1000" handed to the filter.
     */
    private String URL, startTime, endTime, unitId, label = "", type = "1000";
    private TextView tv_no_data;
    private DrawerLayout mDrawerLayout;
    private FrameLayout mDrawerContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_analog_chart_detail);
        initView();
    }

    private void initView() {

        unitId = getIntent().getStringExtra("unitId");
        URL = PreferenceManager.getInstance().getAnalogChart();

        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("模拟量曲线图");
        LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }
        });

        ImageView iv_filter = (ImageView) findViewById(R.id.iv_filter);
        iv_filter.setVisibility(View.VISIBLE);
        iv_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDrawerLayout.openDrawer(mDrawerContent);
            }
        });

        // This text shows until a chart is loaded, and tapping it opens the filter drawer just as
        // the filter icon does.
        tv_no_data = (TextView) findViewById(R.id.tv_no_data);
        tv_no_data.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDrawerLayout.openDrawer(mDrawerContent);
            }
        });

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Locking the right drawer closed blocks opening it by swipe, so it opens only through
        // openDrawer from the icon or the no-data text.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
        mDrawerContent = (FrameLayout) findViewById(R.id.drawer_content);

        FilterFragment filterFragment = new FilterFragment();
        filterFragment.setCloseMenuCallBack(this);
        FragmentManager manager = getSupportFragmentManager();
        // The fragment gets its starting range from these arguments, computed once here. For
        // example, if the screen is opened on the 15th, it gets the 14th 00:00 to the 16th 00:00.
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        bundle.putString("startTime", getBeginTime());
        bundle.putString("endTime", getEndTime());
        bundle.putString("unitId", unitId);
        filterFragment.setArguments(bundle);
        manager.beginTransaction().replace(R.id.drawer_content, filterFragment).commit();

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
                    DialogUtil.showDialog(AnalogCurveChartActivity.this, true, "正在加载...");
                }
            }

            // Every link loads in this same WebView rather than being handed elsewhere.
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

            // Resends POST data without asking, whereas the default client would not resend it.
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
     * Called by FilterFragment. typeId is ignored here, and label is sent as the deviceId query
     * parameter.
     */
    @Override
    public void confirmCallBack(String startTime, String endTime, String typeId, String label) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.label = label;
        showChart();
    }

    private void showChart() {
        tv_no_data.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        String url;
        // When both times are non-empty, the range is sent as beginTime and endTime. Otherwise the
        // URL carries only unitId and deviceId, for example base + "?&unitId=7&deviceId=" when the
        // label is empty.
        if (!startTime.equals("") && !endTime.equals("")) {
            url = URL + "?beginTime=" + startTime + "&endTime=" + endTime
                    + "&unitId=" + unitId + "&deviceId=" + label;
        } else {
            url = URL + "?&unitId=" + unitId + "&deviceId=" + label;
        }
        webView.loadUrl(url);
    }


    /**
     * Returns midnight at the start of tomorrow. Calendar is lenient by default, so on the last
     * day of a 31-day month, day + 1 is 32 and rolls over to the 1st of the next month at 00:00.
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
     * Returns midnight at the start of yesterday, except on the first of the month, where it keeps
     * today's midnight rather than stepping back into the previous month. For example, on the 15th
     * it gives the 14th 00:00, and on the 1st it gives the 1st 00:00.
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

    /**
     * Dismisses the dialog before the WebView is destroyed, because a load still in progress could
     * otherwise leave it open. stopLoading is called before destroy.
     */
    @Override
    protected void onDestroy() {
        DialogUtil.dismissDialog();
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
        }
        super.onDestroy();
    }
}
