/*
 * Lists one unit's upload-interruption records page by page. initView reads the unitId and title
 * extras, wires pull-to-refresh and load-more, and makes the first request. A refresh resets page
 * to 1 and a load-more increments it, and both then call getRecordList, which posts unitId, page
 * and pageSize as JSON. The callback either replaces or extends dataList, the list the adapter
 * shares, and then updates the title count and the empty view. On failure it steps page back, so
 * the next load-more asks for the same page again.
 */
package com.zenrilin.qhny.ui.analyse;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenrilin.qhny.R;
import com.zenrilin.qhny.adapter.UploadAdapter;
import com.zenrilin.qhny.base.BaseActivity;
import com.zenrilin.qhny.util.EscapeUtils;
import com.zenrilin.qhny.util.PreferenceManager;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;
import okhttp3.MediaType;

/**
 * The transmission records (upload interruptions) of one unit, paged by 20. Started from the home
 * and mine screens with unitId and title.
 */
public class UpLoadRecordActivity extends BaseActivity {

    private RefreshLayout refreshLayout;
    private TextView tv_no_data;
    private TextView tv_title;
    private ListView list_alarm;
    /**
     * The adapter holds this same list and onResponse clears or appends to it, so it must be
     * created before the adapter in initView.
     */
    private JSONArray dataList;
    private UploadAdapter adapter;
    private String unitId;
    private String title;
    /**
     * page is 1-based and sent as pageIndex. It is changed before each request and undone on
     * failure: a load-more from page 2 makes it 3, and an error puts it back to 2.
     */
    private int page = 1, pageSize = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_detail);
        initView();
    }

    private void initView() {
        dataList = new JSONArray();
        unitId = getIntent().getStringExtra("unitId");
        // the mine screen sends no title
        title = getIntent().getStringExtra("title") == null ? "上传中断记录" : getIntent().getStringExtra("title");
        tv_title = findViewById(R.id.tv_title);
        tv_title.setText(title);
        LinearLayout ll_back = findViewById(R.id.ll_back);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }
        });
        refreshLayout = findViewById(R.id.refreshLayout);
        // More rows load only when the user pulls up, not automatically when the list reaches its
        // end.
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshLayout) {
                // postDelayed with a delay of 0 runs the reload on a later pass of the UI thread's
                // message queue rather than inside the listener call.
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        page = 1;
                        getRecordList();
                    }
                }, 0);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(final RefreshLayout refreshLayout) {
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Incremented before the request, and rolled back both in onError and when
                        // IsSuccess is false.
                        page++;
                        getRecordList();
                    }
                }, 0);
            }
        });
        tv_no_data = findViewById(R.id.tv_no_data);
        list_alarm = findViewById(R.id.list_alarm);
        adapter = new UploadAdapter(this, dataList);
        list_alarm.setAdapter(adapter);
        getRecordList();
    }

    private void getRecordList() {
        // The progress dialog shown here is hidden first thing in both callbacks, through the
        // inherited dialog field.
        showProgress(true);
        JSONObject object = new JSONObject();
        object.put("unitId", unitId);
        object.put("pageIndex", page);
        object.put("pageSize", pageSize);
        OkHttpUtils.postString()
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getUpLoadRecordData())
                .content(object.toString())
                .mediaType(MediaType.parse("application/json; charset=UTF-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dialog.hide();
                        // Page 1 is never decremented, so page stays at least 1.
                        if (page > 1) page--;
                        // Both finish calls are made whichever gesture started the request, so the
                        // header or footer stops spinning in every case.
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                        showDialog(getResources().getString(R.string.request_failure));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        dialog.hide();
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                        JSONObject jsonObject = JSONObject.parseObject(response);
                        if (jsonObject.getBoolean("IsSuccess")) {
                            // a refresh replaces the list, a load-more appends the next page
                            if (page == 1) {
                                dataList.clear();
                            }
                            dataList.addAll(jsonObject.getJSONArray("Data"));
                            // The count comes from the server's AllCount, not from
                            // dataList.size(). For example, after two pages of 20 with AllCount
                            // 57, the list holds 40 rows and the title ends in "(共57条)".
                            tv_title.setText(title + "(共" + jsonObject.getString("AllCount") + "条)");
                            if (dataList.size() > 0) {
                                list_alarm.setVisibility(View.VISIBLE);
                                tv_no_data.setVisibility(View.GONE);
                            } else {
                                tv_no_data.setVisibility(View.VISIBLE);
                                list_alarm.setVisibility(View.GONE);
                            }
                            // Passes the same dataList the adapter already holds, so the adapter
                            // redraws from the updated contents.
                            adapter.setData(dataList);
                        } else {
                            if (page > 1) page--;
                            showDialog(EscapeUtils.unescape(jsonObject.getString("Message")));
                        }
                    }
                });
    }
}
