/*
 * Shows a switch-state chart for one unit as a web page in a WebView, with a right-side drawer
 * that holds FilterFragment. initView gives the fragment the chart type, a default time window
 * from getBeginTime and getEndTime, and the unitId. The chart loads only after the fragment calls
 * confirmCallBack, which stores the chosen times and label and lets showChart build the page URL.
 * The WebViewClient keeps navigation inside the view, shows a loading dialog while a page loads,
 * and cancels loads that hit certificate errors. onDestroy closes the dialog and releases the
 * WebView.
 */
package com.zenrilin.qhny.ui.safety;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import java.util.Date;

/**
 * 开关量状态数据图
 */
public class SwitchBarMapActivity extends BaseActivity implements FilterFragment.CloseMenuCallBack {


    private TextView tv_no_data;
    private WebView webView;
    /**
     * Chart type passed to FilterFragment through its arguments.
     */
    private String type = "2000";//统计类型
    private String unitId;
    /**
     * Filter value sent as the deviceId query parameter; empty until the first confirm.
     */
    private String label = "";
    private String startTime;//开始时间显示
    private String endTime;//结束时间显示
    private DrawerLayout mDrawerLayout;//侧边栏布局
    private FrameLayout mDrawerContent;//侧边栏布局
    /**
     * Base chart address from PreferenceManager; showChart appends the query string to it.
     */
    private String URL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chart_switch_bar);

        initView();
    }

    /**
     * 初始化View
     */
    private void initView() {
        Intent intent = getIntent();
        unitId = intent.getStringExtra("unitId");
        URL = PreferenceManager.getInstance().getSwitchChart();

        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText("开关量状态图");

        LinearLayout ll_back = findViewById(R.id.ll_back);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }
        });

        ImageView iv_filter = findViewById(R.id.iv_filter);
        iv_filter.setVisibility(View.VISIBLE);
        iv_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This listener and the one below use mDrawerLayout, which is assigned a few lines
                // later. That works because they run only on a later click.
                mDrawerLayout.openDrawer(mDrawerContent);
            }
        });

        tv_no_data = findViewById(R.id.tv_no_data);
        tv_no_data.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawerLayout.openDrawer(mDrawerContent);
            }
        });

        mDrawerLayout = findViewById(R.id.drawer_layout);
        // Locked closed stops the drawer from opening by swipe, so it opens only through
        // openDrawer from the filter icon or the no-data text.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
        mDrawerContent = (FrameLayout) findViewById(R.id.drawer_content);
        FilterFragment filterFragment = new FilterFragment();
        filterFragment.setCloseMenuCallBack(this);
        FragmentManager fragmentManager = getSupportFragmentManager();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        bundle.putString("startTime", getBeginTime());
        bundle.putString("endTime", getEndTime());
        bundle.putString("unitId", unitId);
        filterFragment.setArguments(bundle);
        // replace keeps a single FilterFragment in the drawer container.
        fragmentManager.beginTransaction().replace(R.id.drawer_content, filterFragment).commit();
        webView = findViewById(R.id.webView_chart);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.getSettings().setJavaScriptEnabled(true);
        //设置背景颜色 透明
        webView.setBackgroundColor(Color.argb(0, 0, 0, 0));
        //启用内置缩放
        webView.getSettings().setBuiltInZoomControls(true);
        //隐藏缩放控件
        webView.getSettings().setDisplayZoomControls(false);
        // A wide viewport with overview mode fits the page width to the screen on load. Pinch zoom
        // stays available while the on-screen zoom buttons are hidden.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                           SslError error) {//证书校验失败时拒绝加载
                if (handler != null) {
                    handler.cancel();
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The check keeps a second dialog from stacking when a new page starts before the
                // previous one has finished.
                if (!DialogUtil.isShowing()) {
                    DialogUtil.showDialog(SwitchBarMapActivity.this, true, "正在加载...");
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {//跳转的事件
                // Loading the URL here and returning true keeps every link inside this WebView.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Closes the dialog for each finished page, whether or not that page opened it.
                DialogUtil.dismissDialog();
            }

            @Override
            public void onFormResubmission(WebView view, Message dontResend, Message resend) {
                // Resends the form data instead of taking the default behaviour, which does not
                // resend.
                resend.sendToTarget();
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // Both interceptors defer to the default, so every request loads normally.
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return super.shouldInterceptRequest(view, request);
            }


        });
    }


    @Override
    public void confirmCallBack(String startTime, String endTime, String typeId, String label) {
        // Stores the chosen window and label first, because showChart reads these fields.
        this.startTime = startTime;
        this.endTime = endTime;
        this.label = label;
        showChart();
    }

    /**
     * 显示报表数据
     */
    private void showChart() {
        tv_no_data.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        String url;
        // When both times are non-empty the query is ?beginTime=…&endTime=…&unitId=…&deviceId=…;
        // if either is empty, only unitId and deviceId are sent.
        if (!startTime.equals("") && !endTime.equals("")) {
            url = URL + "?beginTime=" + startTime + "&endTime=" + endTime + "&unitId=" + unitId + "&deviceId=" + label;
        } else {
            url = URL + "?&unitId=" + unitId + "&deviceId=" + label;

        }
        webView.loadUrl(url);
    }

    /**
     * 获取结束时间
     */
    private String getEndTime() {
        // Builds midnight at the start of tomorrow. Calendar's lenient set rolls day+1 past the
        // month's end, so the 31st of a 31-day month gives the 1st of the next month at 00:00, and
        // the last day of December gives the first day of the next year.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Calendar calendar = Calendar.getInstance();
        int day = calendar.get(Calendar.DATE);
        Calendar endCalendar = Calendar.getInstance();
        endCalendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                (day + 1), 0, 0, 0);
        Date endDate = endCalendar.getTime();
        return format.format(endDate);
    }

    /**
     * 获取开始时间
     */
    private String getBeginTime() {
        // Builds midnight yesterday, except on the 1st, where it uses midnight today so the start
        // stays in the current month. Together with getEndTime this gives a two-day default
        // window, for example 14th 00:00 to 16th 00:00 on the 15th, or one day on the 1st.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Calendar calendar = Calendar.getInstance();
        int day = calendar.get(Calendar.DATE);
        Calendar beginCalendar = Calendar.getInstance();
        //设置开始时间
        if (day == 1) {
            beginCalendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    day, 0, 0, 0);
        } else {
            beginCalendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    (day - 1), 0, 0, 0);
        }
        Date beginDate = beginCalendar.getTime();
        return format.format(beginDate);
    }

    @Override
    protected void onDestroy() {
        // Closes any loading dialog left open by an unfinished page, then stops and destroys the
        // WebView before super.onDestroy.
        DialogUtil.dismissDialog();
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
        }
        super.onDestroy();
    }
}
