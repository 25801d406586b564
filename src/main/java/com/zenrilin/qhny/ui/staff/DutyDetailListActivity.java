/*
 * Shows a paged attendance-detail list for one unit, loaded by JSON POST, with pull-to-refresh,
 * load-more and a filter screen. initView wires the list, the back and filter buttons and the
 * refresh layout, then loads page 1 with no filters set. The filter button opens
 * DutyDetailSearchActivity with the current filters. onActivityResult stores the returned filters
 * and reloads from page 1. getDownHolePerson replaces the list and loadMoreData appends to it;
 * both share pageIndex, dataList and the filter fields, so every later page is fetched with the
 * same filters as the first. Row and name taps open StaffDetailActivity, and the adapter's item
 * callback opens TrailActivity.
 */
package com.zenrilin.qhny.ui.staff;

import android.annotation.SuppressLint;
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
import com.zenrilin.qhny.adapter.DutyDetailAdapter;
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
 * Implements the adapter's ItemClickListener so the adapter can pass taps on parts of a row back
 * here with the row's JSON object.
 */
public class DutyDetailListActivity extends BaseActivity implements DutyDetailAdapter.ItemClickListener {
    private ListView list_person;
    private RefreshLayout refreshLayout;
    private DutyDetailAdapter adapter;
    /**
     * Rows on screen. A refresh replaces this reference and load-more appends to it; the row click
     * handler indexes it by list position, so the adapter must hold this same array.
     */
    private JSONArray dataList;
    private String unitId;
    /**
     * One-based page number sent with each request, 20 rows per page; it returns to 1 on refresh
     * and after new filters arrive.
     */
    private int pageIndex = 1;
    private int pageSize = 20;
    private TextView tv_no_data;
    /**
     * Filter fields stay null until the search screen returns a result, so the first load sends
     * them as null.
     */
    private String department;
    private String beginDate;
    private String endDate;
    private String beginTime;
    private String endTime;
    private String key;
    private String followType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_duty_detail);
        initView();
    }

    /**
     * Reads the unit and display name from the launching intent, builds the screen, and requests
     * page 1 at the end.
     */
    private void initView() {
        dataList = new JSONArray();
        unitId = getIntent().getStringExtra("unitId");
        String name = getIntent().getStringExtra("name");
        tv_no_data = findViewById(R.id.tv_no_data);
        ((TextView) findViewById(R.id.tv_title)).setText(name + "出勤明细");
        ((LinearLayout) findViewById(R.id.ll_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }
        });
        ImageView iv_filter = findViewById(R.id.iv_filter);
        iv_filter.setVisibility(View.VISIBLE);
        iv_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DutyDetailListActivity.this, DutyDetailSearchActivity.class);
                // Sends every current filter so the search screen receives the values already in
                // use; request code 152 is the one onActivityResult checks.
                intent.putExtra("type", "2");
                intent.putExtra("unitId", unitId);
                intent.putExtra("department", department);
                intent.putExtra("followType", followType);
                intent.putExtra("beginDate", beginDate);
                intent.putExtra("endDate", endDate);
                intent.putExtra("beginTime", beginTime);
                intent.putExtra("endTime", endTime);
                intent.putExtra("key", key);
                startActivityForResult(intent, 152);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });
        list_person = findViewById(R.id.list_person);
        // The adapter starts on the empty dataList, and each loader passes it the current array
        // through setData.
        adapter = new DutyDetailAdapter(this, dataList);
        list_person.setAdapter(adapter);
        adapter.setItemClickListener(this);
        list_person.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(DutyDetailListActivity.this, StaffDetailActivity.class);
                // Position i maps straight into dataList, which stays valid because the adapter
                // always holds this same array.
                intent.putExtra("staff", dataList.getJSONObject(i).toJSONString());
                startActivity(intent);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });
        // 下拉刷新上拉加载
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setEnableAutoLoadMore(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // The zero-delay post runs the reload on the layout's message queue after this
                // listener returns.
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Reset first so the request asks for page 1 and its result replaces the
                        // list.
                        pageIndex = 1;
                        getDownHolePerson(unitId);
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
                        // Moves to the next page before the request; for example, 1 becomes 2, and
                        // a failed load rolls it back to 1 so the next pull asks for page 2 again.
                        pageIndex++;
                        loadMoreData(unitId);
                    }
                }, 0);
            }
        });
        getDownHolePerson(unitId);
    }

    /**
     * 获取出勤明细列表
     */
    private void getDownHolePerson(String unit) {
        // Field names in the body differ from the ones kept here: department goes as departName,
        // beginTime and endTime as longMin and longMax, and key as conTxt.
        showProgress(true);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("unitId", unit);
        jsonObject.put("beginDate", beginDate);
        jsonObject.put("endDate", endDate);
        jsonObject.put("departName", department);
        jsonObject.put("followType", followType);
        jsonObject.put("longMin", beginTime);
        jsonObject.put("longMax", endTime);
        jsonObject.put("conTxt", key);
        jsonObject.put("pageIndex", pageIndex);
        jsonObject.put("pageSize", pageSize);
        // Both callbacks hide dialog and end the refresh animation, so the spinner stops on
        // success and on error.
        OkHttpUtils.postString()
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getDutyDetail())
                .content(jsonObject.toString())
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
                        JSONObject result = JSONObject.parseObject(response);
                        if (result.getBoolean("IsSuccess")) {
                            // Replaces the whole list, dropping rows from any earlier page or
                            // filter.
                            dataList = result.getJSONArray("Data");
                            // An empty result hides the list and shows the no-data text.
                            if (dataList.size() > 0) {
                                list_person.setVisibility(View.VISIBLE);
                                tv_no_data.setVisibility(View.GONE);
                            } else {
                                list_person.setVisibility(View.GONE);
                                tv_no_data.setVisibility(View.VISIBLE);
                            }
                            adapter.setData(dataList);
                        } else {
                            showDialog(EscapeUtils.unescape(result.getString("Message")));
                        }
                    }
                });
    }

    /**
     * Builds the same body as getDownHolePerson with the already incremented pageIndex and the
     * current filters, so appended rows follow the same query.
     */
    private void loadMoreData(String unit) {
        showProgress(true);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("unitId", unit);
        jsonObject.put("beginDate", beginDate);
        jsonObject.put("endDate", endDate);
        jsonObject.put("departName", department);
        jsonObject.put("followType", followType);
        jsonObject.put("longMin", beginTime);
        jsonObject.put("longMax", endTime);
        jsonObject.put("conTxt", key);
        jsonObject.put("pageIndex", pageIndex);
        jsonObject.put("pageSize", pageSize);
        OkHttpUtils.postString()
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getDutyDetail())
                .content(jsonObject.toString())
                .mediaType(MediaType.parse("application/json; charset=UTF-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dialog.hide();
                        refreshLayout.finishLoadMore();
                        // Undoes the increment so the failed page is asked for again on the next
                        // load-more.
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
                            // Appends in place, so rows already shown keep their positions for the
                            // click handler.
                            dataList.addAll(array);
                            adapter.setData(dataList);
                        } else {
                            // A refusal from the server rolls the page back as a network error
                            // does.
                            pageIndex--;
                            showDialog(EscapeUtils.unescape(result.getString("Message")));
                        }
                    }
                });
    }

    /**
     * Opens the trail screen with the row's staff id, unit, down time, name, and a passTime extra
     * taken from UpTime, where DownWellListActivity reads PassTime.
     */
    @Override
    public void itemCallBack(JSONObject data) {
        Intent intent = new Intent(this, TrailActivity.class);
        intent.putExtra("staffId", data.getString("StaffId"));
        intent.putExtra("unitId", data.getString("UnitId"));
        intent.putExtra("downTime", data.getString("DownTime"));
        intent.putExtra("passTime", data.getString("UpTime"));
        intent.putExtra("staffName", data.getString("StaffName"));
        startActivity(intent);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    /**
     * Opens the staff detail screen with the whole row as JSON, as a plain row tap does.
     */
    @Override
    public void nameCallBack(JSONObject data) {
        Intent intent = new Intent(this, StaffDetailActivity.class);
        intent.putExtra("staff", data.toJSONString());
        startActivity(intent);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    /**
     * Formats the current moment in the default time zone as year-month-day and 24-hour time with
     * seconds.
     */
    private String getCurrentTime() {
        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar currentTime = Calendar.getInstance();
        return sdf.format(currentTime.getTime());
    }

    /**
     * Only request code 152 with result code 111 applies new filters; any other result leaves the
     * filters and the list as they were.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 152 && resultCode == 111) {
            // Reset before reloading so the new filtered query starts at page 1, not at the page
            // the old query had reached.
            pageIndex = 1;
            // Each filter is overwritten, so an extra missing from the result clears that filter
            // to null.
            department = data.getStringExtra("department");
            beginDate = data.getStringExtra("beginDate");
            endDate = data.getStringExtra("endDate");
            beginTime = data.getStringExtra("beginTime");
            endTime = data.getStringExtra("endTime");
            key = data.getStringExtra("key");
            followType = data.getStringExtra("followType");
            getDownHolePerson(unitId);
        }
    }
}
