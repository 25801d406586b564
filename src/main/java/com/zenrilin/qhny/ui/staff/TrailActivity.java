/*
 * Shows one staff member's trail records as a paged list, fetched by POSTing a JSON query to the
 * track-detail address from PreferenceManager. Unit, staff and time range come from the launching
 * Intent and stay fixed, so only pageIndex changes between requests. getTrailDetail loads page 1
 * on start and on pull-to-refresh and replaces the list. loadMoreData fetches the next page and
 * appends it to the same dataList the adapter shows. Both reply handlers hide the base class
 * dialog and close the refresh layout's indicator before reading the reply.
 */
package com.zenrilin.qhny.ui.staff;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenrilin.qhny.R;
import com.zenrilin.qhny.adapter.TrailAdapter;
import com.zenrilin.qhny.base.BaseActivity;
import com.zenrilin.qhny.util.AppManager;
import com.zenrilin.qhny.util.EscapeUtils;
import com.zenrilin.qhny.util.PreferenceManager;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;
import okhttp3.MediaType;

public class TrailActivity extends BaseActivity {
    private ListView list_trail;
    private RefreshLayout refreshLayout;
    private TextView tv_no_data;
    /**
     * department and name start empty and are only forwarded to the search screen; downTime and
     * passTime are the range bounds, sent as beginDate and endDate.
     */
    private String department = "", unitId, downTime, passTime, name = "", staffId = "";
    private TrailAdapter adapter;
    /**
     * Rows shown by the adapter: a first-page reply replaces them wholesale, and later pages
     * extend them in place.
     */
    private JSONArray dataList;
    /**
     * pageIndex is 1-based, and each request asks for pageSize rows of that page.
     */
    private int pageIndex = 1, pageSize = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trail);
        AppManager.getAppManager().addActivity(this);
        initView();
    }

    private void initView() {
        dataList = new JSONArray();
        unitId = getIntent().getStringExtra("unitId");
        staffId = getIntent().getStringExtra("staffId");
        downTime = getIntent().getStringExtra("downTime");
        passTime = getIntent().getStringExtra("passTime");
        tv_no_data = findViewById(R.id.tv_no_data);
        TextView tv_title = findViewById(R.id.tv_title);
        String staffName = getIntent().getStringExtra("staffName");
        tv_title.setText(staffName + "轨迹明细");
        LinearLayout ll_back = findViewById(R.id.ll_back);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }
        });
        ImageView iv_filter = findViewById(R.id.iv_filter);
        // The filter icon is hidden, so its listener below cannot fire while the icon stays GONE.
        iv_filter.setVisibility(View.GONE);
        iv_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(TrailActivity.this, TrailSearchActivity.class);
                intent.putExtra("type", "1");
                intent.putExtra("department", department);
                intent.putExtra("unitId", unitId);
                intent.putExtra("name", name);
                intent.putExtra("staffId", staffId);
                startActivityForResult(intent, 110);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });
        refreshLayout = findViewById(R.id.refreshLayout);
        // More rows load only on an explicit pull-up, not when the list scrolls to its end.
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout refresh) {
                // The reload runs one second later, posted on the layout's own view, which puts it
                // on the main thread.
                refresh.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Resetting to page 1 makes the reply replace the list rather than add to
                        // it.
                        pageIndex = 1;
                        getTrailDetail(unitId, staffId, downTime, passTime);
                    }
                }, 1000);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(final RefreshLayout refreshlayout) {
                refreshlayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The page is advanced before the request so loadMoreData sends the new
                        // index, and its error path steps it back. Example: with pages 1 and 2
                        // loaded, a pull-up sends pageIndex 3, and a network error returns it to
                        // 2.
                        pageIndex = pageIndex + 1;
                        loadMoreData(unitId, staffId, downTime, passTime);
                    }
                }, 1000);
            }
        });
        list_trail = findViewById(R.id.list_trail);
        adapter = new TrailAdapter(this, dataList);
        list_trail.setAdapter(adapter);
        // First load on creation, using the extras read above.
        getTrailDetail(unitId, staffId, downTime, passTime);
    }


    /**
     * Fetches page pageIndex for the given range and replaces the whole list with the reply's Data
     * array.
     */
    private void getTrailDetail(String unitId, String staffId, String begin, String end) {
        showProgress(true);
        JSONObject obj = new JSONObject();
        obj.put("unitId", unitId);
        obj.put("staffId", staffId);
        obj.put("beginDate", begin);
        obj.put("endDate", end);
        obj.put("pageIndex", pageIndex);
        obj.put("pageSize", pageSize);
        // The body is the JSON object serialized as text, sent with a JSON UTF-8 media type.
        OkHttpUtils.postString().addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getTrackDetail())
                .content(obj.toString())
                .mediaType(MediaType.parse("application/json; charset=UTF-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dialog.hide();
                        refreshLayout.finishRefresh();
                        showDialog(getResources().getString(R.string.request_failure));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        dialog.hide();
                        refreshLayout.finishRefresh();
                        JSONObject obj = JSONObject.parseObject(response);
                        boolean status = obj.getBoolean("IsSuccess");
                        if (status) {
                            // The reply's array becomes the shared list, so later loadMoreData
                            // calls append to it.
                            dataList = obj.getJSONArray("Data");
                            adapter.setData(dataList);
                            // An empty first page swaps the list out for the no-data label.
                            if (dataList.size() > 0) {
                                list_trail.setVisibility(View.VISIBLE);
                                tv_no_data.setVisibility(View.GONE);
                            } else {
                                tv_no_data.setVisibility(View.VISIBLE);
                                list_trail.setVisibility(View.GONE);
                            }
                        } else {
                            // When IsSuccess is false, the server's Message is unescaped through
                            // EscapeUtils and shown in a dialog.
                            showDialog(EscapeUtils.unescape(obj.getString("Message")));
                        }
                    }
                });
    }

    /**
     * Sends the same query as getTrailDetail for the already advanced pageIndex and adds the
     * returned rows to the end.
     */
    private void loadMoreData(String unitId, String staffId, String begin, String end) {
        showProgress(false);
        JSONObject obj = new JSONObject();
        obj.put("unitId", unitId);
        obj.put("staffId", staffId);
        obj.put("beginDate", begin);
        obj.put("endDate", end);
        obj.put("pageIndex", pageIndex);
        obj.put("pageSize", pageSize);
        OkHttpUtils.postString().addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getTrackDetail())
                .content(obj.toString())
                .mediaType(MediaType.parse("application/json; charset=UTF-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dialog.hide();
                        refreshLayout.finishLoadMore();
                        // Undoes the increment made before the request, so the next pull-up asks
                        // for the failed page again.
                        pageIndex = pageIndex - 1;
                        showDialog(getResources().getString(R.string.request_failure));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        dialog.hide();
                        refreshLayout.finishLoadMore();
                        JSONObject obj = JSONObject.parseObject(response);
                        boolean status = obj.getBoolean("IsSuccess");
                        if (status) {
                            JSONArray array = obj.getJSONArray("Data");
                            // Appends to the list the adapter already holds and passes it back;
                            // the empty-state views are left as they were.
                            dataList.addAll(array);
                            adapter.setData(dataList);
                        } else {
                            showDialog(EscapeUtils.unescape(obj.getString("Message")));
                        }
                    }
                });
    }

}
