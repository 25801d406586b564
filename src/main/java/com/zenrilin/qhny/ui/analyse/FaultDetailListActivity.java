/*
 * Shows a paged list of abnormal records for one unit and one abnormal type, fetched by POSTing a
 * JSON filter to the fault-detail URL held by PreferenceManager. initView reads the unit, type,
 * title and date range from the launching intent and wires the back button, the filter button,
 * pull-to-refresh and load-more, then loads page 1. getTrailDetail replaces the shown list with
 * the returned page, while loadMoreData appends the next page to it. Both build the request from
 * the same shared fields: pageIndex, statusId, the date range and isAdjust. A filter returned from
 * TimeSearchActivity resets to page 1 and reloads, and tapping a row opens ChartDetailTimeActivity
 * for that record's device and time span.
 */
package com.zenrilin.qhny.ui.analyse;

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
import com.zenrilin.qhny.adapter.FaultDetailAdapter;
import com.zenrilin.qhny.base.BaseActivity;
import com.zenrilin.qhny.ui.safety.ChartDetailTimeActivity;
import com.zenrilin.qhny.ui.safety.TimeSearchActivity;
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

public class FaultDetailListActivity extends BaseActivity implements FaultDetailAdapter.ItemClickListener {

    private FaultDetailAdapter adapter;
    /**
     * Rows currently shown. getTrailDetail replaces the reference and loadMoreData appends to it;
     * after each change the adapter is handed the array again through setData.
     */
    private JSONArray dataList;
    private String typeId;
    private String unitId;
    private RefreshLayout refreshLayout;
    private ListView list_fault_detail;
    private String beginDate;
    private String endDate;
    /**
     * Sent as "status" in every request; "-1" is used until the filter screen returns another
     * value.
     */
    private String statusId = "-1";
    private TextView tv_no_data;
    /**
     * Sent to the server as "conDebug"; only the filter screen result changes it.
     */
    private boolean isAdjust = false;

    /**
     * Page numbers start at 1. Refresh and a new filter reset it to 1. Load-more increments it
     * before the request and rolls it back if that page fails.
     */
    private int pageIndex = 1;
    private int pageSize = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fault_statistic_detail);
        AppManager.getAppManager().addActivity(this);
        initView();
    }

    private void initView() {
        dataList = new JSONArray();
        // These extra keys match the ones FaultStatisticActivity puts on its row-click intent.
        beginDate = getIntent().getStringExtra("startTime");
        endDate = getIntent().getStringExtra("endTime");
        unitId = getIntent().getStringExtra("unitId");
        typeId = getIntent().getStringExtra("typeId");
        String unitName = getIntent().getStringExtra("title");
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(unitName + "异常明细");
        LinearLayout mLinearLayout = (LinearLayout) findViewById(R.id.ll_back);
        mLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }
        });
        ImageView iv_filter = (ImageView) findViewById(R.id.iv_filter);
        iv_filter.setVisibility(View.VISIBLE);
        iv_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(FaultDetailListActivity.this, TimeSearchActivity.class);
                intent.putExtra("startTime", beginDate);
                intent.putExtra("endTime", endDate);
                // Hands the current filter to TimeSearchActivity so it can start from it; the
                // chosen values come back through onActivityResult under request code 102.
                intent.putExtra("type", "2");
                intent.putExtra("statusId", statusId);
                intent.putExtra("isAdjust",isAdjust);
                startActivityForResult(intent, 102);
            }
        });
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        // With auto load-more off, the next page is fetched only when the user pulls up at the
        // list end.
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshlayout) {
                refreshlayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Resetting to page 1 makes the response replace the list instead of
                        // extending it.
                        pageIndex = 1;
                        getTrailDetail(unitId, typeId, beginDate, endDate, isAdjust, pageIndex, pageSize);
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
                        // The page number advances before the request is sent. loadMoreData undoes
                        // this if the request fails, so the same page is asked for again on the
                        // next pull.
                        pageIndex ++;
                        loadMoreData(unitId, typeId, beginDate, endDate, isAdjust, pageIndex, pageSize);

                    }
                }, 1000);
            }
        });

        tv_no_data = (TextView) findViewById(R.id.tv_no_data);
        list_fault_detail = (ListView) findViewById(R.id.list_fault_detail);
        // The adapter starts with the empty array. Because later responses swap dataList for a new
        // array, every load must call adapter.setData.
        adapter = new FaultDetailAdapter(FaultDetailListActivity.this, dataList);
        list_fault_detail.setAdapter(adapter);
        adapter.setItemClickListener(this);
        // The first load uses the intent's filters with pageIndex 1.
        getTrailDetail(unitId, typeId, beginDate, endDate, isAdjust, pageIndex, pageSize);
    }

    /**
     * Loads one page and replaces the whole list with it. The parameters shadow the fields of the
     * same name, but statusId is read straight from the field.
     */
    private void getTrailDetail(String unitId, String typeId, String beginDate, String endDate, boolean isAdjust, int pageIndex, int pageSize) {
        showProgress(true);

        JSONObject object = new JSONObject();
        object.put("unitId", unitId);
        object.put("beginDate", beginDate);
        object.put("endDate",  endDate);
        object.put("status", statusId);
        object.put("typeId", typeId);
        object.put("conDebug", isAdjust);
        object.put("pageIndex", pageIndex);
        object.put("pageSize", pageSize);

        OkHttpUtils
                .postString()
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getFaultDetailData())
                .content(object.toString())
                .mediaType(MediaType.parse("application/json; charset=UTF-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dialog.hide();
                        // finishRefresh runs on both paths, so the refresh header closes even when
                        // a failed request came from a pull.
                        refreshLayout.finishRefresh();
                        showDialog(getResources().getString(R.string.request_failure));

                    }
                    @Override
                    public void onResponse(String response, int id) {
                        dialog.hide();
                        refreshLayout.finishRefresh();
                        com.alibaba.fastjson.JSONObject object = com.alibaba.fastjson.JSONObject.parseObject(response);
                        if (object.getBoolean("IsSuccess")) {
                            // dataList now points at the server's array, so a later loadMoreData
                            // appends to this page.
                            dataList = object.getJSONArray("Data");
                            adapter.setData(dataList);
                            // An empty page hides the list and shows the no-data text instead.
                            if (dataList.size()>0) {
                                list_fault_detail.setVisibility(View.VISIBLE);
                                tv_no_data.setVisibility(View.GONE);
                            } else {
                                tv_no_data.setVisibility(View.VISIBLE);
                                list_fault_detail.setVisibility(View.GONE);
                            }
                        } else {
                            // The server's Message is passed through EscapeUtils.unescape before
                            // it is shown.
                            showDialog(EscapeUtils.unescape(object.getString("Message")));
                        }
                    }
                });
    }

    @Override
    public void nameCallBack(JSONObject mObject) {

    }

    @Override
    public void itemCallBack(JSONObject mObject) {
        boolean type = false;
        if (mObject.getString("TypeId") != null && mObject.getString("TypeId").startsWith("1")) {
            type = true;
        }
        String deviceId = mObject.getString("DeviceId");
        String unitId = mObject.getString("UnitId");
        String startTime = mObject.getString("STime");
        String endTime = mObject.getString("ETime");
        Intent intent = new Intent(FaultDetailListActivity.this, ChartDetailTimeActivity.class);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("unitId", unitId);
        intent.putExtra("type", type);
        intent.putExtra("beginTime", startTime);
        intent.putExtra("endTime", endTime);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 101 from the request-102 filter screen is applied; any other result
        // leaves the filters and list unchanged.
        if (requestCode == 102 && resultCode == 101) {
            pageIndex = 1;
            beginDate = data.getStringExtra("startTime");
            endDate = data.getStringExtra("endTime");
            isAdjust = data.getBooleanExtra("isAdjust", false);
            // Unlike FaultStatisticActivity, this screen takes the status filter from the result
            // as well.
            statusId = data.getStringExtra("statusId");
            getTrailDetail(unitId, typeId, beginDate, endDate, isAdjust, pageIndex, pageSize);
        }
    }

    /**
     * Fetches the page in pageIndex and appends it to dataList. The request body is identical to
     * getTrailDetail's.
     */
    private void loadMoreData(String unitId, String typeId, String beginDate, String endDate, boolean isAdjust, int pageIndex, int pageSize) {
        showProgress(false);
        // Remembers which page this request was for. For example, if page 3 fails while the field
        // still reads 3, the field goes back to 2. If a refresh has meanwhile reset the field to
        // 1, it is left at 1.
        final int requestedPage = pageIndex;
        JSONObject object = new JSONObject();
        object.put("unitId", unitId);
        object.put("beginDate", beginDate);
        object.put("endDate",  endDate);
        object.put("status", statusId);
        object.put("typeId", typeId);
        object.put("conDebug", isAdjust);
        object.put("pageIndex", pageIndex);
        object.put("pageSize", pageSize);

        OkHttpUtils
                .postString()
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getFaultDetailData())
                .content(object.toString())
                .mediaType(MediaType.parse("application/json; charset=UTF-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dialog.hide();
                        refreshLayout.finishLoadMore();
                        if (FaultDetailListActivity.this.pageIndex == requestedPage) {
                            FaultDetailListActivity.this.pageIndex--;
                        }
                        showDialog(getResources().getString(R.string.request_failure));

                    }
                    @Override
                    public void onResponse(String response, int id) {
                        dialog.hide();
                        refreshLayout.finishLoadMore();
                        com.alibaba.fastjson.JSONObject object = com.alibaba.fastjson.JSONObject.parseObject(response);
                        if (object.getBoolean("IsSuccess")) {
                            JSONArray list = object.getJSONArray("Data");
                            // The new rows are added to the array the adapter already holds, then
                            // setData passes the grown array back.
                            dataList.addAll(list);
                            adapter.setData(dataList);
                        } else {
                            // A server-side failure rolls back the page number the same way as a
                            // network error.
                            if (FaultDetailListActivity.this.pageIndex == requestedPage) {
                                FaultDetailListActivity.this.pageIndex--;
                            }
                            showDialog(EscapeUtils.unescape(object.getString("Message")));
                        }
                    }
                });
    }
}
