/*
 * Lets a signed-in user change their password, and in a nested activity shows a parameter history
 * curve page in a WebView. The outer activity checks the three password fields in a fixed order
 * and then posts the old and new passwords with the stored user id as JSON. On success it removes
 * the auto-login tag, finishes every activity tracked by AppManager and opens the login screen.
 * The nested WebDLGKActivity opens a filter drawer on start. When its fragment calls
 * confirmCallBack, the chosen times, device and parameter are stored in fields, and showChart
 * builds and loads the chart URL from them.
 */
package com.zenrilin.qhny.ui.setting;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zenrilin.qhny.R;
import com.zenrilin.qhny.base.BaseActivity;
import com.zenrilin.qhny.fragment.device.DLFilterFragment;
import com.zenrilin.qhny.ui.login.LoginActivity;
import com.zenrilin.qhny.util.AppManager;
import com.zenrilin.qhny.util.DateUtil;
import com.zenrilin.qhny.util.DialogUtil;
import com.zenrilin.qhny.util.EscapeUtils;
import com.zenrilin.qhny.util.PreferenceManager;
import com.zenrilin.qhny.util.StringUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.MediaType;

public class ChangePassWordActivity extends BaseActivity {
    private EditText edt_old_psd;
    private EditText edt_new_psd;
    private EditText edt_repeat_psd;
    private CheckBox cb_new_password;
    private CheckBox cb_repeat_password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered with AppManager so that finishAllActivity, called after a successful change,
        // also closes this screen.
        AppManager.getAppManager().addActivity(this);
        setContentView(R.layout.activity_change_password);
        initView();
    }

    private void initView() {
        edt_old_psd = (EditText) findViewById(R.id.edt_old_psd);
        edt_new_psd = (EditText) findViewById(R.id.edt_new_psd);
        edt_repeat_psd = (EditText) findViewById(R.id.edt_repeat_psd);
        cb_new_password = (CheckBox) findViewById(R.id.cb_new_password);
        cb_new_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked masks the new password and unchecked shows it as plain text. Swapping
                // the transformation method moves the cursor, so the selection is put back at the
                // end of the text each time.
                if (cb_new_password.isChecked()) {
                    edt_new_psd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    Spannable spanText = edt_new_psd.getText();
                    if (spanText instanceof Spannable) {
                        Selection.setSelection(spanText, spanText.length());
                    }
                } else {
                    edt_new_psd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    Spannable spanText = edt_new_psd.getText();
                    if (spanText instanceof Spannable) {
                        Selection.setSelection(spanText, spanText.length());
                    }
                }
            }
        });
        cb_repeat_password = (CheckBox) findViewById(R.id.cb_repeat_password);
        cb_repeat_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same show/hide toggle as the new-password box, applied to the repeat field.
                if (cb_repeat_password.isChecked()) {
                    edt_repeat_psd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    Spannable spanText = edt_repeat_psd.getText();
                    if (spanText instanceof Spannable) {
                        Selection.setSelection(spanText, spanText.length());
                    }
                } else {
                    edt_repeat_psd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    Spannable spanText = edt_repeat_psd.getText();
                    if (spanText instanceof Spannable) {
                        Selection.setSelection(spanText, spanText.length());
                    }
                }
            }
        });
        Button btn_change_psw = (Button) findViewById(R.id.btn_change_psw);
        btn_change_psw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String old_psd = edt_old_psd.getText().toString();
                String new_psd = edt_new_psd.getText().toString();
                String repeat_psd = edt_repeat_psd.getText().toString();
                // Checks run in a fixed order and stop at the first failure with a toast: empty
                // old, empty new, empty repeat, new-password format, then equality. The old
                // password is only checked for being empty. A new password "abc" with a different
                // repeat reports the format error, not the mismatch.
                if (StringUtil.isEmpty(old_psd)) {
                    toast("旧密码不能为空！");
                    return;
                }
                if (StringUtil.isEmpty(new_psd)) {
                    toast("新密码不能为空！");
                    return;
                }
                if (StringUtil.isEmpty(repeat_psd)) {
                    toast("重复密码不能为空！");
                    return;
                }
                if (!isPassword(new_psd)) {
                    toast("新密码格式有误！");
                    return;
                }
                if (!new_psd.equals(repeat_psd)) {
                    toast("新密码输入不一致！");
                    return;
                }
                // The user id is read from the user info held by PreferenceManager when the button
                // is tapped.
                changePassWord(PreferenceManager.getInstance().getUserInfo().getId(), old_psd, new_psd);
            }
        });
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("修改密码");
        LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing uses the reverse slide pair (left_in/right_out).
                finish();
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }
        });
    }


    /**
     * Sends the request asynchronously, and both callbacks call dialog.hide() before showing any
     * result. For user 7 the body is {"oldPwd":"…","userId":7,"newPwd":"…"}, posted to the URL
     * returned by PreferenceManager.changePassword().
     */
    private void changePassWord(int userId, String oldPwd, String newPwd) {
        showProgress(true);
        //创建请求参数
        JSONObject params = new JSONObject();
        params.put("oldPwd", oldPwd);
        params.put("userId", userId);
        params.put("newPwd", newPwd);
        //发起请求
        OkHttpUtils.postString()
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .addHeader("deviceid", "")
                .addHeader("token", "")
                .url(PreferenceManager.getInstance().changePassword())
                .content(params.toString())
                .mediaType(MediaType.parse("application/json; charset=UTF-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Reached on a network or HTTP failure, which shows the generic
                        // request_failure text.
                        dialog.hide();
                        showDialog(getResources().getString(R.string.request_failure));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        dialog.hide();
                        JSONObject jObject = JSONObject.parseObject(response);
                        // The server reports its outcome in IsSuccess. On success the auto-login
                        // tag is removed before all tracked activities are finished, and
                        // LoginActivity is then started from this activity's context.
                        if (jObject.getBoolean("IsSuccess")) {
                            toast("密码修改成功！");
                            PreferenceManager.getInstance().removeAutoLoginTag();
                            AppManager.getAppManager().finishAllActivity();
                            startActivity(new Intent(ChangePassWordActivity.this, LoginActivity.class));
                        } else {
                            // On failure the server's Message text goes through
                            // EscapeUtils.unescape before it is shown.
                            showDialog(EscapeUtils.unescape(jObject.getString("Message")));
                        }
                    }
                });
    }

    /**
     * Shows a parameter curve page in a WebView, filtered through a DLFilterFragment in a
     * right-side drawer. It implements CloseMenuCallBack so the fragment can hand back the chosen
     * range, device and parameter.
     */
    public static class WebDLGKActivity extends BaseActivity implements DLFilterFragment.CloseMenuCallBack {
        private WebView webView;
        private TextView tv_no_data;
        private DrawerLayout mDrawerLayout;
        private FrameLayout mDrawerContent;
        /**
         * Filter state. unitId and subSysId come from the launching Intent. The times start from
         * DateUtil and are replaced by confirmCallBack. CodeNo and type are not reassigned in this
         * class.
         */
        private String label = "";
        private String startTime = "";
        private String endTime = "";
        private String type = "-1";
        private String unitId = "";
        private String URL = "";
        private String subSysId = "-1";
        private String CodeNo = "-1";
        private String deviceId = "500";
        private String parameterId = "470";
        private String deviceType = "";

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_web_gk);
            initView();
        }

        private void initView() {
            // unitId and subSysId are forwarded both to the filter fragment and into the chart
            // URL.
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
            // The listener reads mDrawerLayout and mDrawerContent, which are assigned further down
            // in initView; both are set by the time a click can arrive.
            iv_filter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mDrawerLayout.openDrawer(mDrawerContent);
                }
            });
            tv_no_data = (TextView) findViewById(R.id.tv_no_data);
            // showChart hides this label and makes the WebView visible once a filter is confirmed.
            tv_no_data.setVisibility(View.VISIBLE);
            mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
            // Locked closed blocks swipe gestures on the right drawer, but openDrawer calls still
            // work. The drawer therefore opens here at start and again through the filter icon.
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
            mDrawerContent = (FrameLayout) findViewById(R.id.drawer_content);
            mDrawerLayout.openDrawer(mDrawerContent);
            DLFilterFragment filterFragment = new DLFilterFragment();
            filterFragment.setCloseMenuCallBack(this);
            FragmentManager fm = getSupportFragmentManager();
            // The fragment receives the initial filter values through its arguments; type is
            // always "-1" here.
            Bundle bundle = new Bundle();
            bundle.putString("type", type);
            bundle.putString("startTime", startTime);
            bundle.putString("endTime", endTime);
            bundle.putString("unitId", unitId);
            bundle.putString("subSysId", subSysId);
            filterFragment.setArguments(bundle);
            // commit schedules the transaction, so the fragment attaches after initView returns.
            fm.beginTransaction().replace(R.id.drawer_content, filterFragment).commit();
            // 初始化WebView控件
            webView = (WebView) findViewById(R.id.webView_chart);
            webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            webView.getSettings().setJavaScriptEnabled(true);
            // Color 0 is fully transparent, so the layout behind the WebView shows until the page
            // paints.
            webView.setBackgroundColor(0);
            webView.getSettings().setBuiltInZoomControls(true);//支持缩放
            webView.getSettings().setDisplayZoomControls(false);
            // A wide viewport with overview mode lets the page lay out at its own width and then
            // scale to fit the screen. Zoom works by pinch only, because the display controls are
            // off.
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            webView.setWebViewClient(new WebViewClient(){
                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {//证书校验失败时中止加载
                    if(handler != null){
                        handler.cancel();
                    }
                }
                @Override
                public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                    super.onPageStarted(webView, url, bitmap);
                    // The guard keeps a single loading dialog even when several page starts occur,
                    // for example across redirects.
                    if(!DialogUtil.isShowing()){
                        DialogUtil.showDialog(WebDLGKActivity.this,true,"正在加载...");
                    }
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Every navigation stays inside this WebView; returning true tells WebView the
                    // app handled the URL.
                    view.loadUrl(url);
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // Pairs with the dialog shown in onPageStarted.
                    DialogUtil.dismissDialog();
                }

                @Override
                public void onFormResubmission(WebView view, Message dontResend, Message resend) {
                    // Re-posts form data without asking the user when a page that came from a POST
                    // is reloaded.
                    resend.sendToTarget();
                }

                @Override
                public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                    // Both intercept overrides defer to the default, so resources load normally.
                    return super.shouldInterceptRequest(view, url);
                }

                @Override
                public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                    return super.shouldInterceptRequest(view, request);
                }
            });
        }

        @Override
        public void confirmCallBack(String strTime, String endTime,String deviceId, String parameterId,String deviceType) {
            this.startTime = strTime;
            this.endTime = endTime;
            this.deviceId = deviceId;
            this.parameterId = parameterId;
            this.deviceType = deviceType;
            showChart();
        }

        /**
         * deviceType "1000" selects the PowerRecordLine page, which takes CodeNo; any other value
         * selects the history-curve page, which takes SubSysId instead. Example with unitId "12",
         * deviceId "500", parameterId "470" and deviceType "1000": server +
         * "/PowerMonitoring/PowerRecordLine?CodeNo=-1&UnitId=12&DeviceId=500&ParameterId=470&BeginTime=…&EndTime=…".
         */
        private void showChart() {
            tv_no_data.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            String path = "";
            if (deviceType.equals("1000")) {
                path = PreferenceManager.getInstance().getServerAddress() + "/PowerMonitoring/PowerRecordLine?" +
                        "CodeNo="+ CodeNo + "&UnitId=" + unitId + "&DeviceId=" + deviceId + "&ParameterId=" + parameterId + "&BeginTime=" + startTime + "&EndTime=" + endTime;
            } else {
                path = PreferenceManager.getInstance().getServerAddress() + "/ElectroMechanical/CallParameterHistoryCurveStatus?" +
                        "SubSysId=" + subSysId + "&UnitId=" + unitId + "&DeviceId=" + deviceId + "&ParameterId=" + parameterId + "&BeginTime=" + startTime + "&EndTime=" + endTime;
            }
            webView.loadUrl(path);
        }

        @Override
        protected void onDestroy() {
            // Dismisses any loading dialog still open so it does not outlive the activity. It then
            // stops and destroys the WebView before the base class tears down.
            DialogUtil.dismissDialog();
            if (webView != null) {
                webView.stopLoading();
                webView.destroy();
            }
            super.onDestroy();
        }
    }


    /**
     * Requires at least 8 characters, with at least one lowercase letter, one uppercase letter,
     * one digit and one of @#~^$!_%*?&. No other characters are allowed. "Abcdef1!" matches;
     * "abcdef1!" fails for lack of an uppercase letter, and "Abcdef1." fails because "." is not in
     * the allowed set.
     */
    private boolean isPassword(String str) {
        Pattern pt = Pattern.compile("^(?=.*[a-z])(?=.*[A-Z])(?=.*\\d)(?=.*[@#~^$!_%*?&])[A-Za-z\\d@#~^$!_%*?&]{8,}$");
        Matcher mt = pt.matcher(str);
        return mt.matches();
    }
}
