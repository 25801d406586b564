/*
 * Shows a paged list of personnel records for one region, unit, status and follow type, loaded by
 * JSON POST, with pull-to-refresh and load-more. onCreate calls initView, which reads the filters,
 * wires the list, the back button and the refresh layout, and then requests the first page.
 * getDownHolePerson replaces the whole list with the page named by pageIndex, and loadMoreData
 * appends the next page to it. pageIndex and dataList are shared by both loaders and by the row
 * click handler: refresh resets the page to 1, and load-more moves it forward before its request
 * and back again on failure. Tapping a row or a name opens StaffDetailActivity, and the adapter's
 * item callback opens TrailActivity.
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
import com.zenrilin.qhny.adapter.PersonAdapter;
import com.zenrilin.qhny.base.BaseActivity;
import com.zenrilin.qhny.util.EscapeUtils;
import com.zenrilin.qhny.util.PreferenceManager;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;
import okhttp3.MediaType;

/**
 * Implements the adapter's ItemClickListener, so the adapter can send taps on parts of a row back
 * here as whole row objects.
 */
public class DownWellListActivity extends BaseActivity implements PersonAdapter.ItemClickListener {
    private ListView list_person;
    private RefreshLayout refreshLayout;
    private PersonAdapter adapter;
    /**
     * Rows currently on screen. A refresh replaces this reference with the server's array and
     * load-more appends to that array, so the adapter and the row click handler must always see
     * the same instance.
     */
    private JSONArray dataList;
    /**
     * One-based page number that goes into every request body. With pageSize 20, page 3 is the
     * third block of 20 rows.
     */
    private int pageIndex = 1;
    private int pageSize = 20;
    private TextView tv_no_data;
    /**
     * The four filters are read once in initView and reused unchanged for every refresh and
     * load-more.
     */
    private int regionId;
    private String unitId;
    private String statusId;
    private String followType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_list);
        initView();
    }

    /**
     * Builds the screen and ends by calling getDownHolePerson, so the list loads as soon as the
     * activity is created.
     */
    private void initView() {
        dataList = new JSONArray();
        // regionId comes from saved preferences, while the other filters come from the launching
        // intent; an absent extra leaves null, and null goes into the request unchanged.
        regionId = PreferenceManager.getInstance().getRegionId();
        unitId = getIntent().getStringExtra("unitId");
        statusId = getIntent().getStringExtra("statusId");
        followType = getIntent().getStringExtra("followType");
        String title = getIntent().getStringExtra("title");
        tv_no_data = findViewById(R.id.tv_no_data);
        ((TextView) findViewById(R.id.tv_title)).setText(title);
        ((LinearLayout) findViewById(R.id.ll_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }
        });
        list_person = findViewById(R.id.list_person);
        // The adapter starts with the empty dataList and receives each new array through setData.
        adapter = new PersonAdapter(this, dataList);
        list_person.setAdapter(adapter);
        adapter.setItemClickListener(this);
        list_person.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(DownWellListActivity.this, StaffDetailActivity.class);
                // Position i indexes dataList directly, which holds only because each loader hands
                // the adapter this same array.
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
                // Posting with zero delay runs the reload on the layout's message queue after the
                // listener returns, not inside it.
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Reset before the request so that the body asks for page 1 and the result
                        // replaces the list.
                        pageIndex = 1;
                        getDownHolePerson(regionId, unitId, statusId, followType);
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
                        // Incremented before the request so the body names the next page; for
                        // example, with pageIndex 1 this asks for page 2, and a failure in
                        // loadMoreData puts it back to 1.
                        pageIndex++;
                        loadMoreData(regionId, unitId, statusId, followType);
                    }
                }, 0);
            }
        });
        getDownHolePerson(regionId, unitId, statusId, followType);
    }

    /**
     * 获取下钻人员信息
     */
    private void getDownHolePerson(int regionId, String unit, String status, String type) {
        // The request body carries all four filters plus paging, and both callbacks hide dialog
        // and end the refresh animation, whatever the outcome.
        showProgress(true);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("regionId", regionId);
        jsonObject.put("unitId", unit);
        jsonObject.put("statusId", status);
        jsonObject.put("followType", type);
        jsonObject.put("pageIndex", pageIndex);
        jsonObject.put("pageSize", pageSize);
        OkHttpUtils.postString()
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getDownPerson())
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
                            // Replaces the list instead of merging, so stale rows from earlier
                            // pages are dropped on refresh.
                            dataList = result.getJSONArray("Data");
                            // An empty page 1 hides the list and shows the no-data text instead.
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
     * Same request as getDownHolePerson but for the already incremented pageIndex, and it ends the
     * load-more animation instead of the refresh one.
     */
    private void loadMoreData(int regionId, String unit, String status, String type) {
        showProgress(true);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("regionId", regionId);
        jsonObject.put("unitId", unit);
        jsonObject.put("statusId", status);
        jsonObject.put("followType", type);
        jsonObject.put("pageIndex", pageIndex);
        jsonObject.put("pageSize", pageSize);
        OkHttpUtils.postString()
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getDownPerson())
                .content(jsonObject.toString())
                .mediaType(MediaType.parse("application/json; charset=UTF-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dialog.hide();
                        refreshLayout.finishLoadMore();
                        // Rolls the page back so the next load-more asks for the same page again,
                        // not one past it.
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
                            // Appends in place to the array the adapter already holds, so earlier
                            // rows keep their positions.
                            dataList.addAll(array);
                            adapter.setData(dataList);
                        } else {
                            // A refusal from the server also rolls the page back, as a network
                            // error does.
                            pageIndex--;
                            showDialog(EscapeUtils.unescape(result.getString("Message")));
                        }
                    }
                });
    }

    /**
     * Opens the trail screen for the tapped row, passing its staff id, unit, down time, PassTime
     * and name as separate extras.
     */
    @Override
    public void itemCallBack(JSONObject data) {
        Intent intent = new Intent(this, TrailActivity.class);
        intent.putExtra("staffId", data.getString("StaffId"));
        intent.putExtra("unitId", data.getString("UnitId"));
        intent.putExtra("downTime", data.getString("DownTime"));
        intent.putExtra("passTime", data.getString("PassTime"));
        intent.putExtra("staffName", data.getString("StaffName"));
        startActivity(intent);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    /**
     * Opens the detail screen with the whole row serialized as JSON, the same extra that a plain
     * row tap sends.
     */
    @Override
    public void nameCallBack(JSONObject data) {
        Intent intent = new Intent(this, StaffDetailActivity.class);
        intent.putExtra("staff", data.toJSONString());
        startActivity(intent);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }
}
