/*
 * Lists today's attendance rows for the user's region and lets the user open a row's details.
 * initView sets both dates to the current date and reads the region id, wires pull-to-refresh and
 * row taps, and then calls getDownHolePerson. Each response to that call replaces dataList and
 * hands it to the adapter. A row tap opens DutyOfDayActivity for that row's Id. The adapter's
 * itemCallBack opens LocationActivity for a row's UnitId.
 */
package com.zenrilin.qhny.ui.staff;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenrilin.qhny.R;
import com.zenrilin.qhny.adapter.AllDutyAdapter;
import com.zenrilin.qhny.base.BaseActivity;
import com.zenrilin.qhny.util.DateUtil;
import com.zenrilin.qhny.util.PreferenceManager;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

public class AllDutyOfDayActivity extends BaseActivity implements AllDutyAdapter.ItemClickListener {
    private RefreshLayout refreshLayout;
    /**
     * pageIndex is only ever set to 1 here, so each request asks for page 1 with rows set to 100.
     */
    private int pageIndex = 1;
    private int pageSize = 100;
    /**
     * Reassigned to each response's rows array; the tap handler indexes this field, so it reads
     * the same array the adapter was last given.
     */
    private JSONArray dataList;
    private AllDutyAdapter adapter;
    private String beginDate;
    private String endDate;
    private int regionId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_duty_day);
        initView();
    }

    private void initView() {
        dataList = new JSONArray();
        // Both dates are set once to the current date, so the query covers a single day, the day
        // the screen opened.
        beginDate = DateUtil.getCurrentDate();
        endDate = DateUtil.getCurrentDate();
        regionId = PreferenceManager.getInstance().getRegionId();
        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText("当日出勤");
        LinearLayout ll_back = findViewById(R.id.ll_back);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }
        });
        refreshLayout = findViewById(R.id.refreshLayout);
        // Automatic load-more is switched off, and no load-more listener is set, so only
        // pull-to-refresh reloads.
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // The reload runs 1000 ms after the pull and resets to page 1 before calling
                // getDownHolePerson.
                refreshlayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pageIndex = 1;
                        getDownHolePerson();
                    }
                }, 1000);
            }
        });
        ListView listView = findViewById(R.id.list_position);
        adapter = new AllDutyAdapter(this, dataList);
        listView.setAdapter(adapter);
        adapter.setItemClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(AllDutyOfDayActivity.this, DutyOfDayActivity.class);
                // The position indexes dataList, which holds the last response's array, so the
                // extras come from the tapped row as long as the adapter shows that same array.
                intent.putExtra("unitId", dataList.getJSONObject(position).getString("Id"));
                // The title passed on is the row's Name followed by "当日出勤", e.g. a row named A
                // gives "A当日出勤".
                intent.putExtra("title", dataList.getJSONObject(position).getString("Name") + "当日出勤");
                startActivity(intent);
            }
        });
        getDownHolePerson();
    }

    private void getDownHolePerson() {
        showProgress(true);
        JSONObject object = new JSONObject();
        object.put("beginDate", beginDate);
        object.put("endDate", endDate);
        object.put("areaId", regionId);
        object.put("page", pageIndex);
        object.put("rows", pageSize);
        // All parameters travel in the query string appended to the URL from PreferenceManager:
        // beginDate, endDate, areaId, page and rows.
        OkHttpUtils.get().addHeader("Content-Type", "application/json;charset=UTF-8").url(PreferenceManager.getInstance().getAllDutyOfDayData() + "?beginDate=" + beginDate + "&endDate=" + endDate + "&areaId=" + regionId + "&page=" + pageIndex + "&rows=" + pageSize)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // Both outcomes hide the dialog and stop the refresh header, whether the load came
                // from initView or from a pull.
                dialog.hide();
                refreshLayout.finishRefresh();
                showDialog(getResources().getString(R.string.request_failure));
            }

            @Override
            public void onResponse(String response, int id) {
                dialog.hide();
                refreshLayout.finishRefresh();
                // The response must be a JSON object holding a rows array; its contents replace
                // the list instead of being appended.
                JSONObject object = JSONObject.parseObject(response);
                dataList = object.getJSONArray("rows");
                adapter.setData(dataList);
            }
        });
    }

    @Override
    public void itemCallBack(JSONObject object) {
        Intent intent = new Intent(AllDutyOfDayActivity.this, LocationActivity.class);
        intent.putExtra("unitId", object.getString("UnitId"));
        intent.putExtra("name", object.getString("Name"));
        startActivity(intent);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }
}
