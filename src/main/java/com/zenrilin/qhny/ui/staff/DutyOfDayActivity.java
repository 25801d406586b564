/*
 * Lists duty records for one unit in pages of 20, fetched from the duty-of-day endpoint for a date
 * range. Both ends of that range start as the current time to the minute. Pull-to-refresh and a
 * confirmed filter reset pageIndex to 1 and replace the rows through getDownHolePerson, while
 * load-more advances pageIndex and appends the next page through loadMoreData. The filter icon
 * opens DutySearchActivity with request code 151, and only a reply carrying result code 121
 * changes the dates. Tapping a row, either through the ListView or the adapter's own callback,
 * opens DutyDetailListActivity with that record's Id and Name.
 */
package com.zenrilin.qhny.ui.staff;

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
import com.zenrilin.qhny.adapter.DutyAdapter;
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

public class DutyOfDayActivity extends BaseActivity implements DutyAdapter.ItemClickListener {

    /**
     * Rows shown by the adapter. A first-page load replaces this array and load-more extends it in
     * place, so click positions index straight into it.
     */
    private JSONArray dataList;
    private DutyAdapter adapter;
    private ListView list_position;
    private String unitId, beginDate, endDate;
    private TextView tv_no_data;

    private RefreshLayout refreshLayout;
    /**
     * 1-based page number sent with each request; pageSize rows are asked for per page.
     */
    private int pageIndex = 1;
    private int pageSize = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_duty_of_day);
        initView();
    }

    private void initView() {
        dataList = new JSONArray();
        String title = getIntent().getStringExtra("title");
        unitId = getIntent().getStringExtra("unitId");
        // Both ends start at the same minute; opened at 08:05, the screen sends 08:05 for both
        // begin and end on today's date.
        beginDate = getCurrentTime();
        endDate = getCurrentTime();

        TextView title2 = (TextView) findViewById(R.id.tv_title);
        title2.setText(title);

        LinearLayout backLL = (LinearLayout) findViewById(R.id.ll_back);
        backLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                DutyOfDayActivity.this.overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }
        });

        ImageView filterImage = (ImageView) findViewById(R.id.iv_filter);
        filterImage.setVisibility(View.VISIBLE);
        filterImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DutyOfDayActivity.this, DutySearchActivity.class);
                intent.putExtra("type", "2");
                // The current range is passed so the filter screen opens prefilled with it.
                intent.putExtra("beginDate", beginDate);
                intent.putExtra("endDate", endDate);
                // Request code 151 is matched in onActivityResult together with result 121 from
                // the filter screen.
                startActivityForResult(intent, 151);
                DutyOfDayActivity.this.overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });

        tv_no_data = (TextView) findViewById(R.id.tv_no_data);

        list_position = (ListView) findViewById(R.id.list_position);
        // The adapter starts on the empty array; each later load hands it the current array
        // through setData.
        adapter = new DutyAdapter(this, dataList);
        list_position.setAdapter(adapter);
        adapter.setItemClickListener(this);
        list_position.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(DutyOfDayActivity.this, DutyDetailListActivity.class);
                // Position i reads dataList, which holds the same rows the adapter was last given.
                intent.putExtra("unitId", dataList.getJSONObject(i).getString("Id"));
                intent.putExtra("name", dataList.getJSONObject(i).getString("Name"));
                startActivity(intent);
                DutyOfDayActivity.this.overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });

        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        // Auto load-more lets reaching the end of the list trigger onLoadMore without a pull.
        refreshLayout.setEnableAutoLoadMore(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // posting with zero delay runs the reload as a later message on the layout's UI
                // thread, after this listener returns.
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Refresh restarts from page 1, so its result replaces the list rather
                        // than extending it.
                        pageIndex = 1;
                        getDownHolePerson(unitId, beginDate, endDate);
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
                        // The counter moves forward before the request, and loadMoreData's error
                        // path steps it back.
                        pageIndex++;
                        loadMoreData(unitId, beginDate, endDate);
                    }
                }, 0);
            }
        });

        // Initial load of page 1 for the starting range.
        getDownHolePerson(unitId, beginDate, endDate);
    }

    /**
     * Sends unitId, the range, pageIndex and pageSize as JSON. On success the Data array becomes
     * dataList itself, and either the list or the no-data text is shown, depending on whether it
     * has rows.
     */
    private void getDownHolePerson(String unitId, String beginDate, String endDate) {
        showProgress(true);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("unitId", unitId);
        jsonObject.put("beginDate", beginDate);
        jsonObject.put("endDate", endDate);
        jsonObject.put("pageIndex", pageIndex);
        jsonObject.put("pageSize", pageSize);
        OkHttpUtils.postString()
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getDutyOfDayData())
                .content(jsonObject.toString())
                .mediaType(MediaType.parse("application/json; charset=UTF-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        dialog.hide();
                        // The refresh header is stopped on both outcomes so a failed pull does not
                        // leave it spinning.
                        refreshLayout.finishRefresh();
                        showDialog(getResources().getString(R.string.request_failure));
                    }

                    @Override
                    public void onResponse(String s, int i) {
                        dialog.hide();
                        refreshLayout.finishRefresh();
                        JSONObject object = JSONObject.parseObject(s);
                        if (object.getBoolean("IsSuccess")) {
                            // dataList is reassigned to this reply's array. Example: a refresh
                            // after three loaded pages leaves only page 1, up to 20 rows, and
                            // later load-more appends to it.
                            dataList = object.getJSONArray("Data");
                            if (dataList.size() > 0) {
                                list_position.setVisibility(View.VISIBLE);
                                tv_no_data.setVisibility(View.GONE);
                            } else {
                                list_position.setVisibility(View.GONE);
                                tv_no_data.setVisibility(View.VISIBLE);
                            }
                            adapter.setData(dataList);
                        } else {
                            // On an unsuccessful reply, dataList and the visible list are left as
                            // they were.
                            showDialog(EscapeUtils.unescape(object.getString("Message")));
                        }
                    }
                });
    }

    @Override
    public void itemCallBack(JSONObject jsonObject) {
        Intent intent = new Intent(this, DutyDetailListActivity.class);
        intent.putExtra("unitId", jsonObject.getString("Id"));
        intent.putExtra("name", jsonObject.getString("Name"));
        startActivity(intent);
        DutyOfDayActivity.this.overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    private String getCurrentTime() {
        // Uses the same minute-precision pattern as the filter screen, so both sides exchange
        // strings of the same form.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return format.format(Calendar.getInstance().getTime());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must match. Leaving the filter screen by back sets no result, so nothing
        // reloads.
        if (requestCode == 151 && resultCode == 121) {
            pageIndex = 1;
            // The extras come from DutySearchActivity's confirm button; a null date passes on as
            // null in the request.
            beginDate = data.getStringExtra("beginDate");
            endDate = data.getStringExtra("endDate");
            getDownHolePerson(unitId, beginDate, endDate);
        }
    }

    /**
     * Same request as getDownHolePerson, made with the pageIndex the load-more listener has
     * already advanced, but the rows are appended.
     */
    private void loadMoreData(String unitId, String beginDate, String endDate) {
        showProgress(true);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("unitId", unitId);
        jsonObject.put("beginDate", beginDate);
        jsonObject.put("endDate", endDate);
        jsonObject.put("pageIndex", pageIndex);
        jsonObject.put("pageSize", pageSize);
        OkHttpUtils.postString()
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getDutyOfDayData())
                .content(jsonObject.toString())
                .mediaType(MediaType.parse("application/json; charset=UTF-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        dialog.hide();
                        // The load-more footer is stopped on failure as well, so the user can pull
                        // again, and the counter steps back so the same page is asked for again.
                        pageIndex--;
                        refreshLayout.finishLoadMore();
                        showDialog(getResources().getString(R.string.request_failure));
                    }

                    @Override
                    public void onResponse(String s, int i) {
                        dialog.hide();
                        // The footer is stopped before parsing, so it also ends on an unsuccessful
                        // reply.
                        refreshLayout.finishLoadMore();
                        JSONObject object = JSONObject.parseObject(s);
                        if (object.getBoolean("IsSuccess")) {
                            JSONArray array = object.getJSONArray("Data");
                            // Appending grows the same array the adapter was last given, which is
                            // then passed to setData again. Example: page 1 with 20 rows plus a
                            // page 2 with 7 gives 27 rows.
                            dataList.addAll(array);
                            adapter.setData(dataList);
                        } else {
                            showDialog(EscapeUtils.unescape(object.getString("Message")));
                        }
                    }
                });
    }

}
