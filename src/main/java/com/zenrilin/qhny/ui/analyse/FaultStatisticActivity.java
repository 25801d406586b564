/*
 * Shows abnormal totals and a per-type list for one unit over a date range, which defaults to
 * today. initView computes today's midnight-to-next-midnight range, wires the back button, the
 * filter button and pull-to-refresh, then loads the statistics. A row tap opens
 * FaultDetailListActivity with that row's Id as typeId. getTrailDetail POSTs the unit, the date
 * parts and conDebug to the fault-statistic URL. From the response it fills six summary TextViews
 * through setTotalData using the first element of Data.Total, and gives Data.Abnormal to
 * FaultAdapter. Load-more sends no request; it only closes the footer after a second.
 */
package com.zenrilin.qhny.ui.analyse;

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
import com.zenrilin.qhny.adapter.FaultAdapter;
import com.zenrilin.qhny.base.BaseActivity;
import com.zenrilin.qhny.ui.safety.TimeSearchActivity;
import com.zenrilin.qhny.util.AppManager;
import com.zenrilin.qhny.util.DateUtil;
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

public class FaultStatisticActivity extends BaseActivity {

    private FaultAdapter adapter;
    /**
     * Replaced by each successful response. The row-click handler reads "Id" from it by list
     * position, which relies on this being the same array last passed to adapter.setData.
     */
    private JSONArray dataList;
    /**
     * Held as "yyyy-MM-dd HH:mm" strings. Only the first ten characters, the date part, are shown
     * and sent.
     */
    private String beginDate;
    private String endDate;
    private TextView tv_alarm_total, tv_power_total, tv_fault_total;
    private TextView tv_alarm_num, tv_power_num, tv_fault_num;
    private RefreshLayout refreshLayout;
    private String unitId, unitName;
    private ListView list_fault;
    private TextView tv_time;
    private TextView tv_no_data;
    /**
     * Sent as "conDebug". It comes only from the filter screen and is not passed on to the detail
     * screen.
     */
    private boolean isAdjust = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fault_statistic);
        AppManager.getAppManager().addActivity(this);
        initView();
    }

    private void initView() {
        dataList = new JSONArray();
        beginDate = getCurrentTime();
        endDate = getEndTime();
        unitId = getIntent().getStringExtra("unitId");
        unitName = getIntent().getStringExtra("unitName");
        tv_no_data = (TextView) findViewById(R.id.tv_no_data);
        tv_alarm_total = (TextView) findViewById(R.id.tv_alarm_total);
        tv_power_total = (TextView) findViewById(R.id.tv_power_total);
        tv_fault_total = (TextView) findViewById(R.id.tv_fault_total);
        tv_alarm_num = (TextView) findViewById(R.id.tv_alarm_num);
        tv_power_num = (TextView) findViewById(R.id.tv_power_num);
        tv_fault_num = (TextView) findViewById(R.id.tv_fault_num);
        tv_time = (TextView) findViewById(R.id.tv_time);
        // substring(0, 10) keeps the yyyy-MM-dd part, so both dates need at least ten characters.
        tv_time.setText("统计时段:  " + beginDate.substring(0, 10) +" — " + endDate.substring(0, 10));
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(unitName + "异常统计");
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
                Intent intent = new Intent(FaultStatisticActivity.this, TimeSearchActivity.class);
                intent.putExtra("startTime", beginDate);
                intent.putExtra("endTime", endDate);
                // The status filter is fixed at "-1" because this screen does not apply a status;
                // the result comes back under request code 100.
                intent.putExtra("type", "1");
                intent.putExtra("statusId", "-1");
                intent.putExtra("isAdjust", isAdjust);
                startActivityForResult(intent, 100);
            }
        });
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshlayout) {
                refreshlayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A refresh reloads the statistics with the current filters after a
                        // one-second delay.
                        getTrailDetail(unitId, beginDate, endDate, isAdjust);
                    }
                }, 1000);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(final RefreshLayout refreshLayout) {
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The statistics are not paged, so load-more only closes its footer.
                        refreshLayout.finishLoadMore();
                    }
                }, 1000);
            }
        });

        list_fault = (ListView) findViewById(R.id.list_fault);
        adapter = new FaultAdapter(FaultStatisticActivity.this, dataList);
        list_fault.setAdapter(adapter);
        list_fault.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(FaultStatisticActivity.this, FaultDetailListActivity.class);
                // The row's "Id" becomes the detail screen's typeId, and the current date range
                // goes with it so the detail list starts from the same period.
                intent.putExtra("typeId", dataList.getJSONObject(i).getString("Id"));
                intent.putExtra("title", unitName);
                intent.putExtra("unitId", unitId);
                intent.putExtra("startTime", beginDate);
                intent.putExtra("endTime", endDate);
                startActivity(intent);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });
        getTrailDetail(unitId, beginDate, endDate, isAdjust);
    }

    /**
     * Loads totals and per-type rows for the range. Only the date part of each bound is sent; for
     * example, "yyyy-MM-dd 00:00" is trimmed to "yyyy-MM-dd".
     */
    private void getTrailDetail(String unitId, String beginDate, String endDate, boolean isAdjust) {
        showProgress(true);
        JSONObject object = new JSONObject();
        object.put("unitId", unitId);
        object.put("beginDate", beginDate.substring(0, 10));
        object.put("endDate", endDate.substring(0, 10));
        object.put("conDebug", isAdjust);
        OkHttpUtils
                .postString()
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getFaultStatisticData())
                .content(object.toString())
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
                        com.alibaba.fastjson.JSONObject object = com.alibaba.fastjson.JSONObject.parseObject(response);
                        if (object.getBoolean("IsSuccess")) {
                            // Data holds two arrays: Abnormal for the list rows and Total, of
                            // which only the first element is read.
                            JSONObject obj = object.getJSONObject("Data");
                            dataList = obj.getJSONArray("Abnormal");
                            JSONArray array = obj.getJSONArray("Total");
                            setTotalData(array.getJSONObject(0));
                            // An empty Abnormal array hides the list and shows the no-data text
                            // instead.
                            if (dataList.size()>0) {
                                list_fault.setVisibility(View.VISIBLE);
                                tv_no_data.setVisibility(View.GONE);
                            } else {
                                tv_no_data.setVisibility(View.VISIBLE);
                                list_fault.setVisibility(View.GONE);
                            }
                            adapter.setData(dataList);
                        } else {
                            showDialog(EscapeUtils.unescape(object.getString("Message")));
                        }
                    }
                });
    }

    /**
     * Builds today at 00:00 by copying the current year, month and day into a new Calendar with
     * hour, minute and second set to zero.
     */
    private String getCurrentTime() {
        SimpleDateFormat s_df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Calendar mCalendar = Calendar.getInstance();
        int currentDay = mCalendar.get(Calendar.DATE);
        Calendar startCalendar = Calendar.getInstance();
        startCalendar.set(mCalendar.get(Calendar.YEAR),
                mCalendar.get(Calendar.MONTH), currentDay, 0, 0, 0);
        return s_df.format(startCalendar.getTime());
    }

    private String getEndTime() {
        SimpleDateFormat s_df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Calendar mCalendar = Calendar.getInstance();
        int currentDay = mCalendar.get(Calendar.DATE);
        Calendar endCalendar = Calendar.getInstance();
        endCalendar.set(mCalendar.get(Calendar.YEAR),
                mCalendar.get(Calendar.MONTH), currentDay + 1, 0, 0, 0);
        return s_df.format(endCalendar.getTime());
    }

    /**
     * Fills the six summary fields. Each key whose value is an empty string shows "—". Otherwise
     * the three second totals are formatted by DateUtil.longToTime and the three counts are shown
     * as received.
     */
    private void setTotalData(JSONObject object) {
        if (object.getString("AllAlarmSecond").equals("")) {
            tv_alarm_total.setText("—");
        } else {
            tv_alarm_total.setText(DateUtil.longToTime(object.getLongValue("AllAlarmSecond")));
        }
        if (object.getString("AllCutSecond").equals("")) {
            tv_power_total.setText("—");
        } else {
            tv_power_total.setText(DateUtil.longToTime(object.getLongValue("AllCutSecond")));
        }
        if (object.getString("AllFaultSecond").equals("")) {
            tv_fault_total.setText("—");
        } else {
            tv_fault_total.setText(DateUtil.longToTime(object.getLongValue("AllFaultSecond")));
        }
        if (object.getString("AllAlarmCount").equals("")) {
            tv_alarm_num.setText("—");
        } else {
            tv_alarm_num.setText(object.getString("AllAlarmCount"));
        }

        if (object.getString("AllCutCount").equals("")) {
            tv_power_num.setText("—");
        } else {
            tv_power_num.setText(object.getString("AllCutCount"));
        }

        if (object.getString("AllFaultCount").equals("")) {
            tv_fault_num.setText("—");
        } else {
            tv_fault_num.setText(object.getString("AllFaultCount"));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Applies only result code 101 from the request-100 filter screen. Any statusId in the
        // result is ignored here.
        if (requestCode == 100 && resultCode == 101) {
            beginDate = data.getStringExtra("startTime");
            endDate = data.getStringExtra("endTime");
            isAdjust = data.getBooleanExtra("isAdjust", false);
            // The period label is updated before the reload so it matches the range being
            // requested.
            tv_time.setText("统计时段:  " + beginDate.substring(0, 10) +" — " +endDate.substring(0, 10));
            getTrailDetail(unitId, beginDate, endDate, isAdjust);
        }
    }
}
