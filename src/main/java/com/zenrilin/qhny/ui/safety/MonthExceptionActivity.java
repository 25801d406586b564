/*
 * Lists a unit's exception records for a date range, by default from the 26th of last month to
 * today, fetched 200 rows per page from the month-exception URL. Filters start from the launching
 * intent and go out to MonthExceptionSearchActivity on request 0x98. They come back in
 * onActivityResult, which resets to page one and reloads. getRealExceptionListData replaces
 * dataList and loadMoreData appends to it, and both read pageIndex and the filter fields at the
 * moment of the call. Both click handlers index into dataList, so the adapter is handed that same
 * array after every load.
 */
package com.zenrilin.qhny.ui.safety;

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
import com.zenrilin.qhny.adapter.MonthExceptionAdapter;
import com.zenrilin.qhny.base.BaseActivity;
import com.zenrilin.qhny.util.EscapeUtils;
import com.zenrilin.qhny.util.PreferenceManager;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import okhttp3.Call;

public class MonthExceptionActivity extends BaseActivity implements MonthExceptionAdapter.ItemClickListener {
    /**
     * This is the 1-based page number sent as page. It is reset to 1 on refresh or new filters,
     * raised by load-more, and lowered again if that load-more request fails.
     */
    private int pageIndex = 1;
    private int pageSize = 200;
    private RefreshLayout refreshLayout;
    private ListView detectionList;
    private TextView tv_no_data;
    private MonthExceptionAdapter adapter;
    private JSONArray dataList;
    private String unitId;
    /**
     * typeName, isGas3 and isGas5 travel to and from the search screen but are not put in the
     * query string. isOnlyGas and regionId go into the query but are not changed by the search
     * result.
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
    private String isDownLimit = "1";
    private String exMaxValue = "";
    private String exMinValue = "";
    private String key = "";
    private String isGas3 = "";
    private String isGas5 = "";
    private String regionId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_real_exception);
        initView();
    }

    private void initView() {
        dataList = new JSONArray();
        unitId = getIntent().getStringExtra("unitId");
        typeId = getIntent().getStringExtra("typeId");
        statusId = getIntent().getStringExtra("statusId");
        // regionId comes from stored preferences, not the intent, and appending "" turns the value
        // into a String.
        regionId = PreferenceManager.getInstance().getRegionId() + "";
        // The default range runs from midnight on the 26th of the previous month to midnight
        // today, in yyyy-MM-dd HH:mm form. The filter screen may replace both ends.
        beginDate = getLastMonthDate() + " 00:00";
        endDate = getCurrentTime() + " 00:00";
        exMaxLong = getIntent().getStringExtra("maxTime");
        exMinLong = getIntent().getStringExtra("minTime");
        exMaxValue = getIntent().getStringExtra("maxValue");
        exMinValue = getIntent().getStringExtra("minValue");
        String title = getIntent().getStringExtra("title");

        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText(title);
        LinearLayout ll_back = findViewById(R.id.ll_back);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }
        });
        ImageView iv_filter = findViewById(R.id.iv_filter);
        iv_filter.setVisibility(View.VISIBLE);
        iv_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MonthExceptionActivity.this, MonthExceptionSearchActivity.class);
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
                // Request code 0x98 is matched in onActivityResult, which applies the returned
                // filters only when the result code is 0xd3.
                startActivityForResult(intent, 0x98);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });
        tv_no_data = findViewById(R.id.tv_no_data);
        detectionList = findViewById(R.id.address_list);
        adapter = new MonthExceptionAdapter(this, dataList);
        adapter.setItemClickListener(this);
        detectionList.setAdapter(adapter);
        detectionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MonthExceptionActivity.this, ExceptionDetailActivity.class);
                // The tapped row is passed on as a JSON string. The position indexes dataList
                // directly, which works because the adapter is given that same array after each
                // load.
                intent.putExtra("content", dataList.getJSONObject(position).toJSONString());
                startActivity(intent);
            }
        });

        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setEnableAutoLoadMore(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // The zero delay posts the reload to the layout's message queue rather than
                // running it inside the refresh callback. Resetting pageIndex to 1 makes the first
                // page replace the list.
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pageIndex = 1;
                        getRealExceptionListData(unitId, typeId, statusId);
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
                        // After one second the page counter advances and the next page is
                        // fetched.
                        pageIndex += 1;
                        loadMoreData(unitId, typeId, statusId);
                    }
                }, 1000);
            }
        });
        getRealExceptionListData(unitId, typeId, statusId);
    }

    @Override
    public void clickCallBack(int pos) {
        // type is true only when the row's TypeId starts with "1", so "101" gives true, while a
        // missing TypeId leaves it false.
        boolean type = false;
        if (dataList.getJSONObject(pos).getString("TypeId")!=null) {
            if (dataList.getJSONObject(pos).getString("TypeId").startsWith("1")) {
                type = true;
            }
        }
        String sTime = dataList.getJSONObject(pos).getString("STime");
        String eTime = dataList.getJSONObject(pos).getString("ETime");
        String deviceId = dataList.getJSONObject(pos).getString("DeviceId");
        // This local shadows the field, so the chart screen gets the record's own UnitId rather
        // than the one this activity was opened with.
        String unitId = dataList.getJSONObject(pos).getString("UnitId");
        Intent intent = new Intent(MonthExceptionActivity.this, ChartDetailTimeActivity.class);
        intent.putExtra("beginTime",sTime);
        intent.putExtra("endTime",eTime);
        intent.putExtra("deviceId",deviceId);
        intent.putExtra("unitId",unitId);
        intent.putExtra("type",type);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0x98:
                // Any other result code, such as a cancelled search, keeps the current filters and
                // list. For 0xd3 the returned data must carry every extra, since each field is
                // overwritten with it.
                if (resultCode == 0xd3) {
                    // Starting over at page 1 means the reload replaces the list instead of
                    // continuing the old page count.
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
                    key = data.getStringExtra("key");
                    isGas3 = data.getStringExtra("isGas3");
                    isGas5 = data.getStringExtra("isGas5");
                    // The unitId field is not changed here, because only the filters come back
                    // from the search screen.
                    getRealExceptionListData(unitId, typeId, statusId);
                }
                break;
        }
    }

    private void getRealExceptionListData(String unitId, String typeId, String statusId) {
        showProgress(true);
        // Every filter is sent on each call. NoBusTypeSwitch=1 is fixed.
        String url = PreferenceManager.getInstance().getMonthExceptionData() + "?RegionId=" + regionId + "&UnitId=" + unitId +
                "&TypeId=" + typeId + "&StatusList=" + statusId + "&BeginDate=" + beginDate + "&EndDate=" + endDate +
                "&ExMinLong=" + exMinLong + "&ExMaxLong=" + exMaxLong + "&AlarmReasonId=0" + "&OnlyEviGas=" + isOnlyGas +
                "&MinValue=" + exMinValue + "&MaxValue=" + exMaxValue + "&ConDebug=" + isDebug + "&DownAlarm=" + isDownLimit + "&NoBusTypeSwitch=1&ConText=" + encodeParam(key) +
                "&page=" + pageIndex + "&rows=" + pageSize;

        // The reply is expected as JSON with IsSuccess, with Result.rows on success and with
        // Message on failure.
        OkHttpUtils.get().addHeader("Content-Type", "application/json;charset=UTF-8").url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                dialog.hide();
                // Both outcomes end the refresh animation, so the pull-down header closes even
                // when the request fails.
                refreshLayout.finishRefresh();
                showDialog(getResources().getString(R.string.request_failure));
            }

            @Override
            public void onResponse(String response, int id) {
                dialog.hide();
                refreshLayout.finishRefresh();
                JSONObject jsonObject = JSONObject.parseObject(response);
                boolean isSuccess = jsonObject.getBoolean("IsSuccess");
                if (isSuccess) {
                    JSONObject result = jsonObject.getJSONObject("Result");
                    // The field now points to a new array, which is why adapter.setData receives
                    // it below. An empty result shows the no-data text in place of the list.
                    dataList = result.getJSONArray("rows");
                    if (!dataList.isEmpty()) {
                        tv_no_data.setVisibility(View.GONE);
                        detectionList.setVisibility(View.VISIBLE);
                    } else {
                        tv_no_data.setVisibility(View.VISIBLE);
                        detectionList.setVisibility(View.GONE);
                    }
                    adapter.setData(dataList);
                } else {
                    String message = jsonObject.getString("Message");
                    showDialog(EscapeUtils.unescape(message));
                }
            }
        });
    }

    /**
     * Same query as getRealExceptionListData. It appends the page's rows to the current list and
     * ends load-more instead of refresh.
     */
    private void loadMoreData(String unitId, String typeId, String statusId) {
        showProgress(true);
        String url = PreferenceManager.getInstance().getMonthExceptionData() + "?RegionId=" + regionId + "&UnitId=" + unitId +
                "&TypeId=" + typeId + "&StatusList=" + statusId + "&BeginDate=" + beginDate + "&EndDate=" + endDate +
                "&ExMinLong=" + exMinLong + "&ExMaxLong=" + exMaxLong + "&AlarmReasonId=0" + "&OnlyEviGas=" + isOnlyGas +
                "&MinValue=" + exMinValue + "&MaxValue=" + exMaxValue + "&ConDebug=" + isDebug + "&DownAlarm=" + isDownLimit + "&NoBusTypeSwitch=1&ConText=" + encodeParam(key) +
                "&page=" + pageIndex + "&rows=" + pageSize;
        OkHttpUtils.get().addHeader("Content-Type", "application/json;charset=UTF-8").url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                dialog.hide();
                refreshLayout.finishLoadMore();
                // Undoing the increment made before the request lets the next load-more ask for
                // the same page again.
                pageIndex -= 1;
                showDialog(getResources().getString(R.string.request_failure));
            }

            @Override
            public void onResponse(String response, int id) {
                dialog.hide();
                refreshLayout.finishLoadMore();
                JSONObject jsonObject = JSONObject.parseObject(response);
                boolean isSuccess = jsonObject.getBoolean("IsSuccess");
                if (isSuccess) {
                    JSONObject result = jsonObject.getJSONObject("Result");
                    JSONArray jsonArray = result.getJSONArray("rows");
                    // Rows are appended to the existing array, so positions from earlier pages
                    // stay valid, and an empty page adds nothing.
                    dataList.addAll(jsonArray);
                    adapter.setData(dataList);
                } else {
                    String message = jsonObject.getString("Message");
                    showDialog(EscapeUtils.unescape(message));
                }
            }
        });
    }

    /**
     * Only the free-text key is URL-encoded, as UTF-8. A null key stays null and so appears as the
     * text "null" in the query, while the initial empty key encodes to an empty string. UTF-8 is a
     * charset every Java platform must support, so the fallback that returns the raw value is not
     * expected to run.
     */
    private String encodeParam(String value) {
        if (value == null) {
            return null;
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    private String getCurrentTime() {
        // This gives today's date in the device's default time zone without a time, and the caller
        // appends " 00:00".
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        return format.format(c.getTime());
    }

    // The 26th of the previous month, formatted as yyyy-MM-dd
    private String getLastMonthDate(){
        Date date= new Date(System.currentTimeMillis());
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        // This starts from the current moment and overwrites only the year, month and day, and the
        // date-only format drops the time of day. In January the month becomes -1, which the
        // lenient Calendar rolls back to December of the previous year. Calendar recomputes the
        // time only on getTime, so setting the month before the day does not overflow when today
        // is the 31st.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
        c.set(Calendar.MONTH, calendar.get(Calendar.MONTH) - 1);
        c.set(Calendar.DAY_OF_MONTH, 26);
        return format.format(c.getTime());
    }
}
