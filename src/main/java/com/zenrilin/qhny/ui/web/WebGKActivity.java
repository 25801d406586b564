/*
 * Draws the curve of a chosen parameter from a server page once the user has set the filters.
 * initView reads subSysId and unitId, sets the default time range from DateUtil.getLastDay to
 * DateUtil.getAfterDay, and opens the right-hand drawer with DeviceFilterFragment, passing it the
 * type, times, unitId and subSysId. It prepares the WebView but loads nothing, so the empty-data
 * text shows first. When the fragment calls confirmCallBack with the chosen times, device and
 * parameter, showChart hides that text and loads the curve URL built from these fields.
 */
package com.zenrilin.qhny.ui.web;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrilin.qhny.R;
import com.zenrilin.qhny.base.BaseActivity;
import com.zenrilin.qhny.fragment.device.DeviceFilterFragment;
import com.zenrilin.qhny.util.DateUtil;
import com.zenrilin.qhny.util.DialogUtil;
import com.zenrilin.qhny.util.PreferenceManager;

/**
 * 工况参数曲线: the curve of one parameter of an electro-mechanical device (belt, ventilation,
 * drainage, hoist), drawn by the server's page in a WebView. Device, parameter and time range are
 * chosen in DeviceFilterFragment in the right-hand drawer. Started by StaticAnalysisActivity with
 * "title", "unitName", "subSysId" and "unitId"; the twin of
 * ChangePassWordActivity.WebDLGKActivity for the power system.
 */
public class WebGKActivity extends BaseActivity implements DeviceFilterFragment.CloseMenuCallBack {
    private WebView webView;
    private TextView tv_no_data;
    private DrawerLayout mDrawerLayout;
    private FrameLayout mDrawerContent;
    /**
     * Both times start empty, are set to the default range in initView, and are replaced by each
     * confirm from the drawer.
     */
    private String startTime = "";
    private String endTime = "";
    /**
     * type stays "-1"; it is only passed to the filter fragment, and the deviceType the callback
     * returns is not stored.
     */
    private String type = "-1";
    private String unitId = "";
    /**
     * The "-1" default is overwritten by the subSysId extra in initView. If that extra is absent
     * the field becomes null, and string concatenation then writes "null" into the URL.
     */
    private String subSysId = "-1";
    private String deviceId = "";
    private String parameterId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_gk);
        initView();
    }

    private void initView() {
        subSysId = getIntent().getStringExtra("subSysId");
        unitId = getIntent().getStringExtra("unitId");
        startTime = DateUtil.getLastDay();
        endTime = DateUtil.getAfterDay();
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("工况参数曲线");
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
                // The filter icon is the only way the user can open the drawer, because swiping is
                // locked.
                mDrawerLayout.openDrawer(mDrawerContent);
            }
        });
        tv_no_data = (TextView) findViewById(R.id.tv_no_data);
        tv_no_data.setVisibility(View.VISIBLE);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // LOCK_MODE_LOCKED_CLOSED on the right edge stops the user from swiping the drawer open,
        // while openDrawer calls in code still work.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
        mDrawerContent = (FrameLayout) findViewById(R.id.drawer_content);
        // The drawer opens straight away, so a device is chosen before any chart is drawn.
        mDrawerLayout.openDrawer(mDrawerContent);
        DeviceFilterFragment filterFragment = new DeviceFilterFragment();
        filterFragment.setCloseMenuCallBack(this);
        FragmentManager fm = getSupportFragmentManager();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        bundle.putString("startTime", startTime);
        bundle.putString("endTime", endTime);
        bundle.putString("unitId", unitId);
        bundle.putString("subSysId", subSysId);
        filterFragment.setArguments(bundle);
        // replace leaves the drawer container holding only this filter fragment.
        fm.beginTransaction().replace(R.id.drawer_content, filterFragment).commit();
        // 初始化WebView控件
        webView = (WebView) findViewById(R.id.webView_chart);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.getSettings().setJavaScriptEnabled(true);
        // A color of 0 is fully transparent, so the layout's background shows behind the chart
        // page.
        webView.setBackgroundColor(0);
        webView.getSettings().setBuiltInZoomControls(true);//支持缩放
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        // SINGLE_COLUMN layout arranges the page's content in one column.
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {//证书校验失败时中止加载
                if (handler != null) {
                    handler.cancel();
                }
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                super.onPageStarted(webView, url, bitmap);
                // Only one loading dialog is open at a time, even when one load starts another.
                if (!DialogUtil.isShowing()) {
                    DialogUtil.showDialog(WebGKActivity.this, true, "正在加载...");
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL in this same view and returning true keeps navigation inside the
                // chart view.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                DialogUtil.dismissDialog();
            }
        });
    }

    @Override
    public void confirmCallBack(String strTime, String endTime, String deviceId, String parameterId, String deviceType) {
        this.startTime = strTime;
        this.endTime = endTime;
        this.deviceId = deviceId;
        this.parameterId = parameterId;
        showChart();
    }

    private void showChart() {
        tv_no_data.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        // Values are joined without encoding. With subSysId S, unitId U, deviceId D and
        // parameterId P, the query reads SubSysId=S&UnitId=U&DeviceId=D&ParameterId=P, followed by
        // BeginTime and EndTime exactly as the filter returned them.
        String path = PreferenceManager.getInstance().getServerAddress() + "/ElectroMechanical/CallParameterHistoryCurveStatus?" +
                "SubSysId=" + subSysId + "&UnitId=" + unitId + "&DeviceId=" + deviceId + "&ParameterId=" + parameterId + "&BeginTime=" + startTime + "&EndTime=" + endTime;
        webView.loadUrl(path);
    }

    @Override
    protected void onDestroy() {
        DialogUtil.dismissDialog();
        // The null check covers a WebView that initView never reached.
        if (webView != null) {
            // stopLoading stops any curve load still in progress before the view is destroyed.
            webView.stopLoading();
            webView.destroy();
        }
        super.onDestroy();
    }
}
