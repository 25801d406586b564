/*
 * Shows a paged list of alarm, fault and interruption statistics for a date range, fetched as JSON
 * through a POST to the power-exception statistics address. Setup builds the views and requests
 * page 1 for the span from one month ago to now. Pull-to-refresh and a result from the filter
 * screen both reset to page 1 and replace the list, while load-more advances the page and appends.
 * The fields page, beginDate, endDate and dataList are shared between the two request methods and
 * the adapter. Both methods send the same body; they differ in how the reply is merged and in how
 * page is restored after a failure.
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

public class DLExceptionStatisticActivity extends BaseActivity {

    private TextView tv_title;
    private TextView tv_no_data;//暂无数据
    private CommonAdapter adapter;//列表适配器
    private ListView list_record;//列表
    private RefreshLayout refreshLayout;//刷新控件
    private JSONArray dataList;
    /**
     * page is sent as pageIndex and counts from 1; pageSize stays at 20 for every request.
     */
    private int page = 1, pageSize = 20;
    /**
     * regionId, unitId, subSysId, beginDate and endDate all go into each request body, and
     * regionId keeps "-1" because nothing here reassigns it.
     */
    private String regionId = "-1", unitId = "", subSysId = "", stationId = "-1", beginDate = "", endDate = "";
    private boolean onlyEx = false;//是否只要异常数据
    private String title = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dl_exception_statistic);

        initView();
    }

    private void initView() {
        // Created before the adapter so the list has an empty array to bind to until the first
        // reply arrives.
        dataList = new JSONArray();

        subSysId = getIntent().getStringExtra("subSysId");
        unitId = getIntent().getStringExtra("unitId");
        // The filter screen receives these same two values, so it opens showing the range
        // currently in use.
        beginDate = DateUtil.getOneMonthAgo();
        endDate = DateUtil.getCurrentTime();

        tv_title = (TextView) findViewById(R.id.tv_title);
        title = getIntent().getStringExtra("title");
        tv_title.setText(title);

        final LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

       ImageView iv_filter = (ImageView) findViewById(R.id.iv_filter);
        iv_filter.setVisibility(View.VISIBLE);
        iv_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DLExceptionStatisticActivity.this, ExceptionSearchActivity.class);
                intent.putExtra("beginDate", beginDate);
                intent.putExtra("endDate", endDate);
                // Request code 253 is matched in onActivityResult together with result code 111.
                startActivityForResult(intent, 253);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });

        //暂无数据
        tv_no_data = (TextView) findViewById(R.id.tv_no_data);

        //数据列表
        list_record = (ListView) findViewById(R.id.list_record);
        //初始化适配器
        adapter = new CommonAdapter<JSONObject>(this, dataList, R.layout.adapter_dl_exception_statistic_list_item) {
            @Override
            public void convert(ViewHolder holder, JSONObject item) {
                LinearLayout ll_content = holder.getView(R.id.ll_content);
                // Rows alternate backgrounds by the parity of the adapter's position: position 0
                // is white, position 1 gray, position 2 white again.
                if (adapter.getPosition() % 2 == 0) {
                    ll_content.setBackgroundColor(mContext.getResources().getColor(R.color.color_white));
                } else {
                    ll_content.setBackgroundColor(mContext.getResources().getColor(R.color.color_bg_gray));
                }
                // Each duration value goes through DateUtil.longToTime2 below, while each count
                // value is shown as the raw string.
                holder.setText(R.id.tv_date, item.getString("BeginDate") + " — " + item.getString("EndDate"));

                // A missing or null value shows a dash instead of the text "null"; the same
                // pattern repeats for each of the six fields, using the key names exactly as the
                // server returns them.
                if (item.getString("AlarmCount") == null) {
                    holder.setText(R.id.tv_alarm, "报警次数: —");
                } else {
                    holder.setText(R.id.tv_alarm, "报警次数: " + item.getString("AlarmCount"));
                }
                if (item.getString("AlarmLong") == null) {
                    holder.setText(R.id.tv_alarm_long, "报警时长: —");
                } else {
                    holder.setText(R.id.tv_alarm_long, "报警时长: " + DateUtil.longToTime2(item.getLongValue("AlarmLong")));
                }
                if (item.getString("FalutCount") == null) {
                    holder.setText(R.id.tv_fault, "故障次数: —");
                } else {
                    holder.setText(R.id.tv_fault, "故障次数: " + item.getString("FalutCount"));
                }
                if (item.getString("FalutLong") == null) {
                    holder.setText(R.id.tv_fault_long, "故障时长: —");
                } else {
                    holder.setText(R.id.tv_fault_long, "故障时长: " + DateUtil.longToTime2(item.getLongValue("FalutLong")));
                }
                if (item.getString("CutCount") == null) {
                    holder.setText(R.id.tv_cut, "中断次数: —");
                } else {
                    holder.setText(R.id.tv_cut, "中断次数: " + item.getString("CutCount"));
                }
                if (item.getString("CutLong") == null) {
                    holder.setText(R.id.tv_cut_long, "中断时长: —");
                } else {
                    holder.setText(R.id.tv_cut_long, "中断时长: " + DateUtil.longToTime2(item.getLongValue("CutLong")));
                }
            }
        };
        list_record.setAdapter(adapter);
        //列表点击事件
        list_record.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

        //刷新控件
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        // Lets the layout trigger onLoadMore by itself when the list is scrolled to the bottom.
        refreshLayout.setEnableAutoLoadMore(true);
        //下拉刷新
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                //刷新列表数据
                refreshlayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Resetting to 1 makes the reply replace dataList rather than append to
                        // it.
                        page = 1;
                        getExceptionStatisticData();
                    }
                }, 0);
            }
        });
        //上拉加载更多
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                refreshlayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The page is advanced before the request is sent; loadMoreData steps it
                        // back if the request fails, so the next attempt asks for the same page.
                        page = page + 1;
                        loadMoreData();
                    }
                }, 0);
            }
        });

        getExceptionStatisticData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a return from the filter screen with result code 111 applies the new range; the
        // list then reloads from page 1 with the returned dates.
        if (requestCode == 253 && resultCode == 111) {
            page = 1;
            beginDate = data.getStringExtra("beginDate");
            endDate = data.getStringExtra("endDate");
            getExceptionStatisticData();
        }
    }

    /**
     * 获取异常统计数据
     */
    private void getExceptionStatisticData() {
        // Each response callback hides the progress dialog again, on both the error path and the
        // success path.
        showProgress(true);
        JSONObject tempJson = new JSONObject();
        tempJson.put("regionId", regionId);
        tempJson.put("unitId", unitId);
        tempJson.put("subSysId", subSysId);
        tempJson.put("beginDate", beginDate);
        tempJson.put("endDate", endDate);
        tempJson.put("onlyEx", onlyEx);
        tempJson.put("pageIndex", page);
        tempJson.put("pageSize", pageSize);
        OkHttpUtils.postString()
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getPowerExceptionStatisticData())
                .content(tempJson.toString())
                .mediaType(MediaType.parse("application/json; charset=UTF-8"))
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                dialog.hide();
                // The refresh indicator is stopped even on error; the list keeps whatever rows it
                // already showed.
                refreshLayout.finishRefresh();
                showDialog(getResources().getString(R.string.request_failure));
            }

            @Override
            public void onResponse(String response, int id) {
                dialog.hide();
                refreshLayout.finishRefresh();
                JSONObject json = JSONObject.parseObject(response);
                // On success the whole Data array becomes the new dataList, so later load-more
                // replies append to this array.
                if (json.getBoolean("IsSuccess")) {
                    dataList = json.getJSONArray("Data");

                    // An empty page shows the no-data label in place of the list; the rule works
                    // the other way round when rows are present.
                    if (dataList.size() > 0) {
                        tv_no_data.setVisibility(View.GONE);
                        list_record.setVisibility(View.VISIBLE);
                    } else {
                        tv_no_data.setVisibility(View.VISIBLE);
                        list_record.setVisibility(View.GONE);
                    }
                    // The heading shows the server's total rather than the number of rows loaded,
                    // e.g. a title followed by "(共57条)" while only 20 rows are listed.
                    tv_title.setText(title + "(共" + json.getString("AllCount") + "条)");
                    adapter.setData(dataList);
                } else {
                    // The server message is unescaped before it is shown, because it may arrive in
                    // escaped form.
                    showDialog(EscapeUtils.unescape(json.getString("Message")));
                }
            }
        });
    }

    /**
     * 加载更多数据
     */
    private void loadMoreData() {
        showProgress(true);
        JSONObject tempJson = new JSONObject();
        tempJson.put("regionId", regionId);
        tempJson.put("unitId", unitId);
        tempJson.put("subSysId", subSysId);
        tempJson.put("beginDate", beginDate);
        tempJson.put("endDate", endDate);
        tempJson.put("onlyEx", onlyEx);
        tempJson.put("pageIndex", page);
        tempJson.put("pageSize", pageSize);
        OkHttpUtils.postString()
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getPowerExceptionStatisticData())
                .content(tempJson.toString())
                .mediaType(MediaType.parse("application/json; charset=UTF-8"))
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                dialog.hide();
                refreshLayout.finishLoadMore();
                // Rolls back the increment made in onLoadMore: if loading page 3 fails, page
                // returns to 2 and the next pull asks for page 3 again.
                page = page - 1;
                showDialog(getResources().getString(R.string.request_failure));
            }

            @Override
            public void onResponse(String response, int id) {
                dialog.hide();
                refreshLayout.finishLoadMore();
                JSONObject json = JSONObject.parseObject(response);
                if (json.getBoolean("IsSuccess")) {
                    JSONArray datas = json.getJSONArray("Data");
                    // Appends to the array from the last refresh; the title count and the no-data
                    // visibility are not updated here.
                    dataList.addAll(datas);
                    adapter.setData(dataList);
                } else {
                    // The same rollback applies when the server answers but reports failure, so no
                    // page number is skipped.
                    page = page - 1;
                    showDialog(EscapeUtils.unescape(json.getString("Message")));
                }
            }
        });
    }

}
