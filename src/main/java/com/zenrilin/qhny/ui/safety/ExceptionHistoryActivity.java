/*
 * Shows a paged, pull-to-refresh list of historical exception records for one unit, fetched as
 * JSON by POST from an endpoint whose URL comes from PreferenceManager. Filters start from the
 * launching intent, with a default time window from midnight of the previous day to now. The
 * filter icon opens a search screen, and its result replaces the filter fields and reloads page
 * one. getRealExceptionListData replaces the list while loadMoreData appends the next page, and
 * both share pageIndex and the filter fields. Tapping a row opens a detail screen, and the
 * adapter's item callback opens a time chart for the row's device.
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
import com.zenrilin.qhny.adapter.HistoryExceptionAdapter;
import com.zenrilin.qhny.base.BaseActivity;
import com.zenrilin.qhny.util.EscapeUtils;
import com.zenrilin.qhny.util.PreferenceManager;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import okhttp3.Call;
import okhttp3.MediaType;

/**
 * Registers itself as the adapter's item click listener so that a per-row action inside the
 * adapter can reach clickCallBack.
 */
public class ExceptionHistoryActivity extends BaseActivity implements HistoryExceptionAdapter.ItemClickListener {

    private ListView detectionList;
    private RefreshLayout refreshLayout;
    private HistoryExceptionAdapter adapter;
    private String unitId;
    /**
     * Rows currently shown. A refresh replaces it with a fresh array and load more grows it in
     * place; positions from both click paths index straight into it.
     */
    private JSONArray dataList;
    /* 页码 */
    private int pageIndex = 1;
    /* 单页数量 */
    private int pageSize = 20;

    /**
     * Current filter criteria. They are sent with every request and handed to the search screen so
     * it can show the current choices. They change only in onActivityResult, except typeId and
     * statusId, which first come from the launching intent.
     */
    private String typeId ="";
    private String typeName ="";
    private String statusId = "";

    private String exMaxLong = "";
    private String exMinLong = "";
    private String isDebug = "0";
    private String isDownLimit = "0";
    private String exMaxValue = "";
    private String exMinValue = "";
    private String key = "";
    private String isGas3 = "";
    private String isGas5 = "";

    private TextView tv_no_data;

    /* 开始时间 */
    private String beginDate;

    /* 结束时间 */
    private String endDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_real_exception);
        initView();
    }

    private void initView() {
        dataList = new JSONArray();
        // unitId is read once here; the search result never replaces it, so every request stays on
        // this unit.
        unitId = getIntent().getStringExtra("unitId");
        statusId = getIntent().getStringExtra("statusId");
        typeId = getIntent().getStringExtra("typeId");
        String title = getIntent().getStringExtra("title");
        // The default window runs from midnight of the previous day up to the current minute, both
        // formatted as "yyyy-MM-dd HH:mm".
        beginDate = getLastDay();
        endDate = getCurrentTime();
        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText(title);

        LinearLayout ll_back = findViewById(R.id.ll_back);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                ExceptionHistoryActivity.this.overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }
        });

        ImageView iv_filter = findViewById(R.id.iv_filter);
        iv_filter.setVisibility(View.VISIBLE);
        iv_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ExceptionHistoryActivity.this, ExceptionHistorySearchActivity.class);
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
                // onActivityResult matches request code 152, and it applies the search screen's
                // answer only when the result code is also 211.
                startActivityForResult(intent, 152);
                ExceptionHistoryActivity.this.overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });

        tv_no_data = findViewById(R.id.tv_no_data);
        detectionList = findViewById(R.id.address_list);
        adapter = new HistoryExceptionAdapter(this, dataList);
        adapter.setItemClickListener(this);
        detectionList.setAdapter(adapter);
        detectionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ExceptionHistoryActivity.this, ExceptionDetailActivity.class);
                // The whole row travels as a JSON string; position matches dataList because the
                // adapter was last given this same array.
                intent.putExtra("content", dataList.getJSONObject(position).toJSONString());
                startActivity(intent);
                ExceptionHistoryActivity.this.overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });

        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setEnableAutoLoadMore(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshLayout) {
                // Posted with zero delay, so the request starts on a later pass of the UI loop
                // instead of inside the listener callback.
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A refresh always restarts at page one, and its response replaces the
                        // whole list.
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
                        // The page is advanced before the request, and loadMoreData steps it back
                        // on failure. With pageSize 20, a failed request for page 3 (rows 41 to
                        // 60) leaves pageIndex at 2, so the next pull asks for page 3 again.
                        pageIndex++;
                        loadMoreData(unitId, typeId, statusId);
                    }
                }, 0);
            }
        });

        // Initial load with the intent's filters and the default window.
        getRealExceptionListData(unitId, typeId, statusId);
    }

    @Override
    public void clickCallBack(int position) {
        // The chart flag is true only when TypeId is present and starts with "1": "101" gives
        // true, while "2" or a missing TypeId gives false.
        boolean type = dataList.getJSONObject(position).getString("TypeId") != null && dataList.getJSONObject(position).getString("TypeId").startsWith("1");
        String beginTime = dataList.getJSONObject(position).getString("STime");
        String endTime = dataList.getJSONObject(position).getString("ETime");
        String deviceId = dataList.getJSONObject(position).getString("DeviceId");
        // This local unitId shadows the field and comes from the tapped row, not from the
        // launching intent.
        String unitId = dataList.getJSONObject(position).getString("UnitId");
        Intent intent = new Intent(ExceptionHistoryActivity.this, ChartDetailTimeActivity.class);
        intent.putExtra("beginTime", beginTime);
        intent.putExtra("endTime", endTime);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("unitId", unitId);
        intent.putExtra("type", type);
        startActivity(intent);
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request or result code, such as backing out of the search screen, leaves the
        // filters and the list unchanged.
        if (requestCode == 152 && resultCode == 211) {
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
            // Reloads from page one with the new filters; the response replaces the list rather
            // than appending to it.
            getRealExceptionListData(unitId, typeId, statusId);
        }
    }

    /**
     * 获取历史异常列表
     */
    private void getRealExceptionListData(String unitId, String typeId, String statusId) {
        // The progress dialog is hidden again in both the error and the response callback.
        showProgress(true);
        JSONObject param = new JSONObject();
        param.put("unitId", unitId);
        // The server names differ from the fields: typeId goes as typeIdStr, statusId as
        // statusListStr, key as conText, isDebug as conDebug and isDownLimit as conDownAlarm.
        param.put("typeIdStr", typeId);
        param.put("statusListStr", statusId);
        param.put("beginDate", beginDate);
        param.put("endDate", endDate);
        param.put("exMinLong", exMinLong);
        param.put("exMaxLong", exMaxLong);
        param.put("minValueStr", exMinValue);
        param.put("maxValueStr", exMaxValue);
        param.put("conDebug", isDebug);
        param.put("conDownAlarm", isDownLimit);
        param.put("conText", key);
        param.put("pageIndex", pageIndex);
        param.put("pageSize", pageSize);
        // JSON body posted with an explicit UTF-8 content type; the callbacks run on the UI
        // thread, where they touch views directly.
        OkHttpUtils
                .postString()
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getHistoryExceptionData())
                .content(param.toString())
                .mediaType(MediaType.parse("application/json; charset=UTF-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dialog.hide();
                        // finishRefresh ends the pull animation even when this call came from the
                        // initial load or a new search.
                        refreshLayout.finishRefresh();
                        showDialog(getResources().getString(R.string.request_failure));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        dialog.hide();
                        refreshLayout.finishRefresh();
                        JSONObject result = JSONObject.parseObject(response);
                        // When IsSuccess is false, the server Message is unescaped and shown, and
                        // the current list stays as it was.
                        if (result.getBoolean("IsSuccess")) {
                            // The field now points at the server's array, so later item clicks and
                            // load-more appends use this new array.
                            dataList = result.getJSONArray("Data");
                            // An empty page one hides the list and shows tv_no_data instead.
                            if (dataList.size() > 0) {
                                tv_no_data.setVisibility(View.GONE);
                                detectionList.setVisibility(View.VISIBLE);
                            } else {
                                tv_no_data.setVisibility(View.VISIBLE);
                                detectionList.setVisibility(View.GONE);
                            }
                            adapter.setData(dataList);
                        } else {
                            showDialog(EscapeUtils.unescape(result.getString("Message")));
                        }
                    }
                });
    }

    /**
     * 加载下一页历史异常
     */
    private void loadMoreData(String unitId, String typeId, String statusId) {
        // Builds the same body as getRealExceptionListData with the already advanced pageIndex;
        // only the handling of the response differs.
        showProgress(true);
        JSONObject param = new JSONObject();
        param.put("unitId", unitId);
        param.put("typeIdStr", typeId);
        param.put("statusListStr", statusId);
        param.put("beginDate", beginDate);
        param.put("endDate", endDate);
        param.put("exMinLong", exMinLong);
        param.put("exMaxLong", exMaxLong);
        param.put("minValueStr", exMinValue);
        param.put("maxValueStr", exMaxValue);
        param.put("conDebug", isDebug);
        param.put("conDownAlarm", isDownLimit);
        param.put("conText", key);
        param.put("pageIndex", pageIndex);
        param.put("pageSize", pageSize);
        OkHttpUtils
                .postString()
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getHistoryExceptionData())
                .content(param.toString())
                .mediaType(MediaType.parse("application/json; charset=UTF-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dialog.hide();
                        refreshLayout.finishLoadMore();
                        // Undo the advance made in onLoadMore so the same page is requested next
                        // time.
                        pageIndex--;
                        showDialog(getResources().getString(R.string.request_failure));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        dialog.hide();
                        refreshLayout.finishLoadMore();
                        JSONObject result = JSONObject.parseObject(response);
                        if (result.getBoolean("IsSuccess")) {
                            JSONArray array = result.getJSONArray("Data");
                            // Appended in place to the array the adapter already holds; the
                            // empty-state view is not touched here.
                            dataList.addAll(array);
                            adapter.setData(dataList);
                        } else {
                            // A server-side failure also rolls the page back, the same as a
                            // network error.
                            pageIndex--;
                            showDialog(EscapeUtils.unescape(result.getString("Message")));
                        }
                    }
                });
    }

    /**
     * 获取前一天零点
     */
    private String getLastDay() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Calendar calendar = Calendar.getInstance();
        int day = calendar.get(Calendar.DATE);
        Calendar cale = Calendar.getInstance();
        // Sets the day to one less at 00:00:00; Calendar is lenient by default, so on the first of
        // a month, day 0 rolls back to the last day of the previous month.
        cale.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), day - 1, 0, 0, 0);
        return sdf.format(cale.getTime());
    }

    /**
     * 获取当前日期时间
     */
    private String getCurrentTime() {
        // Current time to the minute in the same pattern as getLastDay, used as the default end of
        // the window.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return sdf.format(Calendar.getInstance().getTime());
    }
}
