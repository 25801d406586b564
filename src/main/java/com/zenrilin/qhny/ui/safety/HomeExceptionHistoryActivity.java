/*
 * Shows a paged list of historical exception records for one unit, fetched as JSON over HTTP GET
 * from the address PreferenceManager returns. Filter values start from the launching Intent. A
 * search screen started for result can replace them when it returns code 211. Each fresh query
 * resets pageIndex to 1 and replaces dataList, while load-more increments pageIndex and appends to
 * dataList, and after each successful response the adapter gets the current dataList. Tapping a
 * row opens its detail screen, and the adapter's item callback opens a time chart for that row.
 */
package com.zenrilin.qhny.ui.safety;

import android.content.Intent;
import android.net.Uri;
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
import com.zenrilin.qhny.adapter.HistoryExceptionAdapter;
import com.zenrilin.qhny.base.BaseActivity;
import com.zenrilin.qhny.util.DateUtil;
import com.zenrilin.qhny.util.EscapeUtils;
import com.zenrilin.qhny.util.PreferenceManager;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

public class HomeExceptionHistoryActivity extends BaseActivity implements HistoryExceptionAdapter.ItemClickListener {
    /**
     * One-based page number sent as the page parameter. Refresh and a new filter reset it to 1,
     * load-more increments it, and a failed load-more decrements it back.
     */
    private int pageIndex = 1;
    /**
     * Sent unchanged as the rows parameter on every request.
     */
    private int pageSize = 200;
    private String unitId;
    /**
     * These defaults are what the query carries until initView or onActivityResult overwrites
     * them. An absent extra yields null, which string concatenation writes into the URL as the
     * text "null".
     */
    private String typeId = "";
    private String typeName = "";
    private String statusId = "";
    private String beginDate;
    private String endDate;
    private String exMaxLong = "";
    private String exMinLong = "";
    private String isOnlyGas = "0";
    private String isDebug = "0";
    private String isDownLimit = "0";
    private String exMaxValue = "";
    private String exMinValue = "";
    private String key = "";
    private String isGas3 = "";
    private String isGas5 = "";
    /**
     * Sent as RegionId on every query. Nothing in this class changes it.
     */
    private String regionId = "630228";

    private RefreshLayout refreshLayout;
    private ListView detectionList;
    private HistoryExceptionAdapter adapter;
    private TextView tv_no_data;
    /**
     * Rows shown by the adapter. A fresh query replaces the array, and load-more appends to it.
     */
    private JSONArray dataList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_real_exception);
        initView();
    }

    private void initView() {
        dataList = new JSONArray();
        // The filters are read from the Intent extras that the launching screen supplied.
        unitId = getIntent().getStringExtra("unitId");
        typeId = getIntent().getStringExtra("typeId");
        statusId = getIntent().getStringExtra("statusId");
        // The date range comes from DateUtil rather than the Intent, so the first query uses it
        // until a filter result replaces both dates.
        beginDate = DateUtil.getLastMonthDate();//预警查询初始时间
        endDate = DateUtil.getCurrentTime();
        exMaxLong = getIntent().getStringExtra("maxTime");
        exMinLong = getIntent().getStringExtra("minTime");
        exMaxValue = getIntent().getStringExtra("maxValue");
        exMinValue = getIntent().getStringExtra("minValue");
        isOnlyGas = getIntent().getStringExtra("isOnlyGas");
        String title = getIntent().getStringExtra("title");
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(title);
        LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }
        });

        ImageView iv_filter = (ImageView) findViewById(R.id.iv_filter);
        // The button is hidden here. Its handler passes every current filter value to the search
        // screen and waits for request code 152.
        iv_filter.setVisibility(View.GONE);
        iv_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeExceptionHistoryActivity.this, ExceptionHistorySearchActivity.class);
                intent.putExtra("type", "1000");
                intent.putExtra("typeName", typeName);
                intent.putExtra("statusId", statusId);
                intent.putExtra("typeId", typeId);
                intent.putExtra("beginDate", beginDate);
                intent.putExtra("endDate", endDate);
                intent.putExtra("exMaxLong", exMaxLong);
                intent.putExtra("exMinLong", exMinLong);
                intent.putExtra("isDebug", isDebug);
                intent.putExtra("isDownLimit", isDownLimit);
                intent.putExtra("exMinValue", exMinValue);
                intent.putExtra("exMaxValue", exMaxValue);
                intent.putExtra("key", key);
                intent.putExtra("isGas3", isGas3);
                intent.putExtra("isGas5", isGas5);
                // onActivityResult acts on this code only together with result code 211.
                startActivityForResult(intent, 152);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });
        tv_no_data = (TextView) findViewById(R.id.tv_no_data);
        detectionList = (ListView) findViewById(R.id.address_list);
        adapter = new HistoryExceptionAdapter(this, dataList);
        adapter.setItemClickListener(this);
        detectionList.setAdapter(adapter);
        detectionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(HomeExceptionHistoryActivity.this, ExceptionDetailActivity.class);
                // The row is passed as JSON text. position indexes the dataList field, which is
                // the same array the adapter was last given.
                intent.putExtra("content", dataList.getJSONObject(position).toJSONString());
                startActivity(intent);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });

        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);

        //是否在列表滚动到底部时自动加载更多
        refreshLayout.setEnableAutoLoadMore(true);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Zero delay still defers the reload to a later pass of the UI thread, after this
                // callback returns.
                refreshlayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A refresh always starts over from the first page.
                        pageIndex = 1;
                        getRealExceptionListData(unitId, typeId, statusId);
                    }
                }, 0);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The next-page request is sent after a 1000 ms delay.
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The page is advanced before the request. loadMoreData undoes this if the
                        // request fails.
                        pageIndex = pageIndex + 1;
                        loadMoreData(unitId, typeId, statusId);
                    }
                }, 1000);
            }
        });
        // Initial load at page 1 with the Intent's filters.
        getRealExceptionListData(unitId, typeId, statusId);
    }

    @Override
    public void clickCallBack(int position) {
        boolean isTypeOne = false;
        if (dataList.getJSONObject(position).getString("TypeId") != null) {
            if (dataList.getJSONObject(position).getString("TypeId").startsWith("1"))
                isTypeOne = true;
        }
        String startTime = dataList.getJSONObject(position).getString("STime");
        String endTime = dataList.getJSONObject(position).getString("ETime");
        String deviceId = dataList.getJSONObject(position).getString("DeviceId");
        String rowUnitId = dataList.getJSONObject(position).getString("UnitId");
        Intent intent = new Intent(HomeExceptionHistoryActivity.this, ChartDetailTimeActivity.class);
        intent.putExtra("beginTime", startTime);
        intent.putExtra("endTime", endTime);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("unitId", rowUnitId);
        intent.putExtra("type", isTypeOne);//true:1开头，否则，非1开头
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result from the search screen with code 211 changes the filters. Any other result
        // leaves the list as it is.
        if (requestCode == 152 && resultCode == 211) {
            // New filters must be queried from the first page, or the next load-more would
            // continue an old page sequence.
            pageIndex = 1;
            typeId = data.getStringExtra("typeId");
            statusId = data.getStringExtra("statusId");
            typeName = data.getStringExtra("typeName");
            beginDate = data.getStringExtra("beginDate");
            endDate = data.getStringExtra("endDate");
            exMinLong = data.getStringExtra("exMinLong");
            exMaxLong = data.getStringExtra("exMaxLong");
            isDebug = data.getStringExtra("isDebug");
            isDownLimit = data.getStringExtra("isDownLimit");
            exMaxValue = data.getStringExtra("exMaxValue");
            exMinValue = data.getStringExtra("exMinValue");
            key = data.getStringExtra("key");//筛选关键词
            isGas3 = data.getStringExtra("isGas3");
            isGas5 = data.getStringExtra("isGas5");
            // unitId is not among the returned extras, so the field from the original Intent is
            // still used.
            getRealExceptionListData(unitId, typeId, statusId);
        }
    }

    /**
     * Builds the GET URL by concatenating every filter field. Only key goes through Uri.encode;
     * the others are inserted as they are. Both callbacks hide the progress dialog and end the
     * refresh animation before handling the result.
     */
    private void getRealExceptionListData(String unitId, String typeId, String statusId) {
        showProgress(true);
        OkHttpUtils.get().addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getHistoryExceptionData2() + "?RegionId=" + regionId + "&UnitId=" + unitId + "&TypeId=" + typeId + "&StatusList=" + statusId + "&BeginDate=" + beginDate + "&EndDate=" + endDate + "&ExMinLong=" + exMinLong + "&ExMaxLong=" + exMaxLong + "&AlarmReasonId=0&OnlyEviGas=" + isOnlyGas + "&MinValue=" + exMinValue + "&MaxValue=" + exMaxValue + "&ConDebug=" + isDebug + "&DownAlarm=" + isDownLimit + "&ConText=" + Uri.encode(key) + "&page=" + pageIndex + "&rows=" + pageSize).build()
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
                        // The body must be JSON with an IsSuccess flag. On success, the rows sit
                        // under Result.rows.
                        JSONObject jsonObject = JSONObject.parseObject(response);
                        if (jsonObject.getBoolean("IsSuccess")) {
                            JSONObject result = jsonObject.getJSONObject("Result");
                            // This replaces the array reference, so later appends, row taps and
                            // chart clicks all work on the new page-1 rows.
                            dataList = result.getJSONArray("rows");
                            // An empty result shows the no-data text and hides the list. Otherwise
                            // the reverse.
                            if (dataList.size() > 0) {
                                tv_no_data.setVisibility(View.GONE);
                                detectionList.setVisibility(View.VISIBLE);
                            } else {
                                tv_no_data.setVisibility(View.VISIBLE);
                                detectionList.setVisibility(View.GONE);
                            }
                            adapter.setData(dataList);
                        } else {
                            // On failure the server's Message is passed through
                            // EscapeUtils.unescape before it is shown.
                            showDialog((EscapeUtils.unescape(jsonObject.getString("Message"))));
                        }
                    }
                });
    }

    /**
     * 加载分页数据
     */
    private void loadMoreData(String unitId, String typeId, String sId) {
        // Same query as getRealExceptionListData, at the already incremented pageIndex. The new
        // rows are appended instead of replacing the list, and the callbacks end the load-more
        // animation rather than the refresh one.
        showProgress(true);
        OkHttpUtils.get().addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getHistoryExceptionData2() + "?RegionId=" + regionId + "&UnitId=" + unitId + "&TypeId=" + typeId + "&StatusList=" + sId + "&BeginDate=" + beginDate + "&EndDate=" + endDate + "&ExMinLong=" + exMinLong + "&ExMaxLong=" + exMaxLong + "&AlarmReasonId=0&OnlyEviGas=" + isOnlyGas + "&MinValue=" + exMinValue + "&MaxValue=" + exMaxValue + "&ConDebug=" + isDebug + "&DownAlarm=" + isDownLimit + "&ConText=" + Uri.encode(key) + "&page=" + pageIndex + "&rows=" + pageSize).build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dialog.hide();
                        refreshLayout.finishLoadMore();
                        // Rolls back the increment from onLoadMore so the next attempt asks for
                        // the same page again.
                        pageIndex = pageIndex - 1;
                        showDialog(getResources().getString(R.string.request_failure));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        dialog.hide();
                        refreshLayout.finishLoadMore();
                        JSONObject jsonObject = JSONObject.parseObject(response);
                        if (jsonObject.getBoolean("IsSuccess")) {
                            JSONObject result = jsonObject.getJSONObject("Result");
                            JSONArray array = result.getJSONArray("rows");
                            // Appends into the existing array. For example, 200 rows plus 150 new
                            // ones gives 350, and positions 200 to 349 are the new page.
                            dataList.addAll(array);
                            adapter.setData(dataList);
                        } else {
                            showDialog((EscapeUtils.unescape(jsonObject.getString("Message"))));
                        }
                    }
                });
    }
}
