/*
 * Shows the web page named by the mUrl extra in a WebView, with JavaScript and zoom turned on,
 * under the title given by mTitle. A WebViewClient keeps every navigation inside this view and
 * shows a shared loading dialog from page start to page finish. Both callbacks skip their work
 * once the activity is finishing or destroyed. A filter icon opens a dropdown built from
 * workFaceList, and picking an entry only changes the title text. onDestroy closes the dialog and
 * tears down the WebView.
 */
package com.zenrilin.qhny.ui.staff;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenrilin.qhny.R;
import com.zenrilin.qhny.base.BaseActivity;
import com.zenrilin.qhny.bean.PopupInfo;
import com.zenrilin.qhny.util.DialogUtil;
import com.zenrilin.qhny.util.ForPxTp;

import java.util.List;

public class WebGISActivity extends BaseActivity {

    private TextView tv_title;
    private WebView webView;

    // 弹窗
    private PopupWindow pw_select_user;
    private RecordUserAdapter pw_adapter;
    private List<PopupInfo> workFaceList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_gis);

        initView();

    }

    private void initView() {
        String mTitle = getIntent().getStringExtra("mTitle");
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(mTitle);
        ((LinearLayout) findViewById(R.id.ll_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }
        });
        // The icon starts hidden, so its handler runs only if something makes it visible. The
        // dropdown is 120dp wide, converted to pixels.
        final ImageView ivFilter = (ImageView) findViewById(R.id.iv_filter);
        ivFilter.setVisibility(View.GONE);
        ivFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userSelect(ivFilter, ForPxTp.dip2px(WebGISActivity.this, 120));
            }
        });

        String url = getIntent().getStringExtra("mUrl");
        webView = (WebView) findViewById(R.id.wb_content);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // A color of 0 makes the view background fully transparent behind the page.
        webView.setBackgroundColor(0);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false); //隐藏放大缩小按钮
        // A wide viewport plus overview mode lets wide pages load zoomed out to fit the screen
        // width, and pinch zoom stays available while the zoom buttons stay hidden.
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportZoom(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        webView.loadUrl(url);

        webView.setWebViewClient(new WebViewClient() {
            // The link is loaded in this same WebView and true is returned, so navigation never
            // leaves the app for another browser.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Load callbacks can arrive after the activity has started finishing; returning
                // early keeps a dialog from being shown for, or dismissed from, a dead window.
                if (!isActivityEnable()) {
                    return;
                }
                // Redirects and frames can start several loads in a row, so the dialog is shown
                // only when it is not already up.
                if (!DialogUtil.isShowing()) {
                    DialogUtil.showDialog(WebGISActivity.this, true, "正在加载...");
                }
            }

            @Override
            public void onPageFinished(WebView view, String Url) {
                super.onPageFinished(view, Url);
                if (!isActivityEnable()) {
                    return;
                }
                DialogUtil.dismissDialog();
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Reject pages whose certificate fails validation
                if (handler != null) {
                    handler.cancel();
                }
            }

            @Override
            public void onFormResubmission(WebView view, Message dontResend, Message resend) {
                // A page reload that needs POST data resends it at once, without asking the user.
                resend.sendToTarget();
            }
        });

    }

    /**
     * A tap while the popup is open only closes it. Otherwise nothing happens unless workFaceList
     * has entries. The first use builds the view and adapter, and later uses only refresh the
     * adapter before showing it below the anchor view.
     */
    private void userSelect(View view, int width) {
        if (pw_select_user != null && pw_select_user.isShowing()) {
            pw_select_user.dismiss();
            return;
        }
        if (workFaceList != null && !workFaceList.isEmpty()) {
            if (pw_adapter == null) {
                pw_adapter = new RecordUserAdapter();
            }
            if (pw_select_user == null) {
                View loginItemsView = LayoutInflater.from(WebGISActivity.this).inflate(R.layout.pop_record_account, null);
                ListView listView = (ListView) loginItemsView.findViewById(R.id.huo_sdk_lv_pw);
                listView.setCacheColorHint(0);
                listView.setAdapter(pw_adapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        pw_select_user.dismiss();
                        PopupInfo popupInfo = workFaceList.get(position);
                        // Ids 1000, 1001 and 1002 each set a fixed title; any other id leaves the
                        // title as it is. The loaded page is never changed here.
                        if (popupInfo.id == 1001) {
                            tv_title.setText("安全监控GIS融合");
                        } else if (popupInfo.id == 1002) {
                            tv_title.setText("人员定位GIS融合");
                        } else if (popupInfo.id == 1000) {
                            tv_title.setText("GIS一张图");
                        }
                    }
                });

                pw_select_user = new PopupWindow(loginItemsView, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                pw_select_user.setBackgroundDrawable(new ColorDrawable(0x00000000));
                pw_select_user.setContentView(loginItemsView);
            } else {
                pw_adapter.notifyDataSetChanged();
            }

            pw_select_user.showAsDropDown(view, 0, 0);
        }
    }

    /**
     * Every method reads workFaceList live, so notifyDataSetChanged in userSelect picks up changes
     * to that list.
     */
    private class RecordUserAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return workFaceList.size();
        }

        @Override
        public Object getItem(int i) {
            return workFaceList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int index, View view, ViewGroup viewGroup) {
            // A recycled row keeps its holder in the view tag, so findViewById runs only when a
            // row is first inflated.
            ViewHolder viewHolder;
            if (view == null) {
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(WebGISActivity.this).inflate(R.layout.pop_record_account_list_item, null);
                viewHolder.tv_username = (TextView) view.findViewById(R.id.huo_sdk_tv_username);
                view.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            viewHolder.tv_username.setText(workFaceList.get(index).name);

            return view;
        }

        private class ViewHolder {
            TextView tv_username;
        }
    }

    public boolean isActivityEnable() {
        // isDestroyed exists only from API 17, so on older versions the activity is always
        // reported as usable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (isDestroyed() || isFinishing()) {
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    @Override
    protected void onDestroy() {
        // The shared dialog is closed before teardown so it does not outlive this window. Loading
        // is stopped before destroy so no pending page callback reaches a dead WebView.
        DialogUtil.dismissDialog();
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
        }
        super.onDestroy();
    }
}
