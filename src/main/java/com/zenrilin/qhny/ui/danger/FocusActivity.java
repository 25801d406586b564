/*
 * Shows a paged list of a unit's key-focus monitoring items, with pull-to-refresh and load-more.
 * initView reads unitId and unitName from the intent and the user and region IDs from
 * PreferenceManager, then requests page 1. Both requests post unitId, userId, regionId, pageIndex
 * and pageSize as a JSON body to the same focus-data URL. getFocusData replaces dataList with the
 * returned page and toggles the empty-state text, while loadMoreData appends the next page. A row
 * tap or the adapter's number callback opens device details with the row's JSON, and the property
 * callback opens a chart for the row's device.
 */
package com.zenrilin.qhny.ui.danger;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenrilin.qhny.R;
import com.zenrilin.qhny.adapter.DetectionAdapter;
import com.zenrilin.qhny.base.BaseActivity;
import com.zenrilin.qhny.ui.safety.ChartDetailActivity;
import com.zenrilin.qhny.ui.safety.DeviceDetailActivity;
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
 * Implements the adapter's ItemClickListener so the adapter can report taps on parts of a row by
 * their position in dataList.
 */
public class FocusActivity extends BaseActivity implements DetectionAdapter.ItemClickListener {


    private ListView detectionList;
    private DetectionAdapter adapter;

    /**
     * Shared by the adapter and every click handler. Positions reported by the list and adapter
     * index into it, so it must stay in step with what adapter.setData last received.
     */
    private JSONArray dataList;


    private String unitId;
    /**
     * pageIndex is 1-based. Refresh resets it to 1 and load-more increments it before the request,
     * so the body carries the page being asked for.
     */
    private int pageIndex = 1, pageSize = 20;
    /**
     * These defaults are overwritten in initView before any request is made.
     */
    private int userId = 1, regionId = 63;

    private TextView tv_no_data;
    private RefreshLayout refreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_real_time_data);
        initView();
    }

    private void initView() {
        // Created empty so the adapter has a non-null list before the first response arrives.
        dataList = new JSONArray();

        unitId = getIntent().getStringExtra("unitId");
        userId = PreferenceManager.getInstance().getUserInfo().getId();
        regionId = PreferenceManager.getInstance().getRegionId();
        String unitName = getIntent().getStringExtra("unitName");

        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText(unitName + "重点关注");
        LinearLayout ll_back = findViewById(R.id.ll_back);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }
        });

        ImageView iv_filter = findViewById(R.id.iv_filter);
        // The filter icon is hidden and its listener does nothing on this screen.
        iv_filter.setVisibility(View.GONE);
        iv_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        tv_no_data = findViewById(R.id.tv_no_data);
        detectionList = findViewById(R.id.address_list);
        adapter = new DetectionAdapter(this, dataList);
        adapter.setItemClickListener(this);
        detectionList.setAdapter(adapter);
        // A row tap sends the whole row object as JSON text under "content", the same extra that
        // numberCallBack uses.
        detectionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(FocusActivity.this, DeviceDetailActivity.class);
                intent.putExtra("content", dataList.getJSONObject(position).toJSONString());
                startActivity(intent);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setEnableAutoLoadMore(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Posting with zero delay runs the reload on a later pass of the UI thread's
                // message loop rather than inside the refresh callback itself.
                refreshlayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Refresh always restarts from the first page; whatever load-more had
                        // accumulated is dropped when the response replaces dataList.
                        pageIndex = 1;
                        getFocusData(unitId, userId, regionId);
                    }
                }, 0);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Incremented before the request, and loadMoreData's error path decrements
                        // it again. For example, with pages 1 and 2 shown, a failed request for
                        // page 3 leaves pageIndex at 2, so the next load-more asks for page 3
                        // again.
                        pageIndex++;
                        loadMoreData(unitId, userId, regionId);
                    }
                }, 0);
            }
        });

        getFocusData(unitId, userId, regionId);

    }

    @Override
    public void numberCallBack(int position) {
        Intent intent = new Intent(this, DeviceDetailActivity.class);
        intent.putExtra("content", dataList.getJSONObject(position).toJSONString());
        startActivity(intent);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    @Override
    public void propertyCallBack(int position) {
        // isType is true only when TypeId is present and begins with "1": "101" gives true, while
        // "201" or a missing TypeId gives false.
        boolean isType = dataList.getJSONObject(position).getString("TypeId") != null && dataList.getJSONObject(position).getString("TypeId").startsWith("1");
        String deviceId = dataList.getJSONObject(position).getString("DeviceId");
        // The row's own UnitId is sent, and it can differ from this screen's unitId field.
        String unitId = dataList.getJSONObject(position).getString("UnitId");

        Intent intent = new Intent(FocusActivity.this, ChartDetailActivity.class);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("unitId", unitId);
        intent.putExtra("type", isType);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Loads the page given by pageIndex and replaces the whole list. The refresh indicator is
     * finished in both callbacks, so it stops whatever the outcome.
     */
    private void getFocusData(String unitId, int userId, int regionId) {
        showProgress(true);
        JSONObject params = new JSONObject();
        params.put("unitId", unitId);
        params.put("userId", userId);
        params.put("regionId", regionId);
        params.put("pageIndex", pageIndex);
        params.put("pageSize", pageSize);
        OkHttpUtils
                .postString()
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getFocusData())
                .content(params.toString())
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
                        JSONObject json = JSONObject.parseObject(response);
                        if (json.getBoolean("IsSuccess")) {
                            // The list is replaced, not merged, so the adapter is handed the new
                            // array and row positions refer to it from here on.
                            dataList = json.getJSONArray("Data");
                            // An empty page hides the list and shows the no-data text instead.
                            if (dataList.size() > 0) {
                                tv_no_data.setVisibility(View.GONE);
                                detectionList.setVisibility(View.VISIBLE);
                            } else {
                                tv_no_data.setVisibility(View.VISIBLE);
                                detectionList.setVisibility(View.GONE);
                            }
                            adapter.setData(dataList);
                        } else {
                            showDialog(EscapeUtils.unescape(json.getString("Message")));
                        }
                    }
                });
    }

    /**
     * Sends the same request as getFocusData, but appends the response and finishes the load-more
     * indicator instead of the refresh indicator.
     */
    private void loadMoreData(String unitId, int userId, int regionId) {
        showProgress(true);
        JSONObject params = new JSONObject();
        params.put("unitId", unitId);
        params.put("userId", userId);
        params.put("regionId", regionId);
        params.put("pageIndex", pageIndex);
        params.put("pageSize", pageSize);
        OkHttpUtils
                .postString()
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getFocusData())
                .content(params.toString())
                .mediaType(MediaType.parse("application/json; charset=UTF-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dialog.hide();
                        refreshLayout.finishLoadMore();
                        // Undoes the increment made before the request so the failed page is
                        // requested again next time.
                        pageIndex--;
                        showDialog(getResources().getString(R.string.request_failure));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        dialog.hide();
                        refreshLayout.finishLoadMore();
                        JSONObject json = JSONObject.parseObject(response);
                        if (json.getBoolean("IsSuccess")) {
                            JSONArray array = json.getJSONArray("Data");
                            // Appending keeps the earlier rows at their positions, so the click
                            // handlers still index correctly; the no-data text is not updated
                            // here.
                            dataList.addAll(array);
                            adapter.setData(dataList);
                        } else {
                            showDialog(EscapeUtils.unescape(json.getString("Message")));
                        }
                    }
                });
    }
}
