/*
 * Lists per-period alarm, fault and interruption statistics for the subsystem and unit passed in
 * the launching intent, one page at a time. initView wires the views and the adapter, then fires
 * the first request. Pull-to-refresh, the filter screen's result and the first load all go through
 * getExceptionStatisticData, which replaces the list. Pull-up goes through loadMoreData, which
 * appends. Both requests read the shared page counter and the filter fields, so those must be set
 * before either call, and the adapter re-reads dataList through setData after each response.
 */
package com.zenrilin.qhny.ui.device;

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
import com.zenrilin.qhny.adapter.CommonAdapter;
import com.zenrilin.qhny.adapter.ViewHolder;
import com.zenrilin.qhny.base.BaseActivity;
import com.zenrilin.qhny.ui.safety.ExceptionSearchActivity;
import com.zenrilin.qhny.util.DateUtil;
import com.zenrilin.qhny.util.EscapeUtils;
import com.zenrilin.qhny.util.PreferenceManager;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;
import okhttp3.MediaType;

public class DeviceExceptionStatisticActivity extends BaseActivity {

    private RefreshLayout refreshLayout;
    private TextView tv_title, tv_no_data;
    private ListView list_record;
    /**
     * page is 1-based and sent as pageIndex. It is reset to 1 before a full reload, raised by one
     * before a load-more and lowered again when that load-more fails.
     */
    private int page = 1, pageSize = 20;
    /**
     * Holds the rows shown by the adapter. A full reload swaps in the array returned by the
     * server, and a load-more appends to that same array.
     */
    private JSONArray dataList;
    private CommonAdapter adapter;
    /**
     * regionId and deviceId are not changed anywhere in this class, so every request sends "-1"
     * for them. unitId and subSysId come from the intent, and the dates come from the filter
     * screen.
     */
    private String regionId = "-1", unitId = "", deviceId = "-1", subSysId = "", beginDate = "", endDate = "";
    /**
     * Sent as onlyEx on each request; nothing in this class sets it to true.
     */
    private boolean onlyEx = false;
    private String title = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_exception_statistic);

        initView();
    }

    private void initView() {
        dataList = new JSONArray();

        subSysId = getIntent().getStringExtra("subSysId");
        unitId = getIntent().getStringExtra("unitId");
        // The default range runs from DateUtil.getOneMonthAgo() to DateUtil.getCurrentTime().
        // These strings go to the server unchanged and are also handed to the filter screen as its
        // starting values.
        beginDate = DateUtil.getOneMonthAgo();
        endDate = DateUtil.getCurrentTime();

        tv_title = findViewById(R.id.tv_title);
        // The intent title is kept apart so the count suffix can be appended to it after each
        // reload without piling up on earlier suffixes.
        title = getIntent().getStringExtra("title");
        tv_title.setText(title);
        LinearLayout ll_back = findViewById(R.id.ll_back);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        ImageView iv_filter = findViewById(R.id.iv_filter);
        iv_filter.setVisibility(View.VISIBLE);
        iv_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The filter screen gets the current range so it can prefill it; its answer
                // arrives in onActivityResult under request code 252.
                Intent intent = new Intent(DeviceExceptionStatisticActivity.this, ExceptionSearchActivity.class);
                intent.putExtra("beginDate", beginDate);
                intent.putExtra("endDate", endDate);
                startActivityForResult(intent, 252);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });

        tv_no_data = findViewById(R.id.tv_no_data);
        list_record = findViewById(R.id.list_record);

        adapter = new CommonAdapter<JSONObject>(DeviceExceptionStatisticActivity.this, dataList, R.layout.adapter_device_exception_statistic_list_item) {
            @Override
            public void convert(ViewHolder holder, JSONObject result) {
                // Alternate row background colours
                LinearLayout ll_content = holder.getView(R.id.ll_content);
                // Even values of the adapter's position give a white row and odd values a gray
                // one, so positions 0, 1 and 2 come out white, gray and white.
                if (adapter.getPosition() % 2 == 0) {
                    ll_content.setBackgroundColor(mContext.getResources().getColor(R.color.color_white));
                } else {
                    ll_content.setBackgroundColor(mContext.getResources().getColor(R.color.color_bg_gray));
                }

                holder.setText(R.id.tv_date, result.getString("BeginDate") + " — " + result.getString("EndDate"));
                // Each count and duration shows "—" when the field is missing or an empty string.
                // Otherwise counts are printed as received, and durations are read as long values
                // and formatted by DateUtil.longToTime2.
                if (result.getString("AlarmCount") == null || result.getString("AlarmCount").equals("")) {
                    holder.setText(R.id.tv_alarm, "报警次数: —");
                } else {
                    holder.setText(R.id.tv_alarm, "报警次数: " + result.getString("AlarmCount"));
                }
                if (result.getString("AlarmLong") == null || result.getString("AlarmLong").equals("")) {
                    holder.setText(R.id.tv_alarm_long, "报警时长: —");
                } else {
                    holder.setText(R.id.tv_alarm_long, "报警时长: " + DateUtil.longToTime2(result.getLongValue("AlarmLong")));
                }

                if (result.getString("FaultCount") == null || result.getString("FaultCount").equals("")) {
                    holder.setText(R.id.tv_fault, "故障次数: —");
                } else {
                    holder.setText(R.id.tv_fault, "故障次数: " + result.getString("FaultCount"));
                }
                if (result.getString("FaultLong") == null || result.getString("FaultLong").equals("")) {
                    holder.setText(R.id.tv_fault_long, "故障时长: —");
                } else {
                    holder.setText(R.id.tv_fault_long, "故障时长: " + DateUtil.longToTime2(result.getLongValue("FaultLong")));
                }

                if (result.getString("CutCount") == null || result.getString("CutCount").equals("")) {
                    holder.setText(R.id.tv_cut, "中断次数: —");
                } else {
                    holder.setText(R.id.tv_cut, "中断次数: " + result.getString("CutCount"));
                }
                if (result.getString("CutLong") == null || result.getString("CutLong").equals("")) {
                    holder.setText(R.id.tv_cut_long, "中断时长: —");
                } else {
                    holder.setText(R.id.tv_cut_long, "中断时长: " + DateUtil.longToTime2(result.getLongValue("CutLong")));
                }
            }
        };
        list_record.setAdapter(adapter);
        list_record.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

            }
        });

        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setEnableAutoLoadMore(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshLayout) {
                // Posting with zero delay runs the reload on the layout's message queue after the
                // refresh callback returns, not inside it.
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A pull-down always restarts from the first page, so the result replaces
                        // the whole list.
                        page = 1;
                        getExceptionStatisticData();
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
                        // The page is raised before the request so loadMoreData asks for the next
                        // page; onError and a rejected response step it back.
                        page += 1;
                        loadMoreData();
                    }
                }, 0);
            }
        });

        // Initial load with the intent's unit and subsystem and the default one-month range.
        getExceptionStatisticData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Date range chosen in ExceptionSearchActivity
        if (requestCode == 252 && resultCode == 111) {
            // Only result code 111 from request 252 is handled, and other results leave the
            // current range and list as they are. A new range restarts paging at page 1 and
            // reloads the whole list.
            page = 1;
            beginDate = data.getStringExtra("beginDate");
            endDate = data.getStringExtra("endDate");

            getExceptionStatisticData();
        }
    }

    /**
     * Posts the full filter plus page and size as a JSON body. On success it replaces the list
     * with the returned rows, switches between the list and the no-data text, and puts the
     * server's total in the title. On failure it keeps the old list and shows a dialog.
     */
    private void getExceptionStatisticData() {
        showProgress(true);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("regionId", regionId);
        jsonObject.put("unitId", unitId);
        jsonObject.put("subSysId", subSysId);
        jsonObject.put("deviceId", deviceId);
        jsonObject.put("beginDate", beginDate);
        jsonObject.put("endDate", endDate);
        jsonObject.put("onlyEx", onlyEx);
        jsonObject.put("pageIndex", page);
        jsonObject.put("pageSize", pageSize);

        OkHttpUtils.postString()
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getDeviceExceptionStatisticData())
                .content(jsonObject.toString())
                .mediaType(MediaType.parse("application/json; charset=UTF-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Progress and the refresh animation are ended first on both paths, so the
                        // screen does not keep spinning behind the dialog.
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
                            // Assigning the returned array drops every earlier page, and later
                            // load-more calls append to this array.
                            dataList = json.getJSONArray("Data");
                            if (dataList.size() > 0) {
                                tv_no_data.setVisibility(View.GONE);
                                list_record.setVisibility(View.VISIBLE);
                            } else {
                                tv_no_data.setVisibility(View.VISIBLE);
                                list_record.setVisibility(View.GONE);
                            }

                            // AllCount is the server's total across pages. A title "X" with 45
                            // matches becomes "X(共45条)" even when only 20 rows are loaded.
                            tv_title.setText(title + "(" + "共" + json.getString("AllCount") + "条)");
                            adapter.setData(dataList);
                        } else {
                            // The server's Message is passed through EscapeUtils.unescape before
                            // it is shown.
                            showDialog(EscapeUtils.unescape(json.getString("Message")));
                        }
                    }
                });
    }

    /**
     * Sends the same request as getExceptionStatisticData, but for the page already raised by the
     * load-more listener. Returned rows are appended, and the title and no-data view are left as
     * they are.
     */
    private void loadMoreData() {
        showProgress(true);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("regionId", regionId);
        jsonObject.put("unitId", unitId);
        jsonObject.put("subSysId", subSysId);
        jsonObject.put("deviceId", deviceId);
        jsonObject.put("beginDate", beginDate);
        jsonObject.put("endDate", endDate);
        jsonObject.put("onlyEx", onlyEx);
        jsonObject.put("pageIndex", page);
        jsonObject.put("pageSize", pageSize);

        OkHttpUtils.postString()
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getDeviceExceptionStatisticData())
                .content(jsonObject.toString())
                .mediaType(MediaType.parse("application/json; charset=UTF-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dialog.hide();
                        refreshLayout.finishLoadMore();
                        // The increment is undone so the next pull-up asks for the same page
                        // again. With page 2 loaded, a failed attempt at page 3 goes back to 2,
                        // and the next pull-up retries 3.
                        page -= 1;

                        showDialog(getResources().getString(R.string.request_failure));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        dialog.hide();
                        refreshLayout.finishLoadMore();

                        JSONObject json = JSONObject.parseObject(response);
                        if (json.getBoolean("IsSuccess")) {
                            JSONArray array = json.getJSONArray("Data");
                            // Appending to dataList and then handing it to setData again keeps
                            // earlier rows in order, with the new page after them.
                            dataList.addAll(array);

                            adapter.setData(dataList);
                        } else {
                            // A page the server rejects is rolled back the same way as a network
                            // error.
                            page -= 1;
                            showDialog(EscapeUtils.unescape(json.getString("Message")));
                        }
                    }
                });
    }

}
