/*
 * Lists one unit's historical trail records for a time window, paged, from the history-detail
 * address in PreferenceManager. The window defaults to the last two days up to now. The search
 * screen, opened from the filter icon or the no-data label, can change staff, name, department,
 * key and the window, and returns them through onActivityResult. getTrailDetail replaces the list
 * with page 1, while loadMoreData appends later pages; both share pageIndex and dataList with the
 * adapter. No request runs at creation, so the list fills only after a pull-to-refresh or a search
 * result.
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
import com.zenrilin.qhny.adapter.TrailHistoryAdapter;
import com.zenrilin.qhny.base.BaseActivity;
import com.zenrilin.qhny.util.AppManager;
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

public class TrailHistoryActivity extends BaseActivity {
    private ListView list_trail;
    private TextView tv_title;
    private RefreshLayout refreshLayout;
    private TextView tv_no_data;
    /**
     * department, name, key and staffId start empty and are replaced by a search result; beginDate
     * and endDate are strings in the form yyyy-MM-dd HH:mm.
     */
    private String department = "", unitId, beginDate, endDate, name = "", staffId = "", key = "";
    private TrailHistoryAdapter adapter;
    private JSONArray dataList;
    private int pageIndex = 1, pageSize = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trail_history);
        AppManager.getAppManager().addActivity(this);
        initView();
    }

    private void initView() {
        dataList = new JSONArray();
        unitId = getIntent().getStringExtra("unitId");
        // The default window runs from the same minute two days ago up to the current minute.
        beginDate = getBeginDate();
        endDate = getEndDate();
        tv_title = findViewById(R.id.tv_title);
        tv_title.setText("历史轨迹明细");
        tv_no_data = findViewById(R.id.tv_no_data);
        // Tapping the no-data label opens the same search screen as the filter icon, passing the
        // current filter values.
        tv_no_data.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(TrailHistoryActivity.this, TrailSearchActivity.class);
                // The search screen receives type 2, and request code 150 is the one matched in
                // onActivityResult.
                intent.putExtra("type", "2");
                intent.putExtra("department", department);
                intent.putExtra("unitId", unitId);
                intent.putExtra("staffId", staffId);
                intent.putExtra("name", name);
                intent.putExtra("beginDate", beginDate);
                intent.putExtra("endDate", endDate);
                intent.putExtra("key", key);
                startActivityForResult(intent, 150);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });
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
            public void onClick(View view) {
                Intent intent = new Intent(TrailHistoryActivity.this, TrailSearchActivity.class);
                intent.putExtra("type", "2");
                intent.putExtra("department", department);
                intent.putExtra("unitId", unitId);
                intent.putExtra("staffId", staffId);
                intent.putExtra("name", name);
                intent.putExtra("beginDate", beginDate);
                intent.putExtra("endDate", endDate);
                intent.putExtra("key", key);
                startActivityForResult(intent, 150);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });
        refreshLayout = findViewById(R.id.refreshLayout);
        // More rows load only on an explicit pull-up, not when the list reaches its end.
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout refresh) {
                refresh.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A refresh restarts at page 1 with whatever filter values are current.
                        pageIndex = 1;
                        getTrailDetail(unitId, staffId, beginDate, endDate);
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
                        // The page is advanced before the request, and both failure paths in
                        // loadMoreData step it back.
                        pageIndex = pageIndex + 1;

                        loadMoreData(unitId, staffId, beginDate, endDate);
                    }
                }, 1000);
            }
        });
        list_trail = findViewById(R.id.list_trail);
        adapter = new TrailHistoryAdapter(this, dataList);
        list_trail.setAdapter(adapter);
    }

    /**
     * Sends the current filter and page as JSON, replaces the list with the reply, and shows
     * either the list or the no-data label depending on whether any rows came back.
     */
    private void getTrailDetail(String unitId, String staffId, String beginDate, String endDate) {
        showProgress(true);
        JSONObject obj = new JSONObject();
        obj.put("unitId", unitId);
        obj.put("staffId", staffId);
        obj.put("beginDate", beginDate);
        obj.put("endDate", endDate);
        obj.put("pageIndex", pageIndex);
        obj.put("pageSize", pageSize);
        OkHttpUtils.postString().addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getTrackHisDetail())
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
                            // The returned array becomes dataList, so later appends from
                            // loadMoreData go into it.
                            dataList = obj.getJSONArray("Data");

                            adapter.setData(dataList);
                            if (dataList.size() > 0) {
                                list_trail.setVisibility(View.VISIBLE);
                                tv_no_data.setVisibility(View.GONE);
                            } else {
                                tv_no_data.setVisibility(View.VISIBLE);
                                // For an empty result, the label gets a fixed message, and it
                                // stays tappable to reopen the search screen.
                                tv_no_data.setText("暂无轨迹信息");
                                list_trail.setVisibility(View.GONE);
                            }
                        } else {
                            showDialog(EscapeUtils.unescape(obj.getString("Message")));
                        }
                    }
                });
    }

    /**
     * Current time to the minute, since the pattern drops seconds.
     */
    private String getEndDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Calendar date = Calendar.getInstance();
        String time = sdf.format(date.getTime());
        return time;
    }

    /**
     * Builds the time two calendar days before now, keeping hour, minute and second.
     */
    private String getBeginDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Calendar calendar = Calendar.getInstance();
        int day = calendar.get(Calendar.DATE);
        Calendar date = Calendar.getInstance();
        // Calendar is lenient by default, so a day below 1 rolls back into the previous month: on
        // 1 March at 09:30 in a non-leap year, day -1 resolves to 27 February 09:30.
        date.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), day - 2, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
        String time = sdf.format(date.getTime());
        return time;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 150 returning result 121 from the search screen applies a new filter, and
        // it reads every filter value from data; any other result leaves the state unchanged.
        if (requestCode == 150 && resultCode == 121) {
            // The new filter starts from page 1, so its reply replaces the old rows.
            pageIndex = 1;
            beginDate = data.getStringExtra("beginDate");
            endDate = data.getStringExtra("endDate");
            department = data.getStringExtra("department");
            key = data.getStringExtra("key");
            name = data.getStringExtra("name");
            staffId = data.getStringExtra("staffId");
            // The title becomes the chosen name followed by the fixed history suffix.
            tv_title.setText(name + "历史轨迹明细");
            getTrailDetail(unitId, staffId, beginDate, endDate);
        }
    }

    /**
     * Requests the already advanced pageIndex for the range passed in and appends the rows it
     * returns.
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
                .url(PreferenceManager.getInstance().getTrackHisDetail())
                .content(obj.toString())
                .mediaType(MediaType.parse("application/json; charset=UTF-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dialog.hide();
                        refreshLayout.finishLoadMore();
                        // On a transport error the page steps back, so the next pull-up asks for
                        // the same page again.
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
                            // Appends to the list the adapter already holds; the empty-state views
                            // are left as they were.
                            dataList.addAll(array);
                            adapter.setData(dataList);
                        } else {
                            // A server-side failure also steps the page back, which keeps
                            // pageIndex equal to the last page actually loaded.
                            pageIndex = pageIndex - 1;
                            showDialog(EscapeUtils.unescape(obj.getString("Message")));
                        }
                    }
                });
    }

}
